/*
 * Sign-up happens in three steps: local checks, then the Terms screen for a result, then the
 * request. Only a RESULT_OK from request 101 sends APISIGNUP. A successful reply stores the
 * session before Home opens and the task's earlier screens close.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Patterns

import androidx.appcompat.app.AppCompatActivity

import com.bridavik.nutrition.R
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.Utils
import kotlinx.android.synthetic.main.activity_sign_up.*

/**
 * Registration with name, email and password. The Terms screen is agreed to first, as on LoginActivity; a
 * successful sign-up opens a session the same way a login does.
 */
class SignUpActivity : AppCompatActivity(), ResponseListener {
    private val activity: Activity = this
    lateinit var apiController: ApiController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme_NoActionBar)
        setContentView(R.layout.activity_sign_up)
        // Only on API 21 and up, the first level where apps can colour the status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Utils.gradientStatusBar(this)
        }
        apiController = ApiController(this, this)
        // Back just finishes, since nothing has been sent yet.
        ivBack.setOnClickListener {
            finish()
        }
        btnSignUp.setOnClickListener {
            validation()
        }
        // Finishes after routing, so Back from the login screen does not return here.
        tvLogin.setOnClickListener {
            Utils.routeToActivity(Intent(activity, LoginActivity::class.java), this)
            finish()
        }
    }

    private fun validation() {
        val email = etEmail.text.toString()
        val password = etPassword.text.toString()
        // The checks run in order and only the first failure is shown; for example a blank name
        // with a bad email reports only the name.
        when {
            etName.text.toString().isBlank() -> Utils.showToast(activity, "Please enter name", AppConstant.ERROR)
            email.isEmpty() -> Utils.showToast(activity, "Please enter email", AppConstant.ERROR)
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() ->
                Utils.showToast(activity, "Please enter valid email", AppConstant.ERROR)
            // Counts characters only: "abc1234" (7) is rejected and "abcd1234" (8) passes.
            password.length < 8 -> Utils.showToast(activity, "AtLeast password 8 character required", AppConstant.ERROR)
            // Compared exactly, with neither field trimmed.
            password != etRetypePassword.text.toString() -> Utils.showToast(activity, "Password not matching.", AppConstant.ERROR)
            else -> {
                // Nothing is sent yet; the Terms screen opens with the T&C and isDialog extras and
                // has to return RESULT_OK.
                val intent = Intent(activity, PolicyLoginSignupActivity::class.java)
                intent.putExtra("T&C", true)
                intent.putExtra("isDialog", true)
                // Request code 101 links this launch to the check in onActivityResult.
                startActivityForResult(intent, 101)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as Back from the Terms screen, keeps the form filled and sends
        // nothing.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            val map = HashMap<String, String>()
            // Only the name is trimmed; email and password go exactly as they were validated.
            map["name"] = etName.text.toString().trim()
            map["email"] = etEmail.text.toString()
            map["password"] = etPassword.text.toString()
            // The push token saved under TOKEN and the device type go with the sign-up.
            map["fcmToken"] = PrefManager.getString(AppConstant.TOKEN)
            map["device_type"] = AppConstant.DEVICE
            apiController.jsonCall(AppConstant.APISIGNUP, map)
        }
    }

    override fun onSuccess(tag: String, response: String) {
        // The session flag and the raw user JSON are stored before routing, so the next screen
        // finds the signed-in state.
        PrefManager.putBoolean(AppConstant.SESSION, true)
        PrefManager.putString(AppConstant.USER, response)
        Utils.routeToActivity(Intent(activity, HomeActivity::class.java), this)
        // Clears the task's back stack, so Back cannot return to sign-up or login.
        finishAffinity()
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

    // The controller's subscriptions end together with the screen.
    override fun onDestroy() {
        super.onDestroy()
        apiController.unSubscribe()
    }
}
