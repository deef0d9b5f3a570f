/*
 * Displays a winning card. onCreate gives the submit button a rounded white background, pops the
 * card in with a scale animation and then resizes four labels through Utils.getSize.
 */
package com.bridavik.nutrition.ui.activities

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bridavik.nutrition.R
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils
import com.github.florent37.viewanimator.AnimationListener
import com.github.florent37.viewanimator.ViewAnimator

class ActivityWinning : BaseActivity() {
    override fun getLayoutView(): View =
        LayoutInflater.from(this).inflate(R.layout.activty_winning, null)

    /**
     * This reference is passed to Utils.getSize in the resizing loop at the end of onCreate.
     */
    val activity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeColor(this, "#FFFFFF", true)
        setTheme(R.style.AppTheme_NoActionBar)

        // Only these four labels get the computed size, and any other text in the layout keeps the
        // size set in XML.
        var texts = listOf<TextView>(
                findViewById<TextView>(R.id.tvCongratulation),
                findViewById<TextView>(R.id.tvCorrectAnswer),
                findViewById<TextView>(R.id.tvCountingNumber),
                findViewById<TextView>(R.id.tvOneAnswer))

        // RoundView fills the button with white and uses the radius from Utils.getRadius(100f).
        findViewById<Button>(R.id.btnSubmitCong)
                .background = RoundView(Color.WHITE, Utils.getRadius(100f))

        // The card is made visible only when the animation starts. It scales 0 to 1.1 to 1 over
        // 800 ms.
        ViewAnimator
                .animate(findViewById<ConstraintLayout>(R.id.clWinCard))
                .onStart(object : AnimationListener.Start {
                    override fun onStart() {

                        findViewById<ConstraintLayout>(R.id.clWinCard).visibility = View.VISIBLE

                    }

                })

                .scale(0f, 1.1f, 1f).duration(800L).start()

        for (i in texts.indices) {
            // Utils.getSize receives each view and the activity, and its result is applied in sp
            // units.
            texts[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getSize(texts[i], activity))
        }
    }

}
