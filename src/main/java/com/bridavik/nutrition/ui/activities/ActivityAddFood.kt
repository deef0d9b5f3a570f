/*
 * Lets the user enter a new food with a name, a description and eight nutrient amounts, checks
 * that none is blank, and posts them through ApiController as a create-food call. The activity is
 * the controller's ResponseListener. On success it opens the product detail screen for the
 * returned food id and closes itself. Failures and errors show their message as a toast, and a
 * lost connection triggers the no-internet handling from Utils. The controller is created in
 * onCreate and unsubscribed in onDestroy, so it lives only as long as this screen.
 */
package com.bridavik.nutrition.ui.activities

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.BaseApiResponse
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

class ActivityAddFood : BaseActivity(), ResponseListener {

    /**
     * Assigned in onCreate before any click can start a call, and read again in onDestroy.
     */
    lateinit var apiController: ApiController

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        Utils.changeColor(this, "#FFFFFF", true)

        // This activity is passed as the listener, so results arrive in onSuccess, onFailure,
        // onError or onNoConnection below.
        apiController = ApiController(this, this)
        // Every input field gets the same light grey rounded background; only the add button below
        // uses a different colour and radius.
        findViewById<EditText>(R.id.etAddFood).background =
            RoundView(
                Color.parseColor("#F2F2F2"),
                Utils.getRadius(30f),
                true,
                Color.parseColor("#F2F2F2")
            )
        findViewById<EditText>(R.id.etAddDescription).background =
            RoundView(
                Color.parseColor("#F2F2F2"),
                Utils.getRadius(30f),
                true,
                Color.parseColor("#F2F2F2")
            )
        findViewById<EditText>(R.id.etCalories).background =
            RoundView(
                Color.parseColor("#F2F2F2"),
                Utils.getRadius(30f),
                true,
                Color.parseColor("#F2F2F2")
            )
        findViewById<EditText>(R.id.etFat).background =
            RoundView(
                Color.parseColor("#F2F2F2"),
                Utils.getRadius(30f),
                true,
                Color.parseColor("#F2F2F2")
            )
        findViewById<EditText>(R.id.etFiber).background =
            RoundView(
                Color.parseColor("#F2F2F2"),
                Utils.getRadius(30f),
                true,
                Color.parseColor("#F2F2F2")
            )
        findViewById<EditText>(R.id.etProtein).background =
            RoundView(
                Color.parseColor("#F2F2F2"),
                Utils.getRadius(30f),
                true,
                Color.parseColor("#F2F2F2")
            )
        findViewById<EditText>(R.id.etCarbohydrate).background =
            RoundView(
                Color.parseColor("#F2F2F2"),
                Utils.getRadius(30f),
                true,
                Color.parseColor("#F2F2F2")
            )
        findViewById<EditText>(R.id.etIron).background =
            RoundView(
                Color.parseColor("#F2F2F2"),
                Utils.getRadius(30f),
                true,
                Color.parseColor("#F2F2F2")
            )
        findViewById<EditText>(R.id.etCalcium).background =
            RoundView(
                Color.parseColor("#F2F2F2"),
                Utils.getRadius(30f),
                true,
                Color.parseColor("#F2F2F2")
            )
        findViewById<EditText>(R.id.etSugar).background =
            RoundView(
                Color.parseColor("#F2F2F2"),
                Utils.getRadius(30f),
                true,
                Color.parseColor("#F2F2F2")
            )

