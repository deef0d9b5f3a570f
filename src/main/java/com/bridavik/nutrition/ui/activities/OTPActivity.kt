/*
 * Drives the one-time-code check: it shows where the code was sent, counts down before a resend is
 * allowed, checks the entered code locally and sends it to the server. Requests go through an
 * ApiController that reports back through the ResponseListener callbacks, told apart by request
 * tag. A confirmed code moves on to the create-password screen with the user id carried over from
 * the launching intent, and destroying the screen cancels the timer and the controller's
 * subscription.
 */
package com.bridavik.nutrition.ui.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.BaseApiResponse
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.utils.Utils
import com.google.gson.Gson
import com.poovam.pinedittextfield.LinePinField

class OTPActivity : AppCompatActivity(), ResponseListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utils.gradientStatusBar(this)
        }
        setTheme(R.style.AppTheme_NoActionBar)
        setContentView(R.layout.activity_otp)

        // The controller calls back into this activity, so it has to exist before any click can
        // send a request; onDestroy also relies on it being set.
        apiController = ApiController(this, this)

        findViewById<TextView>(R.id.tvEmail).text = "OTP has been sent on " + intent.getStringExtra("email")
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        startTimer()
        // The label text doubles as the resend gate: it reads "Resend OTP" only after the
        // countdown's onFinish, so taps during the countdown do nothing.
        findViewById<TextView>(R.id.tvResendOTP).setOnClickListener {
            if (findViewById<TextView>(R.id.tvResendOTP).text.toString() == "Resend OTP") {
                val param = HashMap<String, String>()
                param["id"] = intent.getStringExtra("user_id")
                apiController.jsonCall(AppConstant.APIRESENDOTP, param)
            }
        }
        findViewById<Button>(R.id.btnOTPVerify).setOnClickListener {

            val OTPview = findViewById<LinePinField>(R.id.OTPView)
            // Blank input and codes shorter than four characters are rejected locally, for example
            // "123" gets the valid-otp error; only codes of four or more characters reach the
            // server.
            if (OTPview.text.toString().isBlank()) {
                Utils.showToast(this, "Please enter otp", AppConstant.ERROR)
            }else if (OTPview.text.toString().length < 4) {
                Utils.showToast(this, "Please enter valid otp", AppConstant.ERROR)
            } else {
                val param = HashMap<String, String>()
                param["otp"] = OTPview.text.toString()
                param["id"] = intent.getStringExtra("user_id")
                apiController.jsonCall(AppConstant.APIOTPVERIFY, param)
            }
        }
    }

    /**
     * Both are lateinit: apiController is set in onCreate and timer in startTimer, which onCreate
     * also calls, and onDestroy uses both.
     */
    lateinit var apiController: ApiController
    lateinit var timer: CountDownTimer

    /**
     * Back reuses the incoming intent, extras included, retargeted to the auth screen, and clears
     * the task instead of simply popping this activity.
     */
    override fun onBackPressed() {
        intent.setClass(this, AuthActivity::class.java)

        Utils.routeToActivity(intent, this)
        finishAffinity()
    }

    private fun startTimer() {
        // Counts down 60 seconds in 1-second ticks; the label shows whole seconds left, so 59,400
        // ms remaining displays as "59 Sec".
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tvResendOTP).text =
                    (millisUntilFinished / 1000).toString() + " Sec"
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.tvResendOTP).text = "Resend OTP"
            }
        }.start()
    }

    /**
     * Both tags parse the body as a BaseApiResponse, though only the resend branch uses its
     * message. In the verify branch the local intent shadows the activity's, so getIntent() is
     * used to read the original "user_id".
     */
    override fun onSuccess(tag: String, response: String) {
        val genericResponse =
            Gson().fromJson(response, BaseApiResponse::class.java)
        if (tag == AppConstant.APIRESENDOTP) {
            Utils.showToast(this, genericResponse.message, AppConstant.SUCCESS)
        } else if (tag == AppConstant.APIOTPVERIFY) {
            val intent = Intent(this, CreatePasswordActivity::class.java)
            intent.putExtra("id", getIntent().getStringExtra("user_id"))
            Utils.routeToActivity(intent, this)
            finishAffinity()
        }
    }

    override fun onFailure(tag: String, msg: String) {
        Utils.showToast(this, msg, AppConstant.ERROR)
    }

    override fun onError(tag: String, msg: String) {
        Utils.showToast(this, msg, AppConstant.ERROR)
    }

    /**
     * The message is ignored here; the shared no-connection handler is shown instead.
     */
    override fun onNoConnection(tag: String, msg: String) {
        Utils.noInternetConnection(this)
    }


    /**
     * Cancelling the timer stops further ticks from writing to this activity's label, and the
     * controller's subscription is ended alongside it.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        apiController.unSubscribe()
    }


}
