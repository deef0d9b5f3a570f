/*
 * Closes the rating dialog, then stores false under israted and the current epoch milliseconds, as
 * text, under time.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Dialog
import android.view.View

import com.bridavik.nutrition.utils.PrefManager

class SkipRatingClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
        PrefManager.putBoolean("israted", false)
        PrefManager.putString("time", System.currentTimeMillis().toString())
    }
}
