/*
 * Shows an explanation screen with a blank header title and a back icon that behaves like the
 * system back button. onCreate then resizes the two explanation text views using sizes from
 * Utils.getSize.
 */
package com.bridavik.nutrition.ui.activities

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bridavik.nutrition.R
import com.bridavik.nutrition.utils.Utils

class ActivityChildQuestion : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme_NoActionBar)

        Utils.changeColor(this, "#FFFFFF", true)
        val views = listOf<TextView>(
            findViewById(R.id.tvWhy),
            findViewById(R.id.tvWhyExplain))

        findViewById<TextView>(R.id.tvTitle).text = ""
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        // Each size is applied in sp units, so the final text size also follows the user's system
        // font scale; adding a view to the list is enough to have it resized.
        for (index in views.indices) {
            views[index].setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                Utils.getSize(views[index], this)
            )
        }
    }

    override fun getLayoutView(): View {
        return LayoutInflater.from(this).inflate(R.layout.activity_chilld_question, null)
    }
}
