/*
 * Collects a recipe suggestion from three input fields, checks them and posts them through
 * ApiController, then reports the server's reply as a toast. onCreate styles the screen, fills the
 * name field from the stored user and wires the submit button. The ResponseListener callbacks
 * receive the outcome of that single call. The controller is created in onCreate and unsubscribed
 * in onDestroy, so it lives as long as the activity.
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
import kotlinx.android.synthetic.main.activity_reciepe_suggeston.*

class ActivityRecipesSuggestion : BaseActivity(), ResponseListener {

     // lateinit: assigned in onCreate before the submit listener exists, and read again in
     // onDestroy.
     lateinit var apiController: ApiController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = this
        Utils.changeColor(activity, "#FFFFFF", true)
        setTheme(R.style.AppTheme_NoActionBar)
        apiController=ApiController(activity,this)
        tvTitle.text = getString(R.string.RecipesSuggestions)

        etReferFood.background = RoundView(Color.parseColor("#F2F2F2"), Utils.getRadius(40f), true,Color.parseColor("#F2F2F2"))
        etFoodDisc.background = RoundView(Color.parseColor("#F2F2F2"), Utils.getRadius(40f), true,Color.parseColor("#F2F2F2"))
        etSuggestion.background = RoundView(Color.parseColor("#F2F2F2"), Utils.getRadius(40f), true,Color.parseColor("#F2F2F2"))
        btnSubmit.background = RoundView(resources.getColor(R.color.colorPrimary), Utils.getRadius(100f))
        ivBack.setOnClickListener { onBackPressed() }

        // The name starts as the logged-in user's name but stays editable before submit.
        etFoodDisc.setText(Utils.getUserInfo().name)
        btnSubmit.setOnClickListener {

            val suggestion=etSuggestion.text.toString()
            val name=etFoodDisc.text.toString()
            val recipeName=etReferFood.text.toString()
            // Checks run in this order and stop at the first blank field, so with recipe name and
            // name both empty only "Enter recipe name" is shown; isBlank also rejects input of
            // only spaces.
            if (recipeName.isBlank())
                Utils.showToast(this,"Enter recipe name",AppConstant.ERROR)
            else if (name.isBlank())
                Utils.showToast(this,"Enter your name",AppConstant.ERROR)
            else if (suggestion.isBlank())
                Utils.showToast(this,"Enter food suggestion",AppConstant.ERROR)
            else{
                val map=Utils.getMap()
                // Both fdc_id and recipe_name carry the same typed recipe name.
                map["fdc_id"]=recipeName
                map["recipe_name"]=recipeName
                map["name"]=name
                map["suggestion"]=suggestion
                // user_id comes from the stored user info, not from the form.
                map["user_id"]=Utils.getUserInfo().id

                apiController.jsonCall(AppConstant.APISUGGESTRECIPE,map)
            }
        }
    }

    // Parses the body as BaseApiResponse, shows its message and closes the screen, so one success
    // ends the flow.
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
        // msg is not shown; the shared no-connection handling is used instead.
        Utils.noInternetConnection(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the controller's subscription when the screen goes away; apiController was
        // assigned in onCreate.
        apiController.unSubscribe()
    }

    override fun getLayoutView(): View =
        LayoutInflater.from(this).inflate(R.layout.activity_reciepe_suggeston, null)
}
