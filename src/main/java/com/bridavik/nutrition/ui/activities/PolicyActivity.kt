/*
 * Shows one text page (terms and conditions, privacy policy or about us) whose content comes from
 * the server. onCreate wires the back and agree buttons and sends a single content request through
 * apiController. onSuccess parses the reply with Gson and picks the title and the matching entry
 * by which intent extra is present. It then renders that entry's HTML into textHtml. Agreeing
 * returns RESULT_OK to the caller, and network problems are reported through toasts.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Activity
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.ContentBean
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.utils.Utils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_policy.*

import java.util.HashMap

class PolicyActivity : BaseActivity(), ResponseListener {
    /**
     * Created in onCreate with this activity as its ResponseListener, so replies arrive in the
     * callbacks below; it is released in onDestroy.
     */
    lateinit var apiController: ApiController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeColor(this, "#FFFFFF", true)
        setTheme(R.style.AppTheme_NoActionBar)
        apiController = ApiController(this, this)
        // This title stays if none of the three extras checked in onSuccess is present.
        tvTitle.text = resources.getString(R.string.app_name)

        // Lets textHtml scroll long policy text by itself.
        textHtml.movementMethod = ScrollingMovementMethod()

        ivBack.setOnClickListener {
            onBackPressed()
        }

        btnAgree.setOnClickListener {
            // Only this button sets RESULT_OK; leaving through ivBack finishes without it, so the
            // caller sees the default canceled result.
            setResult(Activity.RESULT_OK)
            finish()
        }

        getContent()
        // Runs right after the request is sent, so the size is set before the reply arrives.
        textHtml.textSize = Utils.getSize(textHtml, this)
    }

    private fun getContent() {
        // The body names no page type, so every variant sends the same request and the page is
        // chosen locally from the reply.
        val body = HashMap<String, String>()
        body["name"] = ""
        body["email"] = ""
        body["message"] = ""

        apiController.jsonCall(AppConstant.APIGETCONTENT, body)

    }

    override fun getLayoutView(): View =
        LayoutInflater.from(this).inflate(R.layout.activity_policy, null)

    override fun onSuccess(tag: String, response: String) {

        val contentBean = Gson().fromJson(response, ContentBean::class.java)
        // Extras are checked in this order and only the first present one counts; an intent
        // carrying both "T&C" and "About Us" shows the terms.
        if (intent.hasExtra("T&C")) {
            tvTitle.text = "Terms And Conditions"

            // If no entry has this name, textHtml keeps whatever it showed before.
            loadText("Terms And Conditions", contentBean.result)

            // The agree button is made visible only for terms opened with "isDialog".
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

        // Every entry with a matching name is loaded in turn, so with duplicates the last one is
        // what stays shown.
        for (data in body) {
            if (data.name == types) {
                Utils.loadHtml(textHtml, data.content)
            }
        }
    }

    override fun onFailure(tag: String, msg: String) {
        // onFailure and onError both show the message text as an error toast.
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
