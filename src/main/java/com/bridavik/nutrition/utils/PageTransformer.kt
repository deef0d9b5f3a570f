/*
 * ViewPager calls transformPage for every page while it scrolls. Position is 0 for the centred
 * page and ±1 for a page one full width away, and only the child found by viewId is changed.
 */
package com.bridavik.nutrition.utils

import android.view.View

import androidx.viewpager.widget.ViewPager

import kotlin.math.abs

/** Parallax for pager pages: the view with viewId moves at half the page's speed and fades out. */
class PageTransformer(private val viewId: Int) : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val target = page.findViewById<View>(viewId) ?: return
        // Out of range the child is reset, so a page that has scrolled fully away keeps no offset
        // or fade. Inside the range, position 0.5 on a 1000 px page moves the child by -250 px and
        // sets alpha to 0.5.
        if (position <= -1f || position >= 1f) {
            target.translationX = 0f
            target.alpha = 1f
        } else {
            target.translationX = -position * page.width / 2f
            target.alpha = 1f - abs(position)
        }
    }
}
