/*
 * Shows one recipe's details: the screen requests them by the "fdc_id" intent extra and current
 * user id, then fills its views when the response arrives. It also lets the user like or dislike
 * the recipe, hide it after confirming, or open it as food for the selected child. Every request
 * goes through one ApiController, and its replies come back to onSuccess, which branches on the
 * request tag. The field bean links these paths, because hiding reads the fdc_id from the details
 * response rather than from the intent.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.BaseApiResponse
import com.bridavik.nutrition.models.FoodActionBean
import com.bridavik.nutrition.models.RecipesDetails
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView
import kotlinx.android.synthetic.main.activity_recipes_detail.*

class ActivityRecipesDetail : BaseActivity(), ResponseListener {
   // Created in onCreate before any request is made and unsubscribed in onDestroy, so it must not
   // be touched before onCreate runs.
   lateinit var apiController: ApiController
    private val activity: Activity = this
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupContentWindow()
         // Applies the base no-action-bar theme; font() may then replace it with a theme chosen by
         // the stored font preference.
         setTheme(R.style.AppTheme_NoActionBar);
        // These text views are resized together by the loop further down, so a new text view that
        // should follow the size setting has to be added here.
        var list = listOf<TextView>(
            tvLike,tvLikeCount,tvDislike,tvDislikeCount,tvCountAlergie,tvAllergies,tvTitle,tvIngredients,tvIngredientsText,
            tvMethod,tvMethodText,tvRecipeSuggestion
        )

        // Gives the button a primary-colour background with a large corner radius, so it looks
        // like a pill.
        btnAddFood.background=RoundView(resources.getColor(R.color.colorPrimary),Utils.getRadius(100f))

        apiController = ApiController(this, this)
        // Starts from Utils.getMap() and adds the recipe id from the launching intent and the
        // logged-in user's id.
        var map: HashMap<String, String> = Utils.getMap()
        map["fdc_id"] = intent.getStringExtra("fdc_id")
        map["user_id"] = Utils.getUserInfo().id
       // The reply is matched in onSuccess by the APIRECIPEDETAILS tag.
       apiController.jsonCall(AppConstant.APIRECIPEDETAILS, map)

        ivDelete.setOnClickListener {
            if (bean != null) dialog()
        }
        ivBack.setOnClickListener {
        finish()
        }

        btnAddFood.setOnClickListener {
            // Retargets this activity's own intent rather than building a new one, so the class
            // change stays on it. Because "fdc_id" is put back, later like and dislike clicks
            // still find it.
            intent.apply {
                setClass(activity,ActivityProductDetail::class.java)
                putExtra("child_id",PrefManager.getString(AppConstant.selectedChildId))
                putExtra("title",intent.getStringExtra("title"))
                putExtra("fdc_id",intent.getStringExtra("fdc_id"))
                putExtra("recipe","recipe")
            }
            Utils.routeToActivity(intent,activity)
        }


        // Runs after the theme line above, so a matching font theme is applied last.
        font()
        tvRecipeSuggestion.setOnClickListener {
            Utils.routeToActivity(Intent(activity,ActivityRecipesSuggestion::class.java),activity)
        }

        // Each listed view gets the size Utils.getSize returns for it, applied in scaled pixels so
        // the system font scale still counts.
        for (i in list.indices) {
            list[i].setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                Utils.getSize(list[i], this)
            )
        }

        // Like and dislike share one request and differ only in the "type" value, "like" or
        // "unlike".
        ivLike.setOnClickListener {
            foodAction(intent.getStringExtra("fdc_id")!!,"like")
        }

        ivDislike.setOnClickListener {
            foodAction(intent.getStringExtra("fdc_id")!!,"unlike")
        }


    }

    // The reply comes back tagged APIFOODACTION, and onSuccess redraws both counts and both icons
    // from it.
    private fun foodAction(fdcId: String, action: String) {
        var map: HashMap<String, String> = Utils.getMap()
        map["fdc_id"] = fdcId
        map["user_id"] = Utils.getUserInfo().id
        map["type"] = action
        apiController.jsonCall(AppConstant.APIFOODACTION, map)
    }



    // Supplies the inflated recipe layout to BaseActivity.
    override fun getLayoutView(): View {
        return LayoutInflater.from(this).inflate(R.layout.activity_recipes_detail,null)
    }

    // Stays null until the details response arrives. The delete dialog dereferences it, so it
    // opens only once that response has arrived.
    var bean: RecipesDetails? = null
    // Compares the "textfont" preference with eight names and applies the matching theme; for
    // example "Montserrat" selects THEME_montserrate. Any other value, including an empty one,
    // leaves the current theme unchanged.
    private fun font() {
        if ((PrefManager.getString("textfont") == "Segoe UI")) {
            setTheme(R.style.THEME_segoe)
        } else if (
            (PrefManager.getString("textfont") == "Montserrat")
        ) {
            setTheme(R.style.THEME_montserrate)
        } else if (
            (PrefManager.getString("textfont") == "Playfair Display")
        ) {
            setTheme(R.style.THEME_playfair)
        } else if (
            (PrefManager.getString("textfont") == "Nunito Sans")
        ) {
            setTheme(R.style.THEME_nunito)
        } else if (
            (PrefManager.getString("textfont") == "Proxima Nova")
        ) {
            setTheme(R.style.THEME_proxima)
        } else if (
            (PrefManager.getString("textfont") == "Butler")
        ) {
            setTheme(R.style.THEME_butler)
        } else if (
            (PrefManager.getString("textfont") == "Consolas")
        ) {
            setTheme(R.style.THEME_consolas)
        } else if (
            (PrefManager.getString("textfont") == "Helvetica")
        ) {
            setTheme(R.style.THEME_helvetica)
        }

    }

    // Lets the layout draw behind a transparent status bar
    private fun setupContentWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // On older versions the else branch sets a white colour through Utils.changeColor
            // instead of drawing behind the bar.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN    }else{
            Utils.changeColor(this, "#FFFFFF", true)
        }
    }

    // The dialog can be cancelled, and "No" only dismisses it. "Yes" closes it first, then sends
    // the hide request.
    private fun dialog() {
        val dialog = Dialog(activity, R.style.DialogFragmentTheme)
        dialog.setContentView(R.layout.dialog_delete)
        dialog.setCancelable(true)
        dialog.findViewById<TextView>(R.id.tvYes).setOnClickListener {
            dialog.dismiss()
            var map:HashMap<String,String> = Utils.getMap()
            map.put("user_id",Utils.getUserInfo().id)
            // Takes the id from the loaded details, not from the intent, so the details must
            // already have arrived; the ivDelete check on bean guards this.
            map.put("fdc_id",bean!!.food_data[0].fdc_id)
            apiController.jsonCall(AppConstant.APIHIDERECIPIE,map)
        }
        dialog.findViewById<TextView>(R.id.tvNO).setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    // Each tag here matches one request sent by this class, and tags that match none are ignored.
    override fun onSuccess(tag: String, response: String) {
        if (tag==AppConstant.APIRECIPEDETAILS){
            // Stores the parsed details in the field, which also enables the delete dialog; only
            // the first food_data entry is shown.
            bean= Gson().fromJson(response,RecipesDetails::class.java)
            // The image address is IMAGEBASEURL followed by the image path from the response.
            Utils.loadImage(activity,AppConstant.IMAGEBASEURL+bean!!.food_data[0].image,findViewById<RoundedImageView>(R.id.ivRecipes))
            findViewById<TextView>(R.id.tvLikeCount).text = bean!!.food_data[0].like_count
            findViewById<TextView>(R.id.tvDislikeCount).text = bean!!.food_data[0].unlike_count
            findViewById<TextView>(R.id.tvCountAlergie).text = bean!!.food_data[0].allergies_count            
            findViewById<TextView>(R.id.tvTitle).text = bean!!.food_data[0].description
            // Ingredients and method are passed to Utils.loadHtml rather than set as plain text.
            Utils.loadHtml(findViewById<TextView>(R.id.tvIngredientsText),bean!!.food_data[0].ingredients)
            Utils.loadHtml(findViewById<TextView>(R.id.tvMethodText),bean!!.food_data[0].methods)
        }else if (tag==AppConstant.APIHIDERECIPIE){
            val baseApiResponse = Gson().fromJson(response, BaseApiResponse::class.java)
            Utils.showToast(activity,baseApiResponse.message,AppConstant.SUCCESS)
            // Returns RESULT_OK to the calling screen and closes this one once the hide request
            // succeeds.
            setResult(Activity.RESULT_OK)
            finish()
        }else if (tag==AppConstant.APIFOODACTION){
            // This local bean shadows the field, so a like or dislike reply never replaces the
            // stored recipe details.
            var bean= Gson().fromJson(response,FoodActionBean::class.java)
            tvLikeCount.text = bean.result[0].like_count.toString()
            tvDislikeCount.text = bean.result[0].unlike_count.toString()

            // A flag of 1 shows the active icon and any other value the normal one. Both icons are
            // set on every reply, so one flag never leaves the other icon out of date.
            if (bean.result[0].is_liked == 1) {
                ivLike.setImageResource(R.drawable.like_act)
            } else {
                ivLike.setImageResource(R.drawable.like)
            }
            if (bean.result[0].is_unlike == 1) {
                ivDislike.setImageResource(R.drawable.dislike_act)
            } else {
                ivDislike.setImageResource(R.drawable.dislike)
            }

        }
    }

    // Failures and errors both show the message as an error toast, whatever the tag.
    override fun onFailure(tag: String, msg: String) {
       Utils.showToast(this,msg,AppConstant.ERROR);
    }

    override fun onError(tag: String, msg: String) {
        Utils.showToast(this,msg,AppConstant.ERROR);

    }

    // A lost connection is passed to Utils.noInternetConnection, whatever the tag.
    override fun onNoConnection(tag: String, msg: String) {
        Utils.noInternetConnection(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribes the shared controller when the screen is destroyed.
        apiController.unSubscribe()
    }
}
