/*
 * Shows the quiz screen with a white color set through changeColor, a "Quiz" title and a back
 * button that finishes the activity. It runs three animations that start together in onCreate: the
 * star, congratulation text and bulb scale in, the play button slides up and fades in, and the
 * correct-answer text fades in.
 */
package com.bridavik.nutrition.ui.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.bridavik.nutrition.R
import com.bridavik.nutrition.utils.Utils
import com.github.florent37.viewanimator.AnimationListener
import com.github.florent37.viewanimator.ViewAnimator
import kotlinx.android.synthetic.main.activity_quiz.*

class ActivityQuiz: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeColor(this, "#FFFFFF", true)
        setTheme(R.style.AppTheme_NoActionBar)

        tvTitle.text = "Quiz"
        ivBack.setOnClickListener { finish() }

        // The three views are made visible at the moment the animation starts, then scale from 0
        // through 1.1 to 1 over 800 ms.
        ViewAnimator
            .animate(ivStar, tvCongratulation, ivBulb)
            .onStart(object : AnimationListener.Start {
                override fun onStart() {
                    ivStar.visibility = View.VISIBLE
                    tvCongratulation.visibility = View.VISIBLE
                    ivBulb.visibility = View.VISIBLE

                }
            })
            .scale(0f, 1.1f, 1f)
            .duration(800)
            .start()

        // The play button slides in from the bottom while fading in over 400 ms, at the same time
        // as the scale animation.
        ViewAnimator
            .animate(btnPlay)
            .slideBottomIn()
            .alpha(0f, 1f)
            .duration(400)
            .start()

        ViewAnimator
            .animate(tvCorrectAnswer)
            .alpha(0f, 1f)
            .duration(400)
            .start()
    }

    override fun getLayoutView(): View {
        return LayoutInflater.from(this).inflate(R.layout.activity_quiz, null)
    }
}
