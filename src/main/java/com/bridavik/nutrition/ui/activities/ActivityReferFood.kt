/*
 * Sends a food referral: a required food name and a free-text description are posted with the
 * user's id through ApiController, and the reply is shown as a toast. onCreate styles the fields,
 * clears the title and wires the button. The ResponseListener callbacks handle that request's
 * outcome and close the screen on success. The controller is created in onCreate and unsubscribed
 * in onDestroy.
 */
package com.bridavik.nutrition.ui.activities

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
import kotlinx.android.synthetic.main.activity_refer_food.*

class ActivityReferFood : BaseActivity(), ResponseListener {

    // Set in onCreate before the button listener that uses it is attached.
    lateinit var apiController: ApiController
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = this
        Utils.changeColor(activity, "#FFFFFF", true)
        setTheme(R.style.AppTheme_NoActionBar)

        etReferFood.background = RoundView(Color.parseColor("#F2F2F2"), Utils.getRadius(30f), true,Color.parseColor("#F2F2F2"))
        etFoodDisc.background = RoundView(Color.parseColor("#F2F2F2"), Utils.getRadius(30f), true,Color.parseColor("#F2F2F2"))
        btnReferFood.background = RoundView(resources.getColor(R.color.colorPrimary), Utils.getRadius(100f))
        ivBack.setOnClickListener { onBackPressed() }

        // This screen shows no title text.
        tvTitle.text = ""
        apiController=ApiController(activity,this)
        btnReferFood.setOnClickListener {
            val foodName=etReferFood.text.toString()
            val foodDis=etFoodDisc.text.toString()

            // Only the food name is checked; an empty description is still sent as an empty
            // suggestion string.
            if (foodName.isBlank())
                Utils.showToast(this@ActivityReferFood,"Please enter name",AppConstant.ERROR)
            else{
                val map=Utils.getMap()
                // Unlike the recipe suggestion request, no name or fdc_id is sent, and the call
                // goes to APISUGGESTFOOD.
                map["user_id"]=Utils.getUserInfo().id
                map["recipe_name"]=foodName
                map["suggestion"]=foodDis
                apiController.jsonCall(AppConstant.APISUGGESTFOOD,map)
            }
        }
    }

    override fun getLayoutView(): View =
        LayoutInflater.from(this).inflate(R.layout.activity_refer_food, null)

    // The success message comes from the server body; finish() then returns to the previous
    // screen.
    override fun onSuccess(tag: String, response: String) {
        val result=Gson().fromJson(response, BaseApiResponse::class.java)
        Utils.showToast(this,result.message, AppConstant.SUCCESS)
        finish()
    }

    override fun onFailure(tag: String, msg: String) {
        Utils.showToast(this,msg,AppConstant.ERROR)
    }

    override fun onError(tag: String, msg: String) {
        Utils.showToast(this,msg,AppConstant.ERROR)
    }

    override fun onNoConnection(tag: String, msg: String) {
        // msg is ignored in favor of the shared no-connection handling.
        Utils.noInternetConnection(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the controller's subscription when the activity is destroyed.
        apiController.unSubscribe()
    }
}
