/*
 * Shows a static about screen whose content is the layout inflated in getLayoutView; onCreate sets
 * the header title and makes the back icon close the screen.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bridavik.nutrition.R
import com.bridavik.nutrition.utils.Utils

class ActivityAboutUs : BaseActivity() {
    private val activity: Activity = this


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme_NoActionBar)

        Utils.changeColor(this, "#FFFFFF", true)
        findViewById<TextView>(R.id.tvTitle).text = "About us"
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // finish() closes this activity directly instead of going through back-press
                // handling.
                finish()
            }
        })
    }

    /**
     * Inflated with no parent, so the root element's layout_ attributes from the XML are not
     * applied here.
     */
    override fun getLayoutView(): View {
        return LayoutInflater.from(this).inflate(R.layout.activity_about_us, null)
    }
}
