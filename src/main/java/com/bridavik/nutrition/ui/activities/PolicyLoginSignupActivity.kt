/*
 * Shows the same server-fetched terms, privacy policy or about-us text as PolicyActivity, as a
 * standalone AppCompatActivity. onCreate sets the layout, wires the back and agree buttons, and
 * sends one content request. The reply comes back to onSuccess, which picks the page by intent
 * extra and loads the matching entry's HTML. Unlike PolicyActivity, it leaves textHtml's text size
 * unchanged.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Activity
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.ContentBean
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.utils.Utils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_policy_login_signup.*

import java.util.HashMap

class PolicyLoginSignupActivity : AppCompatActivity(), ResponseListener {
    lateinit var apiController: ApiController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeColor(this, "#FFFFFF", true)
        setTheme(R.style.AppTheme_NoActionBar)
        // The layout is set here before any synthetic view is touched, because this class does not
        // extend BaseActivity and has no getLayoutView.
        setContentView(R.layout.activity_policy_login_signup)
        // This activity is passed as the ResponseListener, so the outcome of jsonCall comes back
        // through onSuccess, onFailure, onError or onNoConnection.
        apiController = ApiController(this, this)
        tvTitle.text = resources.getString(R.string.app_name)

        textHtml.movementMethod = ScrollingMovementMethod()

        ivBack.setOnClickListener {
            onBackPressed()
        }

        btnAgree.setOnClickListener {
            // RESULT_OK is returned only from here; the back arrow finishes with the default
            // canceled result.
            setResult(Activity.RESULT_OK)
            finish()
        }

        getContent()
    }

    private fun getContent() {
        // Same fixed body for every variant; name, email and message are sent empty.
        val body = HashMap<String, String>()
        body["name"] = ""
        body["email"] = ""
        body["message"] = ""

        apiController.jsonCall(AppConstant.APIGETCONTENT, body)

    }

    override fun onSuccess(tag: String, response: String) {

        val contentBean = Gson().fromJson(response, ContentBean::class.java)
        // Only the first present extra, in the order "T&C", "Privacy Policy", "About Us", decides
        // the page; with none, the app-name title stays and no text loads.
        if (intent.hasExtra("T&C")) {
            tvTitle.text = "Terms And Conditions"

            loadText("Terms And Conditions", contentBean.result)

            // The agree button appears only for terms opened with "isDialog".
            if (intent.hasExtra("isDialog")) {
                btnAgree.visibility = View.VISIBLE
            }

        } else if (intent.hasExtra("Privacy Policy")) {
            tvTitle.text = "Privacy Policy"
            loadText("Privacy Policy", contentBean.result)
        } else if (intent.hasExtra("About Us")) {
            tvTitle.text = "About Us"
            loadText("About Us", contentBean.result)
        }


    }

    private fun loadText(types: String, body: List<ContentBean.ResultBean>) {

        // Each matching entry overwrites the previous one, so the last entry named types wins;
        // with no match nothing is loaded.
        for (data in body) {
            if (data.name == types) {
                Utils.loadHtml(textHtml, data.content)
            }
        }
    }

    override fun onFailure(tag: String, msg: String) {
        // onFailure and onError both show the message as an error toast, while onNoConnection
        // ignores the message.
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
        apiController.unSubscribe()
    }


}
