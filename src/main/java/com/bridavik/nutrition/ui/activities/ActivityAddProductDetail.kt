/*
 * Shows one food item's details, lets the user choose a portion that rescales calories and
 * nutrient values, and submits the item as a manual nutrition entry. onCreate sends the details
 * request, and every server reply comes back through onSuccess, which tells replies apart by the
 * tag each call was made with. The details reply fills bean, and the add, unit-picker, like,
 * dislike, allergy and article handlers do nothing until then. The unit picker rewrites unit and
 * amount, which the add request later sends. A picked image is previewed, compressed and uploaded,
 * and onDestroy unsubscribes the controller.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.BaseApiResponse
import com.bridavik.nutrition.models.FoodActionBean
import com.bridavik.nutrition.models.FoodDetailsBean
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.ui.adapter.AdapterNutritionFromDatabase
import com.bridavik.nutrition.ui.adapter.AdapterPickerItemFormDatabas
import com.bridavik.nutrition.utils.PathUtil
import com.bridavik.nutrition.utils.RecyclerTouchListener
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils
import com.asksira.bsimagepicker.BSImagePicker
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView

import id.zelory.compressor.Compressor

import java.io.File
import java.text.DecimalFormat

import org.json.JSONArray
import org.json.JSONObject

class ActivityAddProductDetail : BaseActivity(), ResponseListener, BSImagePicker.OnSingleImageSelectedListener, BSImagePicker.ImageLoaderDelegate {

    /**
     * Created with this activity as its ResponseListener, so replies to jsonCall and multipartCall
     * arrive in onSuccess, onFailure, onError or onNoConnection under the tag the call was made
     * with.
     */
    lateinit var apiController: ApiController
    /**
     * Assigned only when the food-details response arrives. The click handlers that read it do
     * nothing until then.
     */
    lateinit var bean: FoodDetailsBean
    /**
     * unit and amount are first set from the first portion when details arrive, then replaced on
     * each picker choice; the add button sends them as unit_name and amount.
     */
    var unit = ""
    var amount = ""

    private val activity: Activity = this@ActivityAddProductDetail

    override fun getLayoutView(): View {
        return LayoutInflater.from(activity).inflate(R.layout.activity_add_product_detail,null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies before any views are created.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)

        setupContentWindow()

        // These views are collected so the loop at the end of onCreate can apply Utils.getSize to
        // each one.
        val textLists = listOf(
            findViewById<TextView>(R.id.tvFoodName),
            findViewById<TextView>(R.id.etGm),
            findViewById<TextView>(R.id.tvTotalCal),
            findViewById<TextView>(R.id.tvCarbs),
            findViewById<TextView>(R.id.tvProtein),
            findViewById<TextView>(R.id.tvFat),
            findViewById<TextView>(R.id.tvIngredientsName),
            findViewById<TextView>(R.id.tvIngredients),
            findViewById<TextView>(R.id.tvnutrition)
        )

        findViewById<TextView>(R.id.etGm).background =
            RoundView(
                Color.TRANSPARENT,
                Utils.getRadius(40f),
                true,
                Color.parseColor("#BBBBBB")
            )

        findViewById<Button>(R.id.btnAdd).background =
            RoundView(Color.parseColor("#89D52C"), Utils.getRadius(100f))

        apiController = ApiController(activity, this)

        // Requests the details for the fdc_id passed in the intent; the reply, tagged
        // APIFOODDETAILS2, is what assigns bean.
        val map = Utils.getMap()
        map["fdc_id"] = intent.getStringExtra("fdc_id")
        map["user_id"] = Utils.getUserInfo().id.toString()
        apiController.jsonCall(AppConstant.APIFOODDETAILS2, map)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }

        findViewById<RoundedImageView>(R.id.ivAddImage).setOnClickListener {
            pickImage()
        }

        // Each nutrient_last entry becomes one JSON object, e.g. two nutrients give
        // [{"amount":..,"name":..,"unit_name":..},{...}]. These are the values as received: the
        // portion rescaling in pickerDialog writes only to new_array, so it does not change what
        // is sent here.
        findViewById<Button>(R.id.btnAdd).setOnClickListener {
            if (!::bean.isInitialized) return@setOnClickListener
            val map = Utils.getMap()
            map["type"] = intent.getStringExtra("title")
            map["child_id"] = intent.getStringExtra("child_id")
            map["fdc_id"] = intent.getStringExtra("fdc_id")
            map["is_manual"] = "1"

            val nutrition = JSONArray()
            for (data in bean.nutrient_last) {
                val json = JSONObject()
                json.put("amount", data.amount)
                json.put("name", data.name)
                json.put("unit_name", data.unit_name)
                nutrition.put(json)
            }

            map["nutri_data"] = nutrition.toString()

            map["unit_name"] = unit
            map["amount"] = amount
            // Description, image, ingredients and name are all read from the first food_data
            // entry.
            map["description"] = bean.food_data[0].description
            map["image"] = bean.food_data[0].image
            map["ingredients"] = bean.food_data[0].ingredients
            map["food_type"] = "food"
            map["name"] = bean.food_data[0].food_name

            Log.e("bhkbhjkb", nutrition.toString())

            // A successful reply to this call shows a toast, broadcasts REFRESH and closes the
            // screen.
            apiController.jsonCall(AppConstant.APIADDNUTRITIONDEV, map)
        }

        findViewById<TextView>(R.id.etGm).setOnClickListener {
            if (!::bean.isInitialized) return@setOnClickListener
            // The picker lists the portion_data entries as received with the details.
            pickerDialog("Select Unit", bean.portion_data)
        }

        findViewById<ImageView>(R.id.ivLike).setOnClickListener {
            if (!::bean.isInitialized) return@setOnClickListener
            // Sends the type "like"; the two handlers below send "unlike" and "allergies". Each
            // reply redraws all three icons from the flags the server returns.
            foodAction(bean.food_data[0].fdc_id,"like")
        }

        findViewById<ImageView>(R.id.ivDislike).setOnClickListener {
            if (!::bean.isInitialized) return@setOnClickListener
            foodAction(bean.food_data[0].fdc_id,"unlike")
        }

        findViewById<ImageView>(R.id.ivAligence).setOnClickListener {
            if (!::bean.isInitialized) return@setOnClickListener
            foodAction(bean.food_data[0].fdc_id,"allergies")
        }

        findViewById<LinearLayout>(R.id.llArticalData).setOnClickListener {
            if (!::bean.isInitialized) return@setOnClickListener
            // Only the first article is opened, with its fields passed as intent extras; when the
            // list is null or empty, a toast is shown instead.
            if (bean.articale_data != null && bean.articale_data.size > 0) {
                startActivity(
                    Intent(activity, ActivityDetailArticles::class.java).putExtra(
                        "id",
                        bean.articale_data[0].id
                    ).putExtra("image", bean.articale_data[0].image).putExtra(
                        "title",
                        bean.articale_data[0].title
                    ).putExtra("content", bean.articale_data[0].content).putExtra(
                        "time",
                        bean.articale_data[0].created
                    ).putExtra("like", bean.articale_data[0].like_count).putExtra(
                        "is_like",
                        bean.articale_data[0].is_liked
                    )
                )
            } else {
                Utils.showToast(activity, "At this time there is no article.", AppConstant.SUCCESS)
            }
        }

        for (textView in textLists) {
            textView.textSize = Utils.getSize(textView, activity)
        }
    }

    /**
     * Shows up to 24 images in 3 columns. A chosen image arrives in onSingleImageSelected, and the
     * picker draws its thumbnails through loadImage.
     */
    private fun pickImage() {
        BSImagePicker.Builder("com.bridavik.nutrition.fileprovider")
            .setMaximumDisplayingImages(24).setSpanCount(3).build()
            .show(supportFragmentManager, "picker");
    }

    /**
     * From Lollipop on, the status bar is made transparent and the layout extends underneath it;
     * older versions fall back to Utils.changeColor.
     */
    private fun setupContentWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            Utils.changeColor(activity, "#FFFFFF", true)
        }
    }

    /**
     * Opens a bottom sheet listing portions. Tapping a row closes the sheet, stores that portion
     * as amount and unit, relabels etGm and rescales the calories and the nutrient list.
     */
    private fun pickerDialog(title: String, portions: List<FoodDetailsBean.PortionDataBean>) {
        val v: View = layoutInflater.inflate(R.layout.dialog_list_picker, null);

        val dialog = BottomSheetDialog(activity)
        dialog.setContentView(v)
        v.findViewById<TextView>(R.id.tvTitle).text = title
        v.findViewById<RecyclerView>(R.id.rvItems).layoutManager =
            LinearLayoutManager(activity)
        v.findViewById<RecyclerView>(R.id.rvItems).adapter =
            AdapterPickerItemFormDatabas(activity, portions);
        v.findViewById<RecyclerView>(R.id.rvItems).addOnItemTouchListener(
            RecyclerTouchListener(activity, v.findViewById<RecyclerView>(R.id.rvItems),
                object : RecyclerTouchListener.ClickListener {
                    override fun onClick(view: View?, position: Int) {
                        dialog.cancel()

                        // amount keeps gram_weight as the server's string.
                        amount = portions[position].gram_weight

                        // The label falls back in order: a non-blank portion_description, then a
                        // non-blank portion_name, then modifier. For example, description "" and
                        // name "cup" give "cup".
                        unit = portions[position].portion_description?.takeIf {
                            it.isNotBlank()
                        } ?: portions[position].portion_name?.takeIf {
                            it.isNotBlank()
                        } ?: portions[position].modifier

                        // Row 0 shows portion_name alone; other rows show the unit with grams,
                        // e.g. "cup (240G)".
                        if (position == 0){
                            findViewById<TextView>(R.id.etGm).text = portions[position].portion_name
                        }else{
                            findViewById<TextView>(R.id.etGm).text = "$unit (${portions[position].gram_weight}G)"
                        }

                        // Nutrient values are given per 100 g; scale them to the chosen portion weight
                        val qty: Float = portions[position].gram_weight.toFloat()
                        val newCal: Float = bean.new_cal.toFloat()
                        // For example, new_cal "250" and a 40 g portion give 250 / 100 * 40 =
                        // 100.0, shown as "100.0 Kcal".
                        val cal = newCal / 100 * qty
                        findViewById<TextView>(R.id.tvTotalCal).text = "$cal Kcal"

                        for (data in bean.new_array) {
                            // Each value is recomputed from the unchanged amount, so repeated
                            // picks do not compound. For example, amount "12" with a 50 g portion
                            // gives cal_unit "6.0"; child items get the same scaling.
                            data.cal_unit = (data.amount.toFloat() * (qty / 100)).toString()
                            if (data.item?.isNotEmpty() == true) {
                                for (childs in data.item){
                                    childs.cal_unit = (childs.amount.toFloat() * (qty / 100)).toString()
                                }
                            }
                        }
                        // The adapter is set in onSuccess together with bean, and the picker only
                        // opens after bean exists, so it is present here. It redraws from the
                        // new_array list that was just changed.
                        findViewById<RecyclerView>(R.id.rvNarrations).adapter!!.notifyDataSetChanged()
                    }
                })
        )
        dialog.show()
    }

    /**
     * Replies are dispatched by the tag of the call that produced them; tags without a branch are
     * ignored.
     */
    override fun onSuccess(tag: String, response: String) {
        if (tag == AppConstant.APIFOODDETAILS2) {
            // Once this assignment runs, the isInitialized guards in the click handlers let them
            // through.
            bean = Gson().fromJson(response, FoodDetailsBean::class.java)

            findViewById<TextView>(R.id.tvFoodName).text =
                bean.food_data[0].description.capitalize()

            findViewById<TextView>(R.id.tvFoodName).isSelected = true

            // The details reply carries these flags as the string "1", whereas the food-action
            // reply compares them with the int 1.
            if (bean.food_data[0].is_liked == "1"){
                findViewById<ImageView>(R.id.ivLike).setImageResource(R.drawable.like_act)
            }else{
                findViewById<ImageView>(R.id.ivLike).setImageResource(R.drawable.like)
            }
            if (bean.food_data[0].is_unlike == "1"){
                findViewById<ImageView>(R.id.ivDislike).setImageResource(R.drawable.dislike_act)
            }else{
                findViewById<ImageView>(R.id.ivDislike).setImageResource(R.drawable.dislike)
            }
            if (bean.food_data[0].is_allergies == "1"){
                findViewById<ImageView>(R.id.ivAligence).setImageResource(R.drawable.ic_vomit_act)
            }else{
                findViewById<ImageView>(R.id.ivAligence).setImageResource(R.drawable.ic_vomit)
            }

            // The image is loaded only when a name is present, and the name is prefixed with
            // IMAGEBASEURL.
            if (!bean.food_data[0].image.isNullOrBlank())
                Utils.loadImage(activity, AppConstant.IMAGEBASEURL + bean.food_data[0].image,findViewById(R.id.ivAddImage))

            // The first portion is the default and uses the same label fallback as the picker.
            // Unlike picking row 0, the label here shows unit rather than portion_name.
            amount = bean.portion_data[0].gram_weight
            unit = bean.portion_data[0].portion_description?.takeIf {
                it.isNotBlank()
            } ?: bean.portion_data[0].portion_name?.takeIf {
                it.isNotBlank()
            } ?: bean.portion_data[0].modifier

            findViewById<TextView>(R.id.etGm).text = unit
            // The starting calorie figure is new_cal as received, not scaled to the default
            // portion's weight.
            findViewById<TextView>(R.id.tvTotalCal).text = bean.new_cal + " kcal"

            findViewById<RecyclerView>(R.id.rvNarrations).layoutManager =
                LinearLayoutManager(activity)
            // The adapter holds the same new_array list that pickerDialog later changes in place.
            findViewById<RecyclerView>(R.id.rvNarrations).adapter =
                AdapterNutritionFromDatabase(activity, bean.new_array)

            findViewById<TextView>(R.id.tvIngredients).text = bean.food_data[0].ingredients

            // For example, an amount of 12.5 is shown as "12.50%\nProtein". Only the exact names
            // Protein, Carbs and Fat are matched; any label with no match keeps its layout text.
            val df = DecimalFormat("0.00")

            if (bean.nutrition_percentage != null) {
                for (data in bean.nutrition_percentage) {
                    if (data.name == "Protein")
                        findViewById<TextView>(R.id.tvProtein).text =
                            df.format(data.amount.toDouble()) + "%\nProtein"
                    if (data.name == "Carbs")
                        findViewById<TextView>(R.id.tvCarbs).text =
                            df.format(data.amount.toDouble()) + "%\nCarbs"
                    if (data.name == "Fat")
                        findViewById<TextView>(R.id.tvFat).text =
                            df.format(data.amount.toDouble()) + "%\nFat"
                }
            }
        } else if (tag == AppConstant.APIUPDATEFOODPICTURE){
            val response = Gson().fromJson(response, BaseApiResponse::class.java)
            Utils.showToast(activity, response.message, AppConstant.SUCCESS)
        } else if (tag == AppConstant.APIADDNUTRITIONDEV){
            val response = Gson().fromJson(response, BaseApiResponse::class.java)
            Utils.showToast(activity, response.message, AppConstant.SUCCESS)
            // Sends REFRESH through the local broadcast manager before closing, so receivers in
            // the app can reload.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent(AppConstant.REFRESH))
            finish()
        } else if (tag == AppConstant.APIFOODACTIONDEV){
            // This local bean shadows the field, so the food details stay as they were and only
            // the three icons change.
            val bean = Gson().fromJson(response, FoodActionBean::class.java)

            if (bean.result[0].is_liked == 1){
                findViewById<ImageView>(R.id.ivLike).setImageResource(R.drawable.like_act)
            }else{
                findViewById<ImageView>(R.id.ivLike).setImageResource(R.drawable.like)
            }
            if (bean.result[0].is_unlike == 1){
                findViewById<ImageView>(R.id.ivDislike).setImageResource(R.drawable.dislike_act)
            }else{
                findViewById<ImageView>(R.id.ivDislike).setImageResource(R.drawable.dislike)
            }
            if (bean.result[0].is_allergies == 1){
                findViewById<ImageView>(R.id.ivAligence).setImageResource(R.drawable.ic_vomit_act)
            }else{
                findViewById<ImageView>(R.id.ivAligence).setImageResource(R.drawable.ic_vomit)
            }
        }
    }

    /**
     * Failures and errors both show the message as an error toast; a lost connection goes to
     * Utils.noInternetConnection instead.
     */
    override fun onFailure(tag: String, msg: String) {
        Utils.showToast(activity, msg, AppConstant.ERROR)
    }

    override fun onError(tag: String, msg: String) {
        Utils.showToast(activity, msg, AppConstant.ERROR)
    }

    override fun onNoConnection(tag: String, msg: String) {
        Utils.noInternetConnection(activity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribes the controller when the screen is destroyed.
        apiController.unSubscribe()
    }

    /**
     * The preview is shown right away. The file path is then resolved from the uri, compressed,
     * and uploaded as a multipart call with fdc_id; the reply tagged APIUPDATEFOODPICTURE shows a
     * toast.
     */
    override fun onSingleImageSelected(uri: Uri?, tag: String?) {
        Utils.loadImage(activity, uri,findViewById(R.id.ivAddImage))
        var param = HashMap<String, String>()
        param["fdc_id"] = intent.getStringExtra("fdc_id")!!
        Log.e("dfndkf", intent.getStringExtra("fdc_id")!!)
        val file = Compressor(activity)
                .compressToFile(File(PathUtil.getPath(activity, uri!!)))
        apiController.multipartCall(AppConstant.APIUPDATEFOODPICTURE, param, file)
    }

    /**
     * BSImagePicker calls this to draw each thumbnail, and it loads the file with Glide.
     */
    override fun loadImage(imageFile: File?, ivImage: ImageView?) {
        Glide.with(this@ActivityAddProductDetail)
                .load(imageFile)
                .into(ivImage!!)
    }

    /**
     * Sends fdc_id, the stored user id and the action type; the reply tagged APIFOODACTIONDEV
     * updates the three icons.
     */
    fun foodAction(id: String,action: String) {
        val map = Utils.getMap()
        map["fdc_id"] = id
        map["user_id"] = Utils.getUserInfo().id
        map["type"] = action
        apiController.jsonCall(AppConstant.APIFOODACTIONDEV, map)
    }
}
