/*
 * Each getLoader call builds a new Dialog, which the caller must show and later dismiss.
 */
package com.bridavik.nutrition.network

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/** The loading dialog shown while a request runs. */
object ProgressView {
    /** A new modal spinner on a transparent background; the user cannot cancel it. */
    fun getLoader(context: Activity): Dialog {
        val dialog = Dialog(context)
        // Must come before setContentView, because Android throws if a window feature is requested
        // after the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(ProgressBar(context))
        // Clears the dialog's frame so that only the spinner is visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Neither Back nor a touch outside closes it, so only dismiss() does.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
