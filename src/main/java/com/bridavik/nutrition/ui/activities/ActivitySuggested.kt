/*
 * Requests a nutrient breakdown for a child and shows it as a seven-row list and a pie chart, in
 * one of two modes: actual intake or recommended values. onCreate sets the starting mode and
 * period from intent extras, sends the first request, and attaches three radio-group listeners,
 * each of which calls getSuggested with a meal type and a period. Each reply reaches onSuccess,
 * which stores it in bean and passes it to prepareBean; prepareBean fills the list and then calls
 * setUpPieChartData. Switching mode redraws from the stored bean without a new request. The screen
 * also loads one native ad into ad_frame and offers an info bottom sheet whose text contains three
 * tappable links.
 */
package com.bridavik.nutrition.ui.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.IntakeBean
import com.bridavik.nutrition.models.SuggestedBean
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.ui.adapter.AdapterIntake
import com.bridavik.nutrition.utils.PieDummyChart
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.Utils
import com.bumptech.glide.Glide
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_suggested.*

import java.math.RoundingMode
import java.text.DecimalFormat

class ActivitySuggested : BaseActivity(), ResponseListener {
    /**
     * Built in onCreate with this activity passed for both arguments. Because the activity
     * implements ResponseListener, replies come back through the four callbacks below.
     */
    lateinit var apiController: ApiController
    /**
     * Holds the last parsed reply. It is null until the first onSuccess, so the mode toggle
     * redraws nothing before data has arrived.
     */
    var bean: SuggestedBean? = null
    /**
     * Holds the info sheet. Each call to dialogInfo replaces it.
     */
    var dialog: BottomSheetDialog? = null
    override fun getLayoutView(): View = LayoutInflater.from(this).inflate(R.layout.activity_suggested, null)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeColor(this, "#FFFFFF", true)
        setTheme(R.style.AppTheme_NoActionBar)
        apiController = ApiController(this, this)
        tvTitle.text = "Suggested"
        ivBack.setOnClickListener { finish() }
        ivInfo.visibility = View.VISIBLE
        ivInfo.setOnClickListener { dialogInfo() }
        loadAd()
        // Stays "" when there is no "suggested" extra or when the "filter" extra matches none of
        // the three values. getSuggested then sends "daily" in its place.
        var filter = ""
        // With a "suggested" extra, the screen opens in recommended mode and the period follows
        // "filter", where "today" maps to "daily". Without it, the screen opens in actual-intake
        // mode with Daily checked.
        if (intent.hasExtra("suggested")) {
            rbSuggestIntake.isChecked = true
            tvIntakeValueTitle.text = getString(R.string.Recommended_Intake_Values)
            if (intent.getStringExtra("filter") == "today") {
                filter = "daily"
                rbDaily.isChecked = true
            } else if (intent.getStringExtra("filter") == "weekly") {
                filter = "weekly"
                rbWeekly.isChecked = true
            } else if (intent.getStringExtra("filter") == "monthly") {
                filter = "monthly"
                rbMonthly.isChecked = true
            }
        } else {
            rbNameIntake.isChecked = true
            rbDaily.isChecked = true
        }
        // The first request has no meal type. The checks set above fire no listener, because the
        // listeners are attached only after this point.
        getSuggested("", filter)
        // Changing the meal keeps the currently checked period. For example, with Weekly checked,
        // tapping Lunch calls getSuggested("Lunch", "weekly"). If no period is checked, type stays
        // "", and getSuggested turns that into "daily".
        grpType.setOnCheckedChangeListener { radioGroup, checkedId ->
            var type = ""
            if (rbDaily.isChecked) {
                type = "daily"
            } else if (rbWeekly.isChecked) {
                type = "weekly"
            } else if (rbMonthly.isChecked) {
                type = "monthly"
            }

            // A checkedId that matches none of the five meal buttons sends no request.
            when (checkedId) {
                R.id.rbSnacks -> {
                    getSuggested("Snacks", type)
                }
                R.id.rbBreakFast -> {
                    getSuggested("Breakfast", type)
                }
                R.id.rbLunch -> {
                    getSuggested("Lunch", type)
                }
                R.id.rbDesert -> {
                    getSuggested("Desert", type)
                }
                R.id.rbDinner -> {
                    getSuggested("Dinner", type)
                }
            }
        }
        // Changes only the display mode and the title, then re-renders the stored bean.
        // prepareBean and setUpPieChartData read rbNameIntake.isChecked, so the list and the chart
        // both follow the new choice.
        grpFoodType.setOnCheckedChangeListener { radioGroup, checkedId ->
            when (checkedId) {
                R.id.rbNameIntake -> {
                    tvIntakeValueTitle.text = getString(R.string.actaulvalue)
                    bean?.let {
                        prepareBean(it)
                    }
                }
                R.id.rbSuggestIntake -> {
                    tvIntakeValueTitle.text = getString(R.string.Recommended_Intake_Values)
                    bean?.let {
                        prepareBean(it)
                    }
                }
            }
        }