        findViewById<Button>(R.id.btnAddFood).background =
            RoundView(Color.parseColor("#89D52C"), Utils.getRadius(100f))
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tvTitle).text = "Add Food"

        // All fields are read at click time, so the latest text is sent; values go out exactly as
        // typed, with no numeric check.
        findViewById<Button>(R.id.btnAddFood).setOnClickListener {

            val food_name = findViewById<EditText>(R.id.etAddFood).text.toString()
            val food_descripiton = findViewById<EditText>(R.id.etAddDescription).text.toString()
            val calories = findViewById<EditText>(R.id.etCalories).text.toString()
            val fat = findViewById<EditText>(R.id.etFat).text.toString()
            val fiber = findViewById<EditText>(R.id.etFiber).text.toString()
            val protein = findViewById<EditText>(R.id.etProtein).text.toString()
            val carbohydrate = findViewById<EditText>(R.id.etCarbohydrate).text.toString()
            val iron = findViewById<EditText>(R.id.etIron).text.toString()
            val calcium = findViewById<EditText>(R.id.etCalcium).text.toString()
            val sugar = findViewById<EditText>(R.id.etSugar).text.toString()

            // Checks run in a fixed order (name, description, calories, protein, carbohydrate,
            // fat, sugar, fiber, calcium, iron), and only the first blank field is reported.
            // isBlank also treats whitespace-only input as missing, so a description of "  " shows
            // "Please enter food description" and nothing is sent.
            if (food_name.isBlank()) {
                Utils.showToast(
                    this,
                    "Please enter food name",
                    AppConstant.ERROR
                )
            } else if (food_descripiton.isBlank()) {
                Utils.showToast(
                    this,
                    "Please enter food description",
                    AppConstant.ERROR
                )
            } else if (calories.isBlank()) {
                Utils.showToast(
                    this,
                    "Please enter food calories",
                    AppConstant.ERROR
                )
            } else if (protein.isBlank()) {
                Utils.showToast(this, "Please enter food protein", AppConstant.ERROR)
            } else if (carbohydrate.isBlank()) {
                Utils.showToast(
                    this,
                    "Please enter food carbohydrate",
                    AppConstant.ERROR
                )
            } else if (fat.isBlank()) {
                Utils.showToast(this, "Please enter food fat", AppConstant.ERROR)
            } else if (sugar.isBlank()) {
                Utils.showToast(this, "Please enter food sugar", AppConstant.ERROR)
            } else if (fiber.isBlank()) {
                Utils.showToast(this, "Please enter food fiber", AppConstant.ERROR)
            } else if (calcium.isBlank()) {
                Utils.showToast(this, "Please enter food calcium", AppConstant.ERROR)
            } else if (iron.isBlank()) {
                Utils.showToast(this, "Please enter food iron", AppConstant.ERROR)
            } else {
                // Keys are the nutrient ids sent to the server, and each one maps to the raw text
                // of one input field.
                val map = Utils.getMap()
                map["1008"] = calories
                map["1003"] = protein //protein
                map["1005"] = carbohydrate // carb
                map["1004"] = fat
                map["1063"] = sugar
                map["1079"] = fiber
                map["1087"] = calcium
                map["1089"] = iron
                // A second, separate map that holds the request body fields.
                val param = Utils.getMap()
                val arrays = JSONArray()

                param["name"] = food_name
                // The description text is sent under the "food_name" key, while the name field
                // goes under "name".
                param["food_name"] = food_descripiton
                param["user_id"] = Utils.getUserInfo().id

                // Each entry becomes one object; for example, calories "250" gives
                // {"nutrient_id":"1008","amount":"250"}. The array order follows the map's
                // iteration order.
                for ((key, value) in map) {

                    val nutrient = JSONObject()
                    nutrient.put("nutrient_id", key)
                    nutrient.put("amount", value)
                    arrays.put(nutrient)
                }

                // The nutrient list is sent as a JSON string in a single parameter, not as a
                // nested structure.
                param["nutri_data"] = arrays.toString()
                Log.e("gihih", arrays.toString())
                // This only starts the request; its result comes back through the ResponseListener
                // callbacks.
                apiController.jsonCall(AppConstant.APICREATEFOOD, param)

            }
        }
    }

    /**
     * Parses the body as BaseApiResponse and forwards its food_id to the detail screen.
     */
    override fun onSuccess(tag: String, response: String) {
        val bean = Gson().fromJson(response, BaseApiResponse::class.java)
        // Reuses the intent that started this screen, so any extras it carried are passed on
        // together with "fdc_id".
        intent.setClass(this, ActivityAddProductDetail::class.java)
        intent.putExtra("fdc_id", bean.food_id)

        Utils.routeToActivity(intent, this)
        // Finishing removes the form from the back stack, so going back from the detail screen
        // does not return to it.
        finish()
    }

    override fun onFailure(tag: String, msg: String) {
        Utils.showToast(this, msg, AppConstant.ERROR)
    }

    override fun onError(tag: String, msg: String) {
        Utils.showToast(this, msg, AppConstant.ERROR)
    }

    override fun onNoConnection(tag: String, msg: String) {
        // The message is ignored here; Utils.noInternetConnection handles the notice.
        Utils.noInternetConnection(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribes the controller created in onCreate once the screen is destroyed.
        apiController.unSubscribe()
    }

    /**
     * Inflated with no parent, so the root's layout_ attributes from the XML are not applied here.
     */
    override fun getLayoutView(): View {
        return LayoutInflater.from(this).inflate(R.layout.activity_add_food, null)
    }
}
