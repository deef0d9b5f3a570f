/*
 * Starts a password reset for an email address. A non-blank email is posted to APIFORGOTREQUEST.
 * On success the reply is parsed as a UserBean, and the first result's id is passed, together with
 * the email, to EmailVerifyActivity. That screen later forwards the same extras to OTPActivity.
 * This activity is not finished, so it stays on the back stack behind them.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.UserBean
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.utils.Utils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_forgot_password.*

import java.util.HashMap

class ForgotPasswordActivity : AppCompatActivity(), ResponseListener {

    lateinit var apiController: ApiController
    private val activity: Activity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme_NoActionBar)
        setContentView(R.layout.activity_forgot_password)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utils.gradientStatusBar(this)
        }
        // Built with this activity as listener, so all four response callbacks below receive the
        // result of the request.
        apiController = ApiController(this, this)

        ivBack.setOnClickListener {
            finish()
        }

        btnForgotPassword.setOnClickListener {

            val email = etEmail.text.toString()

            when {
                // Blankness is the only check; any other text is sent as the email.
                email.isBlank() -> {
                    Utils.showToast(this, "Please enter your email", AppConstant.ERROR)
                }
                else -> {
                    val params = HashMap<String, String>()
                    params["email"] = email
                    apiController.jsonCall(AppConstant.APIFORGOTREQUEST, params)
                }
            }

        }
    }

    override fun onSuccess(tag: String, response: String) {

        // Only the id of the first entry in result is used; other fields and entries are ignored.
        val userBean = Gson().fromJson(response, UserBean::class.java)

        val intent = Intent(activity, EmailVerifyActivity::class.java)
        // The email is read from the field again when the reply arrives, so any edit made while
        // the request was pending is what gets forwarded.
        intent.putExtra("email", etEmail.text.toString())
        intent.putExtra("user_id", userBean.result[0].id)
        Utils.routeToActivity(intent, this)
    }

    override fun onFailure(tag: String, msg: String) {
        Utils.showToast(this, msg, AppConstant.ERROR)
    }

    override fun onError(tag: String, msg: String) {
        Utils.showToast(this, msg, AppConstant.ERROR)
    }

    override fun onNoConnection(tag: String, msg: String) {
        Utils.noInternetConnection(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // unSubscribe runs after super.onDestroy, so a reply arriving after the screen closes is
        // not delivered to it.
        apiController.unSubscribe()
    }
}
