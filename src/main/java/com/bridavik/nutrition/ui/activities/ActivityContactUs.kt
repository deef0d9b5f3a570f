/*
 * Runs a contact form that styles three input fields, prefills name and email from the stored user
 * info, and checks that each field is non-blank before sending anything. Valid input becomes a
 * string map that ApiController sends under the support tag. The activity is also the
 * ResponseListener, so every result returns to one of its four callbacks. On success it shows the
 * server's message and closes. On failure or error it shows a toast and stays open, and with no
 * connection it hands off to the shared no-internet handler. onDestroy unsubscribes the
 * controller.
 */
package com.bridavik.nutrition.ui.activities

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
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
import kotlinx.android.synthetic.main.activity_contact_us.*

class ActivityContactUs : BaseActivity(), ResponseListener {


    override fun getLayoutView(): View {
        return LayoutInflater.from(this).inflate(R.layout.activity_contact_us, null)
    }

    // Assigned in onCreate with this activity as both context and listener, before any click can
    // trigger a call; onDestroy relies on it being set.
    lateinit var apiController: ApiController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeColor(this@ActivityContactUs, "#FFFFFF", true)
        setTheme(R.style.AppTheme_NoActionBar)

        etName.background =
            RoundView(0, Utils.getRadius(20.toFloat()), true, Color.parseColor("#D0D0D0"))


        etEmail.background =
            RoundView(0, Utils.getRadius(20.toFloat()), true, Color.parseColor("#D0D0D0"))


        etYourMessage.background =
            RoundView(0, Utils.getRadius(20.toFloat()), true, Color.parseColor("#D0D0D0"))


        tvTitle.text = "Contact us"

        apiController = ApiController(this, this)

        etName.setText(Utils.getUserInfo().name)
        etEmail.setText(Utils.getUserInfo().email)

        ivBack.setOnClickListener {
            finish()
        }

        // Fields are checked in order (name, email, message), and only the first blank one gets a
        // toast; whitespace-only text counts as blank because isBlank is used.
        btnSend.setOnClickListener {
            val name = etName.text.toString()
            val email = etEmail.text.toString()
            val message = etYourMessage.text.toString()
            if (name.isBlank()) {
                Utils.showToast(this@ActivityContactUs, "Please enter name", AppConstant.ERROR)
            } else if (email.isBlank()) {
                Utils.showToast(this@ActivityContactUs, "Please enter email", AppConstant.ERROR)
            } else if (message.isBlank()) {
                Utils.showToast(this@ActivityContactUs, "Please enter your message", AppConstant.ERROR)
            } else {
                // These three keys make up the request sent under the APISUPPORT tag, and the
                // reply arrives asynchronously in the callbacks below.
                val hashMap = hashMapOf<String, String>()
                hashMap["name"] = name
                hashMap["email"] = email
                hashMap["message"] = message
                apiController.jsonCall(AppConstant.APISUPPORT, hashMap)
            }
        }
        tvforQuery.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getSize(tvforQuery, this))
    }



    override fun onSuccess(tag: String, response: String) {
        // The tag is not checked because this screen issues only the one call; the body is parsed
        // just to show its message before closing.
        val baseResponse = Gson().fromJson(response, BaseApiResponse::class.java)
        Utils.showToast(this@ActivityContactUs, baseResponse.message, AppConstant.SUCCESS)
        finish()
    }



    // Failure and error both leave the form open with its text intact, so the user can press send
    // again.
    override fun onFailure(tag: String, msg: String) {
        Utils.showToast(this@ActivityContactUs, msg, AppConstant.ERROR)
    }

    override fun onError(tag: String, msg: String) {
        Utils.showToast(this@ActivityContactUs, msg, AppConstant.ERROR)
    }

    override fun onNoConnection(tag: String, msg: String) {
        Utils.noInternetConnection(this@ActivityContactUs)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after super.onDestroy so the controller stops delivering callbacks to a destroyed
        // activity.
        apiController.unSubscribe()
    }


}
