/*
 * Only closes the dialog it was built with, so one instance can serve any button of that dialog.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Dialog
import android.view.View

class DismissDialogClickListener(private val dialog: Dialog) : View.OnClickListener{
    override fun onClick(view: View?) {
        dialog.dismiss()
    }

}
