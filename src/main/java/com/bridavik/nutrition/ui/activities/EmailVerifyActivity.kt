/*
 * Plays a scale-in animation on ivRight and then, 1.5 s after the animation stops, forwards the
 * incoming intent with all its extras to OTPActivity and clears the task. The handler field is
 * shared between the animation callback and onDestroy, so leaving the screen early cancels the
 * pending forward.
 */
package com.bridavik.nutrition.ui.activities

import android.os.Build
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.bridavik.nutrition.R
import com.bridavik.nutrition.utils.Utils
import com.github.florent37.viewanimator.AnimationListener
import com.github.florent37.viewanimator.ViewAnimator
import kotlinx.android.synthetic.main.activity_email_verify.*

class EmailVerifyActivity : AppCompatActivity() {
    // Created when the activity is constructed, so it posts to the main thread that builds
    // activities.
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utils.gradientStatusBar(this)
        }
        setTheme(R.style.AppTheme_NoActionBar)
        setContentView(R.layout.activity_email_verify)

        ivBack.setOnClickListener {
            finish()
        }

        ViewAnimator
            .animate(ivRight)
            .scale(0f, 1.2f, 1f)
            .duration(800)
            .onStop(object : AnimationListener.Stop {
                override fun onStop() {

                    // The check skips scheduling if the screen is already gone. The 800 ms
                    // animation plus the 1500 ms delay makes the jump happen about 2.3 s after
                    // start.
                    if (!isDestroyed) handler.postDelayed({
                        intent.setClass(this@EmailVerifyActivity, OTPActivity::class.java)
                        Utils.routeToActivity(intent, this@EmailVerifyActivity)
                        finishAffinity()
                    }, 1500)
                }
            })
            .start()
    }

    override fun onDestroy() {
        // A null token removes every callback and message still queued on this handler, including
        // the delayed forward.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