        // Mirrors the meal listener: changing the period keeps whichever meal is checked. With no
        // meal checked, type is "" and the request carries no meal filter.
        grpFilters.setOnCheckedChangeListener { group, checkedId ->
            var type =
                if (rbBreakFast.isChecked) "Breakfast"
                else if (rbLunch.isChecked) "Lunch"
                else if (rbDesert.isChecked) "Desert"
                else if (rbDinner.isChecked) "Dinner"
                else if (rbSnacks.isChecked) "Snacks"
                else ""
            when (checkedId) {
                R.id.rbDaily -> {
                    getSuggested(type, "daily")
                }
                R.id.rbWeekly -> {
                    getSuggested(type, "weekly")
                }
                R.id.rbMonthly -> {
                    getSuggested(type, "monthly")
                }
            }
        }
        llArtical.setOnClickListener {
            startActivity(
                Intent(this, HomeActivity::class.java)
                    .putExtra("isArtical", true)
            )
            // finishAffinity also finishes the activities below this one in the task, so
            // HomeActivity is left on its own.
            finishAffinity()
        }
    }

    /**
     * period is the period filter; the date comes from the "date" intent extra.
     */
    private fun getSuggested(type: String, period: String) {
        // Starts from the map Utils.getMap returns and adds four keys. child_id and date are
        // copied straight from the intent extras the screen was opened with.
        val map: MutableMap<String, String> = Utils.getMap()
        map["child_id"] = intent.getStringExtra("child_id")
        map["date"] = intent.getStringExtra("date")
        // ifBlank turns a whitespace-only meal type into "".
        map["type"] = type.ifBlank { "" }
        // A blank period becomes "daily". This is how the initial call, made with filter "",
        // requests daily data.
        map["is_date_filter"] = period.ifBlank { "daily" }
        // The reply arrives later through onSuccess. onSuccess ignores the tag, so every reply
        // overwrites bean and redraws the screen.
        apiController.jsonCall(AppConstant.APINUTRITIONSUGGESTION, map)
    }

    /**
     * Builds one row per nutrient from the first element of result only, pairing the intake value
     * with the recommended value. The row order (Carbohydrate, Fat, Protein, Fiber, Calcium,
     * Sugar, Iron) matches the chart's colors and labels.
     */
    private fun prepareBean(bean: SuggestedBean) {
        val list = ArrayList<IntakeBean>()
        list.add(
            IntakeBean(
                "Carbohydrate",
                bean.result[0].intake_carb,
                bean.result[0].rec_carb
            )
        )
        list.add(IntakeBean("Fat", bean.result[0].intake_fat, bean.result[0].rec_fat))
        list.add(
            IntakeBean(
                "Protein",
                bean.result[0].intake_protein,
                bean.result[0].rec_protein
            )
        )
        list.add(IntakeBean("Fiber", bean.result[0].intake_fiber, bean.result[0].rec_fiber))
        list.add(
            IntakeBean(
                "Calcium",
                bean.result[0].intake_calcium,
                bean.result[0].rec_calcium
            )
        )
        list.add(IntakeBean("Sugar", bean.result[0].intake_sugar, bean.result[0].rec_sugar))
        list.add(IntakeBean("Iron", bean.result[0].intake_iron, bean.result[0].rec_iron))
        // A new layout manager and adapter are created on every redraw.
        rvIntake.layoutManager = LinearLayoutManager(this)
        // The third AdapterIntake argument is 1 in actual-intake mode and 2 in recommended mode.
        if (rbNameIntake.isChecked) {
            rvIntake.adapter = AdapterIntake(this, list, 1)
        } else {
            rvIntake.adapter = AdapterIntake(this, list, 2)
        }
        setUpPieChartData(bean.result[0])
    }

    override fun onSuccess(tag: String, response: String) {
        // Gson parses the whole response into SuggestedBean. The result is kept in bean so later
        // mode toggles can redraw without a network call.
        bean = Gson().fromJson(response, SuggestedBean::class.java)
        prepareBean(bean!!)
        prepareBean(bean!!)
    }

    /**
     * bean and the views are left untouched, so whatever was shown before stays on screen.
     */
    override fun onFailure(tag: String, msg: String) {
        Utils.showToast(this, msg, AppConstant.ERROR)
    }

    /**
     * Handled the same way as onFailure: a toast, with the current data left in place.
     */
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

    /**
     * Turns each of the seven values into a percentage of their total, using the mode selected by
     * rbNameIntake. For example, carb 30 out of a total of 90 gives 33.333…, which is formatted as
     * "33.34%" for the slice and "Carbs: 33.34 %" for its label.
     */
    private fun setUpPieChartData(bean: SuggestedBean.ResultBean) {

        // The "#.##" pattern keeps at most two decimals and drops trailing zeros.
        val df = DecimalFormat("#.##")
        // CEILING rounds every percentage up. Three equal thirds therefore display as 33.34 each,
        // which adds up to 100.02.
        df.roundingMode = RoundingMode.CEILING

        var yValues1 = ArrayList<PieEntry>()
        // Indexed in step with categories in the legend loop, so both lists must keep the same
        // length and nutrient order as the entries.
        val colors = ArrayList<Int>()
        colors.add(Color.parseColor("#93648D"))
        colors.add(Color.parseColor("#4CC3D9"))
        colors.add(Color.parseColor("#7BC8A4"))
        colors.add(Color.parseColor("#FFC65D"))
        colors.add(Color.parseColor("#F16745"))
        colors.add(Color.parseColor("#404040"))
        colors.add(Color.parseColor("#41B400"))
        // These plain names survive only when total is not above zero. In that case no entries are
        // added, and the labels are replaced only when total > 0.
        val categories = ArrayList<String>()

        categories.add("Carbs")
        categories.add("Fat")
        categories.add("Protein")
        categories.add("Fiber")
        categories.add("Calcium")
        categories.add("Sugar")
        categories.add("Iron")

        // Mode 1 uses the intake_* fields; the else branch uses the rec_* fields.
        if (rbNameIntake.isChecked) {
            val total = getTotal(bean, 1)
            // This guard prevents division by zero. A zero total leaves yValues1 empty, which
            // sends the code into the empty-state branch further down.
            if (total > 0) {
                val carb = ((bean.intake_carb.toDouble() / total.toDouble()) * 100)
                yValues1.add(PieEntry(carb.toFloat(), df.format(carb) + "%"))

                val fat = ((bean.intake_fat.toDouble() / total.toDouble()) * 100)
                yValues1.add(PieEntry(fat.toFloat(), df.format(fat) + "%"))

                val protein = ((bean.intake_protein.toDouble() / total.toDouble()) * 100)
                yValues1.add(PieEntry(protein.toFloat(), df.format(protein) + "%"))

                val fiber = ((bean.intake_fiber.toDouble() / total.toDouble()) * 100)
                yValues1.add(PieEntry(fiber.toFloat(), df.format(fiber) + "%"))

                val calcium = ((bean.intake_calcium.toDouble() / total.toDouble()) * 100)
                yValues1.add(PieEntry(calcium.toFloat(), df.format(calcium) + "%"))

                val sugar = ((bean.intake_sugar.toDouble() / total.toDouble()) * 100)
                yValues1.add(PieEntry(sugar.toFloat(), df.format(sugar) + "%"))

                val iron = ((bean.intake_iron.toDouble() / total.toDouble()) * 100)
                yValues1.add(PieEntry(iron.toFloat(), df.format(iron) + "%"))

                // The labels are replaced in the same order as the entries above, now with their
                // percentages.
                categories.clear()

                categories.add("Carbs: " + df.format(carb) + " %")
                categories.add("Fat: " + df.format(fat) + " %")
                categories.add("Protein: " + df.format(protein) + " %")
                categories.add("Fiber: " + df.format(fiber) + " %")
                categories.add("Calcium: " + df.format(calcium) + " %")
                categories.add("Sugar: " + df.format(sugar) + " %")
                categories.add("Iron: " + df.format(iron) + " %")
            }
        } else {
            // Same computation as the intake branch, applied to the recommended values.
            val total = getTotal(bean, 2)
            if (total > 0) {
                val carb = ((bean.rec_carb.toDouble() / total.toDouble()) * 100)
                yValues1.add(PieEntry(carb.toFloat(), df.format(carb) + "%"))

                val fat = ((bean.rec_fat.toDouble() / total.toDouble()) * 100)
                yValues1.add(PieEntry(fat.toFloat(), df.format(fat) + "%"))

                val protein = ((bean.rec_protein.toDouble() / total.toDouble()) * 100)
                yValues1.add(PieEntry(protein.toFloat(), df.format(protein) + "%"))

                val fiber = ((bean.rec_fiber.toDouble() / total.toDouble()) * 100)
                yValues1.add(PieEntry(fiber.toFloat(), df.format(fiber) + "%"))

                val calcium = ((bean.rec_calcium.toDouble() / total.toDouble()) * 100)
                yValues1.add(PieEntry(calcium.toFloat(), df.format(calcium) + "%"))

                val sugar = ((bean.rec_sugar.toDouble() / total.toDouble()) * 100)
                yValues1.add(PieEntry(sugar.toFloat(), df.format(sugar) + "%"))

                val iron = ((bean.rec_iron.toDouble() / total.toDouble()) * 100)
                yValues1.add(PieEntry(iron.toFloat(), df.format(iron) + "%"))
                categories.clear()
                categories.add("Carbs: " + df.format(carb) + " %")
                categories.add("Fat: " + df.format(fat) + " %")
                categories.add("Protein: " + df.format(protein) + " %")
                categories.add("Fiber: " + df.format(fiber) + " %")
                categories.add("Calcium: " + df.format(calcium) + " %")
                categories.add("Sugar: " + df.format(sugar) + " %")
                categories.add("Iron: " + df.format(iron) + " %")
            }
        }
        //create the data set
        val pieDataSet = PieDataSet(yValues1, "")
        // A text size of 0 hides the values on the slices. Entry labels are turned off too, so
        // percentages appear only in the flowLayout legend.
        pieDataSet.valueTextSize = 0f
        pieDataSet.colors = colors
        //create pie data object
        pieChart.data = PieData(pieDataSet)
        pieChart.setEntryLabelTextSize(10f)
        pieChart.setEntryLabelTypeface(ResourcesCompat.getFont(this, R.font.montserratsb))
        pieChart.setDrawEntryLabels(false)
        pieChart.setCenterTextRadiusPercent(0f)
        pieChart.description.isEnabled = false
        pieChart.setTransparentCircleRadius(20f)
        pieChart.holeRadius = 50f
        // The slices animate in over 1000 ms along the Y axis.
        pieChart.animateY(1000)
        val legend = pieChart.legend
        val legendEntries: MutableList<LegendEntry> = ArrayList()

        // Creates one legend entry per category, colored by the color at the same index.
        for (i in categories.indices) {
            val entry = LegendEntry()
            entry.label = categories[i]
            entry.formColor = colors[i]
            entry.formLineWidth = 15f
            legendEntries.add(entry)
        }
        legend.orientation = Legend.LegendOrientation.VERTICAL
        // The chart's built-in legend stays disabled. The visible legend comes from
        // PieDummyChart.addFLow, which is given the same categories and colors.
        legend.isEnabled = false
        // Slices exist only when total was above zero.
        if (yValues1.isNotEmpty()) {
            tvNoReportMsgS.visibility = View.GONE
            legend.setCustom(legendEntries)
            PieDummyChart.addFLow(
                this@ActivitySuggested,
                flowLayout,
                categories, colors
            )
        } else {
            // Clears any legend left over from a previous redraw before the empty state is shown.
            flowLayout.removeAllViews()
            // With no selected child id, the message keeps its layout text. Otherwise it is
            // replaced with the add-food prompt.
            if (PrefManager.getString(AppConstant.SelectedChildId) == "") {
                tvNoReportMsgS.visibility = View.VISIBLE
                PieDummyChart(this, flowLayout, pieChart)
                PieDummyChart(this, flowLayout, pieChart)
            } else {
                PieDummyChart(this, flowLayout, pieChart)
                tvNoReportMsgS.text = getString(R.string.thisreportAddFood)
                tvNoReportMsgS.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sums the seven values for the chart percentages. type 1 sums the intake_* fields, and any
     * other value sums the rec_* fields.
     */
    private fun getTotal(bean: SuggestedBean.ResultBean, type: Int): Double {
        return if (type == 1) {
            bean.intake_carb.toDouble() +
                    bean.intake_fat.toDouble() +
                    bean.intake_protein.toDouble() +
                    bean.intake_fiber.toDouble() +
                    bean.intake_calcium.toDouble() +
                    bean.intake_sugar.toDouble() +
                    bean.intake_iron.toDouble()
        } else {
            bean.rec_carb.toDouble() +
                    bean.rec_fat.toDouble() +
                    bean.rec_protein.toDouble() +
                    bean.rec_fiber.toDouble() +
                    bean.rec_calcium.toDouble() +
                    bean.rec_sugar.toDouble() +
                    bean.rec_iron.toDouble()
        }
    }


    /**
     * Builds a fresh bottom sheet from dialog_info on every call, then turns three phrases of the
     * same "html" TextView into links.
     */
    private fun dialogInfo() {
        val view = layoutInflater.inflate(R.layout.dialog_info, null)
        dialog = BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme)
        dialog?.setContentView(view)
        dialog?.findViewById<ImageView>(R.id.ivcancel)?.setOnClickListener {
            dialog?.dismiss()
        }
        // Each makeTextLink call starts from the TextView's current text. SpannableString copies
        // spans from that text, so links added by earlier calls survive the later ones.
        dialog?.findViewById<TextView>(R.id.html)?.makeTextLink(
            "articles",
            false,
            Color.RED
        ) {
            // The action is a plain lambda with no receiver, so this here is the activity, not the
            // TextView.
            val intent = Intent(this, HomeActivity::class.java)
            intent.putExtra("articles", "articles")
            Utils.routeToActivity(intent, this@ActivitySuggested)

            dialog?.dismiss()
        }

        dialog?.findViewById<TextView>(R.id.html)?.makeTextLink(
            "Terms and conditions",
            false,
            Color.RED
        ) {
            val intent = Intent(this, PolicyActivity::class.java)
            intent.putExtra("T&C", true)
            Utils.routeToActivity(intent, this@ActivitySuggested)
            dialog?.dismiss()
        }

        dialog?.findViewById<TextView>(R.id.html)?.makeTextLink(
            "privacy policy",
            false,
            Color.RED
        ) {
            val intent = Intent(this, PolicyActivity::class.java)
            intent.putExtra("Privacy Policy", true)
            Utils.routeToActivity(intent, this@ActivitySuggested)
            dialog?.dismiss()
        }
        dialog?.show()

    }


    // Turns the first occurrence of the given text into a clickable link
    private fun TextView.makeTextLink(
        link: String,
        underlineText: Boolean,
        textColor: Int?,
        action: (() -> Unit)? = null
    ) {
        // Copies the current text so a span can be added to it.
        val spannableString = SpannableString(this.text)
        // A null textColor falls back to the TextView's own color. Every call in this class passes
        // Color.RED.
        val color = textColor ?: this.currentTextColor
        val clickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                // super applies the default link styling, and the two lines after it override the
                // underline and the color.
                super.updateDrawState(ds)
                ds.isUnderlineText = underlineText
                ds.color = color
            }

            override fun onClick(widget: View) {
                action?.invoke()
            }
        }
        // indexOf finds the first exact, case-sensitive match of link.
        val start = spannableString.indexOf(link)
        spannableString.setSpan(
            clickableSpan,
            start,
            start + link.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        this.text = spannableString
        // Without LinkMovementMethod, taps never reach the ClickableSpan.
        this.movementMethod = LinkMovementMethod.getInstance()
        // Hides the highlight that would otherwise flash over the link when it is tapped.
        this.highlightColor = Color.TRANSPARENT
    }

    fun loadAd() {
        // Applies a default configuration with no options set.
        MobileAds.setRequestConfiguration(RequestConfiguration.Builder().build())

        // A new ad view is inflated for each native ad that loads, using the unit id from
        // AppConstant.
        val adLoader = AdLoader.Builder(this, AppConstant.AdUnitId)
            .forUnifiedNativeAd { ad ->
                val adView = layoutInflater.inflate(
                    R.layout.ads_child_details, null
                ) as UnifiedNativeAdView

                val clAdd = adView.findViewById<ConstraintLayout>(R.id.clAdd)
                clAdd.background = ContextCompat.getDrawable(this, R.drawable.add_background)

                // Registers the headline view with the ad view. Asset views like this and iconView
                // must be assigned before setNativeAd is called.
                adView.headlineView =
                    adView.findViewById<TextView>(R.id.ad_headline_Common).apply {
                        text = ad.headline
                    }

                val image = adView.findViewById<ImageView>(R.id.ad_app_icon_Common)

                // Glide shows the ads drawable until the ad's icon has loaded.
                Glide.with(this)
                    .load(ad.icon)
                    .placeholder(R.drawable.ads)
                    .into(image)
                adView.iconView = image

                // The close button releases both the ad and its view, and takes the view off the frame.
                adView.findViewById<ImageView>(R.id.ivClosee).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        ad.destroy()
                        adView.destroy()
                        findViewById<FrameLayout>(R.id.ad_frame).removeAllViews()
                    }
                })

                // Binds the ad to the view only after its asset views have been registered.
                adView.setNativeAd(ad)

                val frameIns = findViewById<FrameLayout>(R.id.ad_frame)
                // Clearing the frame first means a newly loaded ad replaces the previous one
                // instead of stacking under it.
                frameIns.removeAllViews()
                frameIns.addView(adView)
            }
            .withAdListener(object : AdListener() {
                // A failed load only writes the error code to the log; the frame is left as it
                // was.
                override fun onAdFailedToLoad(loadErrorCode: Int) {
                    Log.e("gkjgnkjf", loadErrorCode.toString() + "")
                }
            })
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    // Methods in the NativeAdOptions.Builder class can be
                    // used here to specify individual options settings.
                    .build()
            )
            .build()

        // Sends one request. loadAd is called only from onCreate.
        adLoader.loadAd(AdRequest.Builder().build())
    }

}
