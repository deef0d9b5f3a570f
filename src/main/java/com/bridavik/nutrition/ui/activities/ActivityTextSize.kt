/*
 * Lets the user pick one of three text sizes and stores the choice in preferences under the
 * "sizes" key. onCreate registers the click handlers, then reads the stored value and shows the
 * check image beside the current choice. Each option handler writes its value, updates the three
 * images, shows the success label and then finishes the activity. The stored key is the only state
 * shared with other screens.
 */
package com.bridavik.nutrition.ui.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bridavik.nutrition.R
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.Utils

class ActivityTextSize : BaseActivity() {
    private val SETTINGS_ACTION = 1
    override fun getLayoutView(): View = LayoutInflater.from(this)
            .inflate(R.layout.activity_text_size, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeColor(this, "#FFFFFF", true)
        setTheme(R.style.AppTheme_NoActionBar)

        findViewById<TextView>(R.id.tvTitle).text = "Text Size"

        viewClicks()

        // Exactly one indicator is visible after this block. A stored "medium" shows only
        // ivImageTwo, and a missing or unrecognised value falls through to the large branch.
        if (PrefManager.getString("sizes") == "small") {
            findViewById<ImageView>(R.id.ivImageOne).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivImageTwo).visibility = View.GONE
            findViewById<ImageView>(R.id.ivImageThree).visibility = View.GONE
        } else if(PrefManager.getString("sizes") == "medium"){
            findViewById<ImageView>(R.id.ivImageOne).visibility = View.GONE
            findViewById<ImageView>(R.id.ivImageTwo).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivImageThree).visibility = View.GONE
        }else{
            findViewById<ImageView>(R.id.ivImageOne).visibility = View.GONE
            findViewById<ImageView>(R.id.ivImageTwo).visibility = View.GONE
            findViewById<ImageView>(R.id.ivImageThree).visibility = View.VISIBLE
        }
    }




    private fun viewClicks() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // This goes through the normal back handling, so it acts the same as the system
                // back key.
                onBackPressed()

            }

        })

        findViewById<TextView>(R.id.tvSmall).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The preference is written first, so the choice is kept even though finish
                // follows at once. The indicator and success label change just before the screen
                // closes.
                PrefManager.putString("sizes", "small")

                findViewById<ImageView>(R.id.ivImageOne).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivImageTwo).visibility = View.GONE
                findViewById<ImageView>(R.id.ivImageThree).visibility = View.GONE
                findViewById<TextView>(R.id.tvSuccessfully).visibility = View.VISIBLE
                finish()

            }

        })

        findViewById<TextView>(R.id.tvMeadium).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // This follows the same pattern as the small option: store "medium", show only the
                // second indicator, show the success label and close.
                PrefManager.putString("sizes", "medium")
                findViewById<ImageView>(R.id.ivImageOne).visibility = View.GONE
                findViewById<ImageView>(R.id.ivImageTwo).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivImageThree).visibility = View.GONE
                findViewById<TextView>(R.id.tvSuccessfully).visibility = View.VISIBLE
                finish()
            }

        })

        findViewById<TextView>(R.id.tvLarge).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Here finish runs before the success label is set. finish does not stop this
                // method, so the label is still made visible, on a screen that is already closing.
                PrefManager.putString("sizes", "large")
                findViewById<ImageView>(R.id.ivImageOne).visibility = View.GONE
                findViewById<ImageView>(R.id.ivImageTwo).visibility = View.GONE
                findViewById<ImageView>(R.id.ivImageThree).visibility = View.VISIBLE
                finish()
                findViewById<TextView>(R.id.tvSuccessfully).visibility = View.VISIBLE

            }

        })
    }


}
