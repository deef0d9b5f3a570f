/*
 * Lets a signed-in user replace their password. The button handler reads three fields and stops at
 * the first failed check with an error toast. Only when every check passes does it send the user
 * id, the new password and the old password through ApiController. The controller is built in
 * onCreate with this activity as its ResponseListener, so the reply comes back to onSuccess,
 * onFailure, onError or onNoConnection. Only success closes the screen; every other outcome leaves
 * the form open for another try, and onDestroy unsubscribes the controller.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.BaseApiResponse
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_change_password.*

import java.util.HashMap

/*
* Purpose =  This Screen is used for change the password
* */
class ChangePasswordActivity : BaseActivity(), ResponseListener {

    /**
     * Assigned in onCreate before any click listener exists, and released through unSubscribe in
     * onDestroy.
     */
    lateinit var apiController : ApiController
    private val activity: Activity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate, so it is already in place when the base class
        // runs its own onCreate and builds the view from getLayoutView.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        Utils.changeColor(activity, "#FFFFFF", true)
        // This class never calls setContentView, yet the synthetic field references below are used
        // right after super.onCreate; they depend on the base class having attached the layout by
        // then.
        apiController = ApiController(activity, this)

        // Each field gets its own RoundView instance, so the three fields do not share one
        // drawable.
        etOldPassword.background =
            RoundView(
                shapeColor = 0, cornerRadius = Utils.getRadius(20.0F),
                isValueCornerRadius = true, strokeColor = Color.parseColor("#D0D0D0")
            )
        etNewPassword.background =
            RoundView(
                shapeColor = 0, cornerRadius = Utils.getRadius(20.0F),
                isValueCornerRadius = true, strokeColor = Color.parseColor("#D0D0D0")
            )
        etConfirmPassword.background =
            RoundView(
                shapeColor = 0, cornerRadius = Utils.getRadius(20.0F),
                isValueCornerRadius = true, strokeColor = Color.parseColor("#D0D0D0")
            )

        tvTitle.text = "Change Password"

        btnChangePassword.setOnClickListener {
            val old_password = etOldPassword.text.toString()
            val new_password = etNewPassword.text.toString()
            val confirm_password = etConfirmPassword.text.toString()

            // Branches are tried top to bottom and only the first match runs. For example, old
            // "abc" with new "1234567" stops at the length check and never compares the
            // confirmation.
            when {
                old_password.isBlank() -> {
                    Utils.showToast(activity, "Please enter old password", AppConstant.ERROR)
                }
                // isBlank also rejects a password made only of spaces, so such input never reaches
                // the length rule.
                new_password.isBlank() -> {
                    Utils.showToast(activity, "Please enter new password", AppConstant.ERROR)
                }
                // length counts characters, so exactly 8 passes and 7 is rejected.
                new_password.length < 8 -> {
                    Utils.showToast(activity, "AtLeast password 8 character required", AppConstant.ERROR)
                }
                (new_password != confirm_password) -> {
                    Utils.showToast(activity, "Password not matching.", AppConstant.ERROR)
                }
                else -> {
                    val params = HashMap<String, String>()
                    // The id is read at click time, from the stored user info rather than from the
                    // intent.
                    params["id"] = Utils.getUserInfo().id
                    params["password"] = new_password
                    params["old_password"] = old_password
                    // The call returns before the server answers; the outcome arrives later
                    // through one of the ResponseListener methods below.
                    apiController.jsonCall(AppConstant.APIUPDATEPASSWORD,params)
                }
            }
        }

        ivBack.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onSuccess(tag: String, response: String) {
        // The toast text is whatever message the server put in its JSON body.
        val baseApiResponse = Gson().fromJson(response, BaseApiResponse::class.java)
        Utils.showToast(activity, baseApiResponse.message, AppConstant.SUCCESS)
        // Closing is the only navigation on success; the user returns to whatever screen opened
        // this one.
        finish()
    }

    override fun onFailure(tag: String, msg: String) {
        // onFailure and onError are handled the same way: the message is shown and the fields keep
        // their input.
        Utils.showToast(this, msg, AppConstant.ERROR)
    }

    override fun onError(tag: String, msg: String) {
        Utils.showToast(this, msg, AppConstant.ERROR)
    }

    override fun onNoConnection(tag: String, msg: String) {
        Utils.noInternetConnection(activity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, so any reply still pending is dropped when the screen goes
        // away.
        apiController.unSubscribe()
    }

    override fun getLayoutView(): View {
        // The layout is inflated with a null parent, so its root view is not attached to any
        // container here.
        return LayoutInflater.from(this).inflate(R.layout.activity_change_password, null)
    }
}
