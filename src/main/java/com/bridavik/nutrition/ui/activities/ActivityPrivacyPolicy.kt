/*
 * Shows the privacy policy screen: it sets the title text and white status colouring, and the back
 * button finishes the activity.
 */
package com.bridavik.nutrition.ui.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bridavik.nutrition.R
import com.bridavik.nutrition.utils.Utils

class ActivityPrivacyPolicy : BaseActivity() {
    override fun getLayoutView(): View =
        LayoutInflater.from(this).inflate(R.layout.activity_privacypolicy, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies before any views are inflated.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        Utils.changeColor(this, "#FFFFFF", true)
        findViewById<TextView>(R.id.tvTitle).setText("Privacy Policy")
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }
}
