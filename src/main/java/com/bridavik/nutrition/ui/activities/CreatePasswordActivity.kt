/*
 * Sets a new password for the account named by the "id" extra of the launching intent, with no old
 * password required. The form is checked in order, and valid input goes to the APICHANGEPASSWORD
 * endpoint through ApiController. Replies come back to this activity's ResponseListener methods.
 * On success it opens LoginActivity and clears the task with finishAffinity. Back, whether from
 * the system or ivBack, reuses the incoming intent retargeted to AuthActivity and also clears the
 * task.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.BaseApiResponse
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.utils.Utils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_create_password.*

import java.util.HashMap

class CreatePasswordActivity : AppCompatActivity(), ResponseListener {

    lateinit var apiController: ApiController
    private val activity: Activity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // gradientStatusBar is only called on API 21 and above; older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utils.gradientStatusBar(this)
        }
        // The theme is applied after super.onCreate but before setContentView, so it still affects
        // the inflated layout.
        setTheme(R.style.AppTheme_NoActionBar)
        setContentView(R.layout.activity_create_password)
        apiController = ApiController(this, this)

        btnChangePassword.setOnClickListener {
            val password = etPassword.text.toString()
            val retypePassword = etRetypePassword.text.toString()

            when {
                password.isBlank() -> {
                    Utils.showToast(activity, "Please enter password", AppConstant.ERROR)
                }
                // An 8-character password passes this check; a 7-character one such as "abcdefg"
                // shows the length toast and is never compared with the retyped value.
                password.length < 8 -> {
                    Utils.showToast(activity, "AtLeast password 8 character required", AppConstant.ERROR)
                }
                (password != retypePassword) -> {
                    Utils.showToast(activity, "Password not matching.", AppConstant.ERROR)
                }
                else -> {
                    val params = HashMap<String, String>()
                    // The account id is the one handed over by the launching intent; this screen
                    // never asks for it.
                    params["id"] = intent.getStringExtra("id")
                    params["password"] = password
                    apiController.jsonCall(AppConstant.APICHANGEPASSWORD, params)
                }
            }
        }

        ivBack.setOnClickListener {
            onBackPressed()
        }

    }

    override fun onBackPressed() {
        // setClass changes only the target, so every extra of the incoming intent is carried to
        // AuthActivity.
        intent.setClass(this, AuthActivity::class.java)
        Utils.routeToActivity(intent, this)
        // finishAffinity removes every activity of this task, so back does not return to the
        // earlier reset screens.
        finishAffinity()
    }

    override fun onSuccess(tag: String, response: String) {

        val baseApiResponse = Gson().fromJson(response, BaseApiResponse::class.java)
        Utils.showToast(this, baseApiResponse.message, AppConstant.SUCCESS)

        // A fresh intent is used here, so no extras reach LoginActivity.
        Utils.routeToActivity(Intent(activity, LoginActivity::class.java), this)
        finishAffinity()

    }

    override fun onFailure(tag: String, msg: String) {
        Utils.showToast(this, msg, AppConstant.ERROR)
    }

    override fun onError(tag: String, msg: String) {
        Utils.showToast(this, msg, AppConstant.ERROR)
    }

    override fun onNoConnection(tag: String, msg: String) {
        // The tag and message are ignored; only the shared no-connection notice is shown.
        Utils.noInternetConnection(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        apiController.unSubscribe()
    }
}
