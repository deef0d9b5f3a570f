/*
 * Presents a static terms page: after the base setup, onCreate calls Utils.changeColor with white,
 * sets the header title in code and makes the back arrow close the screen.
 */
package com.bridavik.nutrition.ui.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bridavik.nutrition.R
import com.bridavik.nutrition.utils.Utils

/**
 * Static terms screen; the layout is supplied through getLayoutView and the only action is the back
 * arrow.
 */
class ActivityTermsCondition : BaseActivity() {
    override fun getLayoutView(): View = LayoutInflater.from(this).inflate(R.layout.activity_terms_condition, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeColor(this, "#FFFFFF", true)
        setTheme(R.style.AppTheme_NoActionBar)

        findViewById<TextView>(R.id.tvTitle).text = "Terms & Condition"

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // finish closes only this activity and returns to whatever screen started it.
                finish()
            }
        })
    }
}
