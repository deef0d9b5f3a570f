/*
 * Loads one food item from the server, shows its details, and lets the user pick a portion, like,
 * dislike or flag it, open a linked article, or log it for a child. onCreate picks one of three
 * requests from the intent extras: "upc", "recipe", or neither. onSuccess fills bean on the plain
 * path, or beanBarCodeData on the upc and recipe paths, based on the response tag. The click
 * handlers branch on the same extras, so they read the bean that the request filled. The pickers
 * rewrite the shared unit and amount fields that btnAdd later posts, and the intent doubles as
 * mutable state because onSuccess and onActivityResult write "fdc_id" and "child_id" and drop
 * "noChild" for later clicks to read.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RatingBar
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.BaseApiResponse
import com.bridavik.nutrition.models.FoodActionBean
import com.bridavik.nutrition.models.FoodDetailNewBean
import com.bridavik.nutrition.models.FoodDetailsBean
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.AppConstant.Companion.APIADDNUTRITIONDEV
import com.bridavik.nutrition.network.AppConstant.Companion.APIFOODACTION
import com.bridavik.nutrition.network.AppConstant.Companion.APIFOODACTIONDEV
import com.bridavik.nutrition.network.AppConstant.Companion.APIFOODDETA
import com.bridavik.nutrition.network.AppConstant.Companion.APIFOODDETAILS
import com.bridavik.nutrition.network.AppConstant.Companion.APIGETBARCODEDATA
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.ui.adapter.AdapterNutrition
import com.bridavik.nutrition.ui.adapter.AdapterNutritionFromDatabase
import com.bridavik.nutrition.ui.adapter.AdapterPickerItem
import com.bridavik.nutrition.ui.adapter.AdapterPickerItemFormDatabas
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.RecyclerTouchListener
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

import kotlinx.android.synthetic.main.activity_product_detail.*
import kotlinx.android.synthetic.main.dialog_list_picker.*

import org.json.JSONArray
import org.json.JSONObject

class ActivityProductDetail : BaseActivity(), ResponseListener {

    /**
     * Created in onCreate before any request and used for every call. Each response comes back to
     * this activity's ResponseListener methods, tagged with the endpoint constant that was called.
     */
    lateinit var apiController: ApiController
    private val activity: Activity = this
    /**
     * Both beans are lateinit and are assigned only in onSuccess. The handlers that read them do
     * nothing until the matching response has arrived.
     */
    lateinit var bean: FoodDetailNewBean
    lateinit var beanBarCodeData: FoodDetailsBean
    /**
     * True once either response has been parsed. It does not say which bean is set; handlers
     * choose by the same intent extras that chose the request, so the extras and the filled bean
     * stay in step.
     */
    private val detailsArrived get() = ::bean.isInitialized || ::beanBarCodeData.isInitialized
    /**
     * Set only after a child was added through AddChildActivity; onBackPressed then sends the
     * REFRESH broadcast.
     */
    var isEdited: Boolean = false
    /**
     * unit and amount describe the chosen portion as strings. The first response sets its default
     * portion, each picker tap overwrites them, and btnAdd sends them as unit_name and amount;
     * they stay empty if neither has happened.
     */
    var unit: String = ""
    var amount: String = ""
    var flageRating: Boolean? = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupContentWindow()
        setTheme(R.style.AppTheme_NoActionBar)
        setContentView(R.layout.activity_product_detail)
        // These text views are resized at the end of onCreate, once the click handlers are wired.
        val views = arrayOf(
            tvFoodName,
            etGm,
            tvTotalCal,
            tvCarbs,
            tvProtein,
            tvFat,
            tvIngredient,
            tvIngredients,
            tvnutrition
        ).toList()
        etGm.background = RoundView(0, Utils.getRadius(40f), true, Color.parseColor("#BBBBBB"))
        btnAdd.background = RoundView(Color.parseColor("#89D52C"), Utils.getRadius(100f))
        btnBuy.background = RoundView(Color.parseColor("#FFB300"), Utils.getRadius(100f))
        apiController = ApiController(this, this)
        val map = HashMap<String, String>()
        // Request choice. With a "upc" extra, APIGETBARCODEDATA gets upc; with "recipe",
        // APIFOODDETAILS gets fdc_id; otherwise APIFOODDETA gets the "fdc_id" extra under the key
        // food_id. Each call also sends user_id, and the !! throws if the needed extra is absent.
        if (intent.hasExtra("upc")) {
            val id = intent.getStringExtra("upc")
            map["upc"] = id!!
            map["user_id"] = Utils.getUserInfo().id.toString()
            apiController.jsonCall(APIGETBARCODEDATA, map)
        } else if (intent.hasExtra("recipe")) {
            val id = intent.getStringExtra("fdc_id")
            map["fdc_id"] = id!!
            map["user_id"] = Utils.getUserInfo().id.toString()
            apiController.jsonCall(APIFOODDETAILS, map)
        } else {
            val id = intent.getStringExtra("fdc_id")
            map["food_id"] = id!!
            map["user_id"] = Utils.getUserInfo().id.toString()
            apiController.jsonCall(APIFOODDETA, map)
        }
        ivBack.setOnClickListener {
            finish()
        }

        etGm.setOnClickListener {
            if (!detailsArrived) return@setOnClickListener
            // The portion list comes from the same bean that the request above fills:
            // beanBarCodeData for upc or recipe, bean otherwise.
            if (intent.hasExtra("upc") || intent.hasExtra("recipe")) {
                pickerDialogBarCode("Select Unit", beanBarCodeData.portion_data)
            } else {
                pickerDialog("Select Unit", bean.portions)
            }
        }
        btnAdd.setOnClickListener {

            if (intent.hasExtra("upc") || intent.hasExtra("recipe")) {
                // With no child selected, the user is asked to add one instead of the food being
                // posted. It is sent only once child_id is set and the details have arrived.
                if (intent.hasExtra("noChild") || intent.getStringExtra("child_id") == null || intent.getStringExtra("child_id") == "") {
                    addChild()
                } else if (::beanBarCodeData.isInitialized) {
                    // The post is built from the first food_data entry, so an empty list throws
                    // here. nutri_data is a JSON array string with one
                    // {"amount","name","unit_name"} object per nutrient in new_array, and unit and
                    // amount are whatever the last portion choice left.
                    val map = Utils.getMap()
                    map["type"] = intent.getStringExtra("title")
                    map["child_id"] = intent.getStringExtra("child_id")
                    map["fdc_id"] = intent.getStringExtra("fdc_id")
                    map["is_manual"] = "2"
                    val array = JSONArray()
                    for (beanG in beanBarCodeData.new_array) {
                        val json = JSONObject()
                        json.put("amount", beanG.amount)
                        json.put("name", beanG.name)
                        json.put("unit_name", beanG.unit_name)
                        array.put(json)
                    }
                    map["nutri_data"] = array.toString()
                    map["unit_name"] = unit
                    map["amount"] = amount
                    // On this path the description field fills both description and name; the
                    // plain path below uses cat for description and name for name.
                    map["description"] = beanBarCodeData.food_data.get(0).description
                    map["image"] = beanBarCodeData.food_data.get(0).image
                    map["ingredients"] = beanBarCodeData.food_data.get(0).ingredients
                    map["name"] = beanBarCodeData.food_data.get(0).description
                    map["food_type"] = "food"
                    apiController.jsonCall(APIADDNUTRITIONDEV, map)
                }
            } else {
                if (intent.hasExtra("noChild") || intent.getStringExtra("child_id") == null || intent.getStringExtra("child_id") == "") {
                    addChild()
                } else if (::bean.isInitialized) {
                    val map = Utils.getMap()
                    map["type"] = intent.getStringExtra("title")
                    map["child_id"] = intent.getStringExtra("child_id")
                    map["fdc_id"] = intent.getStringExtra("fdc_id")
                    map["is_manual"] = "2"
                    val array = JSONArray()
                    for (be in bean.new_array) {
                        val json = JSONObject()
                        json.put("amount", be.amount)
                        json.put("name", be.name)
                        json.put("unit_name", be.unit_name)
                        array.put(json)
                    }
                    map["nutri_data"] = array.toString()
                    map["unit_name"] = unit
                    map["amount"] = amount
                    // The plain bean uses photo for the image, while the barcode path sends its
                    // image field.
                    map["description"] = bean.food_data.get(0).cat
                    map["image"] = bean.food_data.get(0).photo
                    map["ingredients"] = bean.food_data.get(0).ingredients
                    map["name"] = bean.food_data.get(0).name
                    map["food_type"] = "food"
                    apiController.jsonCall(APIADDNUTRITIONDEV, map)
                }
            }

        }

        // The rating prompt is shown only while "israted" is unset. With no stored "time" it
        // appears at once. Otherwise the stored day and today are each formatted to a day string
        // and parsed back, so the time of day drops out, and the prompt appears only after more
        // than 3 whole days. Example: stored on the 1st, today the 5th, gives 4 and prompts, but
        // the 4th gives 3 and does not.
        if (!PrefManager.getBoolean("israted")) {
            val time = PrefManager.getString("time")
            if (!time.isNullOrEmpty()) {
                val startDate = getDate(time!!.toLong(), "dd/MM/yyy")
                val endDate = getDate(System.currentTimeMillis(), "dd/MM/yyyy")
                val f = SimpleDateFormat("dd/MM/yyyy")
                val d1 = f.parse(startDate)
                val d2 = f.parse(endDate)
                val difference = d2.time - d1.time
                Log.e("gkjrgn", TimeUnit.MILLISECONDS.toDays(difference).toString())
                if (TimeUnit.MILLISECONDS.toDays(difference).toInt() > 3) {
                    dialog()
                }
            } else {
                dialog()
            }
        }
        btnBuy.setOnClickListener {
            Utils.showToast(this, "Coming Soon", AppConstant.SUCCESS)
        }
        // upc goes through foodAction to APIFOODACTIONDEV, recipe through foodActionRecipe to
        // APIFOODACTION, and the plain path sends the food's id instead of an fdc_id. Each reply
        // is handled by the same branch of onSuccess.
        ivLike.setOnClickListener {
            if (!detailsArrived) return@setOnClickListener
            if (intent.hasExtra("upc")) {
                foodAction(beanBarCodeData.food_data[0].fdc_id, "like")
            } else if (intent.hasExtra("recipe")) {
                foodActionRecipe(beanBarCodeData.food_data[0].fdc_id.toString(), "like")
            } else {
                foodAction(bean.food_data[0].id.toString(), "like")
            }
        }
        ivDislike.setOnClickListener {
            if (!detailsArrived) return@setOnClickListener
            if (intent.hasExtra("upc")) {
                foodAction(beanBarCodeData.food_data[0].fdc_id, "unlike")
            } else if (intent.hasExtra("recipe")) {
                foodActionRecipe(beanBarCodeData.food_data[0].fdc_id.toString(), "unlike")
            } else {
                foodAction(bean.food_data[0].id.toString(), "unlike")
            }
        }

        // Unlike like and dislike, the allergy action sends upc and recipe items alike to
        // APIFOODACTIONDEV.
        ivAligence.setOnClickListener {
            if (!detailsArrived) return@setOnClickListener
            if (intent.hasExtra("upc") || intent.hasExtra("recipe")) {
                foodAction(beanBarCodeData.food_data[0].fdc_id, "allergies")
            } else {
                foodAction(bean.food_data[0].id.toString(), "allergies")
            }
        }
        // Only the first linked article is opened. The two beans name the same data differently
        // (articale_data/like_count/is_liked against articales/total_like/is_like), which is why
        // the branches differ only in field names.
        llArticalData.setOnClickListener {
            if (!detailsArrived) return@setOnClickListener
            if (intent.hasExtra("upc") || intent.hasExtra("recipe")) {
                if (beanBarCodeData.articale_data != null && beanBarCodeData.articale_data.size > 0) {
                    val i = Intent(activity, ActivityDetailArticles::class.java)
                    i.putExtra("id", beanBarCodeData.articale_data[0].id)
                    i.putExtra("image", beanBarCodeData.articale_data[0].image)
                    i.putExtra("title", beanBarCodeData.articale_data[0].title)
                    i.putExtra("content", beanBarCodeData.articale_data[0].content)
                    i.putExtra("time", beanBarCodeData.articale_data[0].created)
                    i.putExtra("like", beanBarCodeData.articale_data[0].like_count)
                    i.putExtra("is_like", beanBarCodeData.articale_data[0].is_liked)
                    startActivity(i)
                } else {
                    Utils.showToast(
                        activity,
                        "At this time there is no article.",
                        AppConstant.SUCCESS
                    )
                }
            } else {
                if (bean.articales != null && bean.articales.size > 0) {
                    val i = Intent(activity, ActivityDetailArticles::class.java)
                    i.putExtra("id", bean.articales[0].id)
                    i.putExtra("image", bean.articales[0].image)
                    i.putExtra("title", bean.articales[0].title)
                    i.putExtra("content", bean.articales[0].content)
                    i.putExtra("time", bean.articales[0].created)
                    i.putExtra("like", bean.articales[0].total_like)
                    i.putExtra("is_like", bean.articales[0].is_like)
                    startActivity(i)
                } else {
                    Utils.showToast(
                        activity,
                        "At this time there is no article.",
                        AppConstant.SUCCESS
                    )
                }
            }
        }

        // views.get(indexOf(textView)) returns the view itself, since the list holds distinct
        // views, so each view gets the size Utils.getSize returns for it.
        views.forEachIndexed { _, textView ->
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                Utils.getSize(views.get(views.toList().indexOf(textView)), this@ActivityProductDetail)
            )
        }
    }

    /**
     * Bottom-sheet unit picker for FoodDetailsBean portions. A tap sets amount to gram_weight and
     * unit to the first non-blank of portion_description, portion_name and modifier. It then
     * rescales every nutrient and nested item cal_unit from its per-100 g amount and sets total
     * calories to new_cal / 100 * grams. Example: new_cal "250" and gram_weight "40" give 2.5 * 40
     * = 100.0 Kcal, and a nutrient amount of "12" becomes "4.8". Non-numeric strings make toFloat
     * throw.
     */
    private fun pickerDialogBarCode(title: String, portions: List<FoodDetailsBean.PortionDataBean>) {
        var v = layoutInflater.inflate(R.layout.dialog_list_picker, null)
        val dialog = BottomSheetDialog(this@ActivityProductDetail)
        dialog.setContentView(v)
        dialog.tvTitle.text = title
        dialog.rvItems.layoutManager = LinearLayoutManager(this)
        dialog.rvItems.adapter = AdapterPickerItemFormDatabas(this, portions)
        dialog.rvItems.addOnItemTouchListener(
            RecyclerTouchListener(
                this,
                dialog.rvItems,
                object : RecyclerTouchListener.ClickListener {
                    override fun onClick(view: View, position: Int) {
                        dialog.cancel()
                        amount = portions[position].gram_weight
                        unit = if (!portions[position].portion_description.isNullOrBlank()) {
                            portions[position].portion_description
                        } else if (!portions[position].portion_name.isNullOrBlank()) {
                            portions[position].portion_name
                        } else {
                            portions[position].modifier
                        }
                        // The first row shows only its portion_name; the others show unit and
                        // grams, for example "cup (240G)".
                        if (position == 0) {
                            etGm.text = portions[position].portion_name
                        } else {
                            etGm.text = unit + " (" + portions[position].gram_weight + "G)"
                        }
                        // nutrient values are given per 100 g
                        val grams: Float = portions[position].gram_weight.toFloat()
                        for (nutrient in beanBarCodeData.new_array) {
                            val nutrientAmount: Float = nutrient.amount.toFloat()
                            nutrient.cal_unit = (nutrientAmount * (grams / 100)).toString()

                            if (nutrient.item != null && !nutrient.item.isEmpty()) {
                                for (item in nutrient.item) {
                                    val itemAmount: Float = item.amount.toFloat()
                                    item.cal_unit = (itemAmount * (grams / 100)).toString()
                                }
                            }
                        }
                        val newCal: Float = beanBarCodeData.new_cal.toFloat()
                        val calPerGram: Float = newCal / 100
                        val cal = calPerGram * grams
                        tvTotalCal.text = cal.toString() + " Kcal"
                        // Redraws the rows so the new cal_unit values appear. The adapter exists
                        // because the picker opens only after detailsArrived, and the same
                        // onSuccess branch sets the adapter.
                        rvNarrations.adapter!!.notifyDataSetChanged()
                    }
                })
        )
        dialog.show()
    }

    /**
     * Sends fdc_id, user_id and the action word ("like", "unlike" or "allergies") to
     * APIFOODACTIONDEV; foodActionRecipe below sends the same fields to APIFOODACTION.
     */
    private fun foodAction(fdcId: String, action: String) {
        val map = Utils.getMap()
        map["fdc_id"] = fdcId
        map["user_id"] = Utils.getUserInfo().id
        map["type"] = action
        apiController.jsonCall(APIFOODACTIONDEV, map)
    }

    private fun foodActionRecipe(fdcId: String, action: String) {
        val map = Utils.getMap()
        map["fdc_id"] = fdcId
        map["user_id"] = Utils.getUserInfo().id
        map["type"] = action
        apiController.jsonCall(APIFOODACTION, map)
    }

    /**
     * Runs before setContentView. On Lollipop and later the status bar is transparent and the
     * layout is drawn behind it; on older versions Utils.changeColor is used instead.
     */
    private fun setupContentWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val w = window
            w.statusBarColor = Color.TRANSPARENT
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            Utils.changeColor(this, "#FFFFFF", true)
        }
    }

    /**
     * Bottom-sheet unit picker for FoodDetailNewBean portions. amount becomes the portion's val,
     * and unit is replaced only when the portion has a non-blank unit, so otherwise the previous
     * unit stays. Calories are new_cal / 100 * val: new_cal 180 and val 50 give 1.8 * 50 = 90.0
     * Kcal. Nutrient rows are not rescaled on this path; notifyDataSetChanged redraws them with
     * their values unchanged.
     */
    private fun pickerDialog(title: String, portions: List<FoodDetailNewBean.PortionsBean>) {
        var v = layoutInflater.inflate(R.layout.dialog_list_picker, null)
        val dialog = BottomSheetDialog(this@ActivityProductDetail)
        dialog.setContentView(v)
        dialog.tvTitle.text = title
        dialog.rvItems.layoutManager = LinearLayoutManager(this)
        dialog.rvItems.adapter = AdapterPickerItem(this, portions)
        dialog.rvItems.addOnItemTouchListener(
            RecyclerTouchListener(
                this,
                dialog.rvItems,
                object : RecyclerTouchListener.ClickListener {
                    override fun onClick(view: View, position: Int) {
                        dialog.cancel()
                        amount = portions[position].`val`.toString()
                        if (!portions[position].unit.isNullOrBlank())
                            unit = portions[position].unit
                        etGm.text = portions[position].name + " (" + amount + unit + ")"
                        val portionAmount = portions[position].`val`
                        val newCal = bean.new_cal
                        val calPerUnit: Float = newCal / 100
                        val cal = calPerUnit * portionAmount
                        tvTotalCal.text = cal.toString() + " Kcal"
                        rvNarrations.adapter!!.notifyDataSetChanged()
                    }
                })
        )
        dialog.show()
    }

    /**
     * "israted" is set only by "Rate now". Skip stores "time", so the prompt can return
     * on later openings.
     */
    private fun dialog() {
        // The rating bar is indicator-only and not focusable, so it cannot be changed. "Rate now"
        // opens the store page through an ACTION_VIEW intent and closes the dialog, and the dialog
        // can also be dismissed with back.
        val dialog = Dialog(this, R.style.DialogFragmentTheme)
        dialog.setContentView(R.layout.dialog_rate_bar)
        dialog.setCancelable(true)

        val ratingBar = dialog.findViewById<RatingBar>(R.id.RatingBar)
        ratingBar.isFocusable = false
        dialog.findViewById<RatingBar>(R.id.RatingBar).setIsIndicator(true)

        val tvRate = dialog.findViewById<TextView>(R.id.tvRateNow)
        tvRate.setOnClickListener {
            PrefManager.putBoolean("israted", true)
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.bridavik.nutrition")
                )
            )
            dialog.dismiss()
        }
        val tvSkip = dialog.findViewById<TextView>(R.id.tvSkip)
        tvSkip.setOnClickListener(SkipRatingClickListener(dialog))
        dialog.show()
    }


    /**
     * Dispatches on the endpoint tag. The two detail branches parse a bean, set the header, icons,
     * default portion, calories and nutrient list, and later handlers depend on that state.
     */
    override fun onSuccess(tag: String, response: String) {
        if (tag == APIFOODDETA) {
            bean = Gson().fromJson<FoodDetailNewBean>(response, FoodDetailNewBean::class.java)
            tvFoodName.text = bean.food_data[0].cat.capitalize()
            if (intent.hasExtra("upc")) {
                intent.putExtra("fdc_id", bean.food_data[0].id.toString())
            }
            tvFoodName.isSelected = true
            // The plain bean stores the flags as ints, while the barcode bean below compares them
            // with the string "1".
            if (bean.food_data[0].is_liked == 1) {
                ivLike.setImageResource(R.drawable.like_act)
            } else {
                ivLike.setImageResource(R.drawable.like)
            }
            if (bean.food_data[0].is_unliked == 1) {
                ivDislike.setImageResource(R.drawable.dislike_act)
            } else {
                ivDislike.setImageResource(R.drawable.dislike)
            }
            if (bean.food_data[0].is_allergies == 1) {
                ivAligence.setImageResource(R.drawable.ic_vomit_act)
            } else {
                ivAligence.setImageResource(R.drawable.ic_vomit)
            }

            // The first portion becomes the default selection; with no portions, unit and amount
            // stay as they were, which is empty on first load.
            if (bean.portions.isNotEmpty()) {
                unit = bean.portions[0].unit
                amount = bean.portions[0].`val`.toString()
                etGm.text =
                    bean.portions[0].name + " (" + bean.portions[0].`val` + unit + ")"
            }
            if (!bean.food_data[0].photo.isNullOrBlank()) Utils.loadImage(
                activity,
                bean.food_data[0].photo,
                ivAddImage
            )
            etGm.isSelected = true
            tvTotalCal.text = bean.new_cal.toString() + " kcal"
            rvNarrations.layoutManager = LinearLayoutManager(this)
            rvNarrations.adapter = AdapterNutrition(activity, bean.new_array)
            Utils.loadHtml(tvIngredients, bean.food_data[0].ingredients.toString())
            val valueDecimalFormat = DecimalFormat("0.00")
            // Percentages go through prettyCount, which keeps whole numbers below 1000. Example:
            // 23.7 becomes toLong 23 and then "23", so the label reads "23%" above "Protein".
            if (bean.nutrition_percentage != null) {
                for (b in bean.nutrition_percentage) {
                    if (b.name == "Protein") tvProtein.text =
                        prettyCount(b.amount).toString() + "%\nProtein"
                    if (b.name == "Carbs") tvCarbs.text = prettyCount(b.amount).toString() + "%\nCarbs"
                    if (b.name == "Fat") tvFat.text = prettyCount(b.amount).toString() + "%\nFat"
                }
            }

        } else if (tag == APIGETBARCODEDATA || tag == APIFOODDETAILS) {
            beanBarCodeData = Gson().fromJson<FoodDetailsBean>(response, FoodDetailsBean::class.java)
            tvFoodName.text = beanBarCodeData.food_data[0].description.capitalize()
            // A barcode request may carry no fdc_id extra, so the id from the response is stored
            // in the intent for btnAdd's fdc_id field.
            if (intent.hasExtra("upc")) {
                intent.putExtra("fdc_id", beanBarCodeData.food_data[0].fdc_id.toString())
            }
            tvFoodName.isSelected = true
            if (beanBarCodeData.food_data[0].is_liked == "1") {
                ivLike.setImageResource(R.drawable.like_act)
            } else {
                ivLike.setImageResource(R.drawable.like)
            }
            if (beanBarCodeData.food_data[0].is_unlike == "1") {
                ivDislike.setImageResource(R.drawable.dislike_act)
            } else {
                ivDislike.setImageResource(R.drawable.dislike)
            }
            if (beanBarCodeData.food_data[0].is_allergies == "1") {
                ivAligence.setImageResource(R.drawable.ic_vomit_act)
            } else {
                ivAligence.setImageResource(R.drawable.ic_vomit)
            }

            // portion_data[0] is read without a size check, so an empty list throws. unit takes
            // the first non-blank of description, name and modifier, the same rule the barcode
            // picker uses.
            amount = beanBarCodeData.portion_data[0].gram_weight
            unit = when {
                !beanBarCodeData.portion_data[0].portion_description.isNullOrBlank() -> {
                    beanBarCodeData.portion_data[0].portion_description
                }
                !beanBarCodeData.portion_data[0].portion_name.isNullOrBlank() -> {
                    beanBarCodeData.portion_data[0].portion_name
                }
                else -> beanBarCodeData.portion_data[0].modifier
            }
            // The stored image path is joined to IMAGEBASEURL, while the plain path passes photo
            // as it is.
            if (!beanBarCodeData.food_data[0].image.isNullOrBlank()) Utils.loadImage(
                activity,
                AppConstant.IMAGEBASEURL + beanBarCodeData.food_data[0].image,
                ivAddImage
            )
            // Unlike the picker, the default selection shows only the unit, without grams.
            etGm.text = unit

            tvTotalCal.text = beanBarCodeData.new_cal.toString() + " kcal"
            rvNarrations.layoutManager = LinearLayoutManager(this)
            rvNarrations.adapter = AdapterNutritionFromDatabase(activity, beanBarCodeData.new_array)
            Utils.loadHtml(tvIngredients, beanBarCodeData.food_data[0].ingredients)
            val valueDecimalFormat = DecimalFormat("0.00")
            // These percentages keep two decimals: an amount of "12.5" becomes "12.50%" above
            // "Carbs".
            if (beanBarCodeData.nutrition_percentage != null) {
                for (b in beanBarCodeData.nutrition_percentage) {
                    if (b.name == "Protein") tvProtein.text =
                        valueDecimalFormat.format(b.amount.toDouble())
                            .toString() + "%\nProtein"
                    if (b.name == "Carbs") tvCarbs.text = valueDecimalFormat.format(b.amount.toDouble())
                        .toString() + "%\nCarbs"
                    if (b.name == "Fat") tvFat.text = valueDecimalFormat.format(b.amount.toDouble())
                        .toString() + "%\nFat"
                }
            }
        } else if (tag == APIADDNUTRITIONDEV) {
            // After a food is logged, the server message is toasted, REFRESH goes out with the
            // current child_id so listeners can reload, and the screen closes.
            val responce = Gson().fromJson<BaseApiResponse>(response, BaseApiResponse::class.java)
            Utils.showToast(
                activity,
                responce.message,
                AppConstant.SUCCESS
            )
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(AppConstant.REFRESH).apply {
                putExtra("child_id", intent.getStringExtra("child_id"))
            })
            finish()
        } else if (tag == APIFOODACTIONDEV || tag == APIFOODACTION) {
            // All three icons are set from the server's result[0], so the display follows the
            // server's stored state rather than the button that was tapped.
            val foodActionBean =
                Gson().fromJson<FoodActionBean>(response, FoodActionBean::class.java)
            if (foodActionBean.result[0].is_liked == 1) {
                ivLike.setImageResource(R.drawable.like_act)
            } else {
                ivLike.setImageResource(R.drawable.like)
            }
            if (foodActionBean.result[0].is_unlike == 1) {
                ivDislike.setImageResource(R.drawable.dislike_act)
            } else {
                ivDislike.setImageResource(R.drawable.dislike)
            }
            if (foodActionBean.result[0].is_allergies == 1) {
                ivAligence.setImageResource(R.drawable.ic_vomit_act)
            } else {
                ivAligence.setImageResource(R.drawable.ic_vomit)
            }
        }
    }

    /**
     * onFailure and onError both show the message as an error toast, whatever the tag.
     */
    override fun onFailure(tag: String, msg: String) {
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
        // Called after super.onDestroy so the controller is told the screen is finished.
        apiController.unSubscribe()

    }

    /**
     * Asks whether to add a child; the dialog cannot be dismissed by back or an outside touch.
     * "Add" opens AddChildActivity in add mode with request code 405, which onActivityResult
     * matches.
     */
    private fun addChild() {
        val dialog = Dialog(this@ActivityProductDetail, R.style.DialogFragmentTheme)
        dialog.setContentView(R.layout.dialog_add_child)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val tvNo = dialog.findViewById<TextView>(R.id.tvCancel)
        tvNo.setOnClickListener {
            dialog.dismiss()
        }

        val tvYes = dialog.findViewById<TextView>(R.id.tvAdd)
        tvYes.setOnClickListener {
            dialog.dismiss()
            val i = Intent(this@ActivityProductDetail, AddChildActivity::class.java)
            i.putExtra("type", "add")
            startActivityForResult(i, 405)
        }
        dialog.show()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On success the new child_id is written into the intent and "noChild" is removed, so the
        // next btnAdd tap posts the food instead of asking again. The !! throws if the result has
        // no data intent.
        if (requestCode == 405 && resultCode == Activity.RESULT_OK) {
            isEdited = true
            intent.removeExtra("noChild")
            intent.putExtra("child_id", data!!.getStringExtra("child_id"))
        }
    }

    /**
     * Both branches close the screen, but only after a child was added is REFRESH broadcast with
     * that child_id.
     */
    override fun onBackPressed() {
        if (isEdited) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(AppConstant.REFRESH).apply {
                putExtra("child_id", intent.getStringExtra("child_id"))
            })
            finish()
        } else {
            finish()
        }
    }

    /**
     * Gives BaseActivity its own inflation of the same layout; onCreate still calls setContentView
     * separately.
     */
    override fun getLayoutView(): View = LayoutInflater.from(this).inflate(R.layout.activity_product_detail, null)
    /**
     * Formats with the default locale and time zone, so the day boundary used by the rating check
     * is local.
     */
    private fun getDate(milliSeconds: Long, dateFormat: String): String {
        // Create a DateFormatter object for displaying date in specified format.
        val formatter = SimpleDateFormat(dateFormat, Locale.getDefault())
        // Create a calendar object that will convert the date and time value in milliseconds to date.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = milliSeconds
        return formatter.format(calendar.time)
    }
    /**
     * Abbreviates by powers of a thousand after truncating to a Long. value is the digit count
     * minus one, and base picks the suffix. Example: 1500 gives value 3 and base 1, so 1.5
     * followed by 'k' is "1.5k"; 2500000 gives "2.5M". Below 1000 the #,##0 pattern is used. Zero
     * gives log10 of negative infinity, which toInt clamps to Int.MIN_VALUE, so the result is "0".
     * Because any value of 3 or more gives a base of at least 1, suffix[0] is never used.
     */
    private fun prettyCount(number: Number): String {
        val suffix = charArrayOf(' ', 'k', 'M', 'B', 'T', 'P', 'E')
        val numValue = number.toLong()
        val value = floor(log10(numValue.toDouble())).toInt()
        val base = value / 3
        return if (value >= 3 && base < suffix.size) {
            DecimalFormat("#0.0").format(
                numValue / 10.0.pow((base * 3).toDouble())
            ) + suffix[base]
        } else {
            DecimalFormat("#,##0").format(numValue)
        }
    }

}
