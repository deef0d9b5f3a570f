/*
 * Runs as a view Animation. On each frame, applyTransformation sets layoutParams.width to a value
 * between the width captured at construction and the target, then requests a new layout.
 */
package com.bridavik.nutrition.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

/** Animates the view's layout width from its current width to the given one, ending on it exactly. */
class ResizeWidthAnimation(private val view: View, private val targetWidth: Int) : Animation() {
    /**
     * Read once at construction, so the view should already be laid out; before layout its width
     * is 0 and the animation grows from 0.
     */
    private val startWidth = view.width

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // Example: from 100 to 300, time 0.5 gives 200. toInt truncates partial values, so the
        // last frame is pinned to the target exactly.
        view.layoutParams.width =
            if (interpolatedTime >= 1f) targetWidth
            else startWidth + ((targetWidth - startWidth) * interpolatedTime).toInt()
        view.requestLayout()
    }

    override fun willChangeBounds(): Boolean = true
}
