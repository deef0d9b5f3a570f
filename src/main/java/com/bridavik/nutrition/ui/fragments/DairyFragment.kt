/*
 * Shows the diary home screen. It sends the home request with a yyyy-MM-dd date, plus the user id
 * when signed in, and onSuccess turns the reply into a child pager, per-child stats and chart, and
 * a category list. The date starts as today and can be changed through the calendar dialog. It is
 * reused whenever a screen launched with request code 404 returns RESULT_OK, so every refresh goes
 * through apiController.jsonCall with the same map shape. A PurchaseHelper checks subscriptions
 * once its service connects, and the purchase history either runs setData's one-year expiry check
 * or opens the premium sheet.
 */
package com.bridavik.nutrition.ui.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.HomeBean
import com.bridavik.nutrition.models.UserBean
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.ui.activities.ActivityChildDetail
import com.bridavik.nutrition.ui.activities.ActivityPlans
import com.bridavik.nutrition.ui.activities.ActivityProfile
import com.bridavik.nutrition.ui.activities.AddChildActivity
import com.bridavik.nutrition.ui.activities.FoodsActivity
import com.bridavik.nutrition.ui.activities.HomeActivity
import com.bridavik.nutrition.ui.activities.PolicyActivity
import com.bridavik.nutrition.ui.adapter.ChildAdapter
import com.bridavik.nutrition.ui.adapter.DairyAdapter
import com.bridavik.nutrition.utils.OneDayDecorator
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.PurchaseHelper
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils
import com.facebook.ads.NativeAd
import com.github.florent37.viewanimator.ViewAnimator
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.LargeValueFormatter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.prolificinteractive.materialcalendarview.MaterialCalendarView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.dialog_calendar.*
import kotlinx.android.synthetic.main.dialog_info.*
import kotlinx.android.synthetic.main.dialog_premium.*
import kotlinx.android.synthetic.main.fragment_dairy.*

import org.threeten.bp.LocalDate

/**
 * Serves as ApiController's ResponseListener and PurchaseHelper's listener, so network replies and
 * billing results both come back through the override methods further down.
 */
class DairyFragment : Fragment(), ResponseListener, PurchaseHelper.PurchaseHelperListener {
    lateinit var apiController: ApiController
    var dialog: BottomSheetDialog? = null
    private val TAG: String = HomeActivity::class.java.simpleName
    /**
     * Holds the same list as homebean.child_data once a non-empty reply arrives. The pager
     * callback and itemClick index into it with the pager's current position.
     */
    var childs: MutableList<HomeBean.ChildDataBean>? = null
    /**
     * Always kept in yyyy-MM-dd form, the form the home request expects. The calendar dialog
     * changes it, and the 404 result handler reuses it so a refresh shows the same day.
     */
    var selectedDate = ""
    private var nativeAd: NativeAd? = null
    private var selectedSkuDetails: SkuDetails? = null
    private var skuDetailsList: List<SkuDetails>? = null
    private var skudemolist: List<String>? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates through a cloned inflater bound to the NoActionBar theme, so the layout gets
        // that theme's attributes whatever the hosting activity's theme is.
        val contextThemeWrapper: Context =
            ContextThemeWrapper(activity, R.style.AppTheme_NoActionBar)
        return inflater.cloneInContext(contextThemeWrapper).inflate(R.layout.fragment_dairy, container, false)
    }
    private var purchaseHelper : PurchaseHelper?=null
    var homebean: HomeBean? = null
    var listHome = ArrayList<HomeBean.CategoriesBean?>()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireContext().setTheme(R.style.AppTheme_NoActionBar)
        super.onViewCreated(view, savedInstanceState)
        val list: List<TextView> = listOf(
            tvTitles,
            tvText,
            tvTracker,
            tvDateCurrent,
            tvProteins,
            tvCarb,
            tvFats,
            tvSugar,
            tvFiber,
            tvCalcium,
            tvIron,
            tvPhysicalActivity,
            tvTime,
            tvMinutes,
            igTvFluid,
            tvFluidIntakePercentage,
            tvAddChild,
            tvPremium,
            tvDetails
        )

        // The boolean and second colour of RoundView match the fill colour for these two panels.
        // The add-child button gets only a fill and a larger radius.
        linearPhysical.background = RoundView(
            Color.parseColor("#EED8FF"),
            Utils.getRadius(40f),
            true,Color.parseColor("#EED8FF")
        )
        llAddChildBottom.background = RoundView(
            Color.parseColor("#89D52C"),
            Utils.getRadius(100f)
        )
        linearLayouts.background = RoundView(
            Color.parseColor("#D9F3FF"),
            Utils.getRadius(40f),true,Color.parseColor("#D9F3FF")
        )
        // A new ApiController is made on every view creation with this fragment as listener;
        // onDestroyView unsubscribes it.
        apiController = ApiController(requireActivity(), this)

        ivInfo.setOnClickListener{
            dialogInfo()
        }
        purchaseHelper = PurchaseHelper(requireContext(), this)
        ivInfo.visibility = View.VISIBLE

        // For guests the map carries only the date, so the home call is still made without a user
        // id.
        val data = HashMap<String, String>()
        if (PrefManager.getBoolean(AppConstant.SESSION)) {
            val userInfo: UserBean.ResultBean = Utils.getUserInfo()
            data.put("user_id", userInfo.id)
            tvTitles.text = "Hello, " + Utils.getUserInfo().name.capitalize()
            if (!Utils.getUserInfo().image.startsWith("https://")) {
                Utils.loadImage(
                    getActivity(),
                    AppConstant.IMAGEBASEURL + Utils.getUserInfo().image,
                    ivProfile
                )
            } else {
                Utils.loadImage(getActivity(), Utils.getUserInfo().image, ivProfile)
            }

        } else {
            tvTitles.text = "Hello, Guest"
        }
        selectedDate = Utils.getDate("yyyy-MM-dd")
        data.put("date", selectedDate)
        // Sends the first home request; its reply arrives in onSuccess under the APIHOME tag.
        apiController.jsonCall(AppConstant.APIHOME, data)
        val date = Utils.getDate("EEEE, dd MMMM")
        val text: String = "<b>Today,</b> $date"
        Utils.loadHtml(tvDateCurrent, text)

        btnAddChild.setOnClickListener {
            if (PrefManager.getBoolean(AppConstant.SESSION)){
                var intent = Intent(getActivity(), AddChildActivity::class.java)
                intent.putExtra("type", "add")
                startActivityForResult(intent, 404)
            }else{
                (activity as HomeActivity).loginDialog()
            }
        }
        // Every child of llMarquee must be a TextView or the cast throws. Setting isSelected is
        // what lets a marquee-ellipsized TextView scroll.
        for (i in 0 until llMarquee.childCount) {
            val textView = llMarquee.getChildAt(i) as TextView
            textView.isSelected = true
        }


        plans.setOnClickListener {

            if (PrefManager.getBoolean(AppConstant.SESSION)){
                var intent = Intent(getActivity(), ActivityPlans::class.java)
                startActivityForResult(intent, 404)
            }else{
                (activity as HomeActivity).loginDialog()
            }
        }
        ViewAnimator
            .animate(ivCup)
            .alpha(0f, 1f)
            .duration(1000)
            .start()

        ivUser.setOnClickListener {
            if (PrefManager.getBoolean(AppConstant.SESSION)) {
                Utils.routeToActivity(Intent(getActivity(), ActivityProfile::class.java),getActivity())
            } else {
                (activity as HomeActivity).loginDialog()
            }
        }
        llAddChildBottom.setOnClickListener {
            if (PrefManager.getBoolean(AppConstant.SESSION)){
                var intent = Intent(getActivity(), AddChildActivity::class.java)
                intent.putExtra("type", "add")
                startActivityForResult(intent, 404)
            }else{
                (activity as HomeActivity).loginDialog()
            }
        }
        tvTitles.setOnClickListener {
            if (PrefManager.getBoolean(AppConstant.SESSION)) {
                Utils.routeToActivity(Intent(getActivity(), ActivityProfile::class.java),getActivity())
            } else {
                (activity as HomeActivity).loginDialog()
            }
        }
        tvDateCurrent.setOnClickListener {
            dateDialog()
        }

        // Runs last so each listed TextView is resized to the sp value Utils.getSize works out for
        // it, overriding the layout size.
        for (i in list.indices) {
            list[i]
                .setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    Utils.getSize(list[i], getActivity())
                )
        }

    }

    /**
     * position indexes listHome directly, null gap entries included, so it has to be the adapter
     * position of a category row. The chosen child is the one currently shown in VPager; with no
     * children the noChild flag is sent instead.
     */
    fun itemClick(position: Int) {
        val intent = Intent(getActivity(), FoodsActivity::class.java)
        var bean: HomeBean.CategoriesBean? = listHome.get(position)
        intent.putExtra("title", bean!!.name)

        if (!childs.isNullOrEmpty()){
            intent.putExtra("child_id", childs!![VPager.currentItem].id)
        }else{
            intent.putExtra("noChild", true)
        }
        startActivityForResult(intent, 404)

    }

    private fun dialogInfo() {
        val inflater = layoutInflater
        val view: View = inflater.inflate(R.layout.dialog_info, null)
        dialog = BottomSheetDialog(requireActivity(), R.style.AppBottomSheetDialogTheme)
        dialog!!.setContentView(view)
        dialog!!.ivcancel.setOnClickListener { dialog!!.dismiss() }

        dialog!!.html.makeTextLink("articles", underlined = false, color = Color.RED) {
            var intent = Intent(getActivity(), HomeActivity::class.java)
            intent.putExtra("articles", "articles")
            Utils.routeToActivity(intent,getActivity())
            dialog!!.dismiss()
        }
        dialog!!.html.makeTextLink("Terms and conditions", underlined = false, color = Color.RED) {
            var intent = Intent(getActivity(), PolicyActivity::class.java)
            intent.putExtra("T&C", true)
            Utils.routeToActivity(intent,getActivity())
            dialog!!.dismiss()
        }
        dialog!!.html.makeTextLink("privacy policy", underlined = false, color = Color.RED) {
            var intent = Intent(getActivity(), PolicyActivity::class.java)
            intent.putExtra("Privacy Policy", true)
            Utils.routeToActivity(intent,getActivity())
            dialog!!.dismiss()
        }
        dialog!!.show()
    }

    /**
     * Only for signed-in users. It reads the stored purchase time, treats the subscription as
     * lasting 365 days from that day, and clears the purchased flag once no days remain.
     */
    fun setData() {
        if (PrefManager.getBoolean(AppConstant.SESSION)){
            var purchaseTime = PrefManager.getString("purchaseTime")
            // purchaseTime must hold a numeric millisecond string, as written by
            // onPurchasehistoryResponse, or toLong throws.
            val date = getDate(purchaseTime.toLong(), "dd/MM/yyyy")
            var currentDate = Utils.getDate("dd/MM/yyyy")
            // currentDate is today, so getCountOfDays counts from today to the expiry. For a
            // purchase made 400 days ago the expiry lies 35 days in the past and count is -35.
            var count = getCountOfDays(currentDate, addDay(date, 365))
            tvPremium.setText("Re-Upgrade to Premium")
            Log.e("gnkfnk",""+count)
            // Zero counts as expired too, so the flag is cleared on the expiry day itself.
            if (count <= 0){
                PrefManager.putBoolean("purchased", false )
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All screens started from here use request code 404, so any of them that returns
        // RESULT_OK triggers a reload for the date currently shown.
        if (requestCode == 404 && resultCode == Activity.RESULT_OK){
            val data = HashMap<String, String>()
            val userInfo: UserBean.ResultBean = Utils.getUserInfo()
            data.put("user_id", userInfo.id)
            data.put("date", selectedDate)
            apiController.jsonCall(AppConstant.APIHOME, data)
        }
    }

    /**
     * Reveals the per-child sections and fills them from the first child. Later page swipes refill
     * them from childs at the new position.
     */
    private fun setupViewPager(homebean: HomeBean) {
        VPager.visibility = View.VISIBLE
        llDayTracker.visibility = View.VISIBLE
        llCharts.visibility = View.VISIBLE
        llActivity.visibility = View.VISIBLE
        // childs is assigned before the callback is registered, so onPageSelected reads the list
        // from this reply.
        childs = homebean.child_data
        VPager.adapter = ChildAdapter(requireActivity(), homebean.child_data, this)
        setChildData(homebean.child_data[0])

        VPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                setChildData(childs!![position])

            }
        })
    }

    /**
     * Parses the whole reply into HomeBean and keeps it in homebean. The layout then depends on
     * whether child_data has entries. The views are reached with safe calls.
     */
    override fun onSuccess(tag: String, response: String) {
        if (tag == AppConstant.APIHOME) {
            val bean = Gson().fromJson(response, HomeBean::class.java)
            homebean = bean

            homebean?.let {
                // An empty or missing child list hides the pager, tracker, charts and activity
                // panels and shows the add-child prompt. It also blanks the stored selected child
                // id so no old child stays selected.
                if (bean.child_data.isNullOrEmpty()){
                    VPager?.visibility = View.GONE
                    llDayTracker?.visibility = View.GONE
                    llCharts?.visibility = View.GONE
                    llActivity?.visibility = View.GONE
                    llAddChild?.visibility = View.VISIBLE
                    PrefManager.putString(AppConstant.selectedChildId, "")
                    childs?.clear()
                }else{
                    llAddChild?.visibility = View.GONE
                    setupViewPager(bean)
                }
                rvDiary?.layoutManager = LinearLayoutManager(getActivity())
                listHome = ArrayList()
                // every fourth slot is left empty for the adapter
                for (i in 0 until bean.categories.size){
                    // A null goes in before each index that is a multiple of three, except zero.
                    // Seven categories become c0,c1,c2,null,c3,c4,c5,null,c6, nine entries in all.
                    if (i > 0 && i % 3 == 0){
                        listHome.add(null)
                    }
                    listHome.add(bean.categories[i])
                }
                // A fresh adapter is built on every reply, with this fragment passed along so row
                // taps can reach itemClick.
                rvDiary?.adapter = DairyAdapter(requireActivity(), listHome, this)
            }

        }
    }

    override fun onFailure(tag: String, msg: String) {

        Utils.showToast(getActivity(), msg, AppConstant.ERROR)
    }

    override fun onError(tag: String, msg: String) {
        Utils.showToast(getActivity(), msg, AppConstant.ERROR)
    }

    override fun onNoConnection(tag: String, msg: String) {
        Utils.noInternetConnection(getActivity())
    }

    private fun setChildData(data: HomeBean.ChildDataBean) {
        tvTime.text = data.physical_activity_minutes
        tvFluidIntakePercentage.text = data.intake_fluid.toString() + "%"
        // The ring's maximum is fixed at 100, so the minutes value is drawn against a scale of
        // 100.
        circularProgress.setProgress(
            data.physical_activity_minutes.toDouble(),
            100.0
        );
        setupChart(data)
        // Stores the id of the child now on screen in PrefManager so other screens can read which
        // child is selected.
        PrefManager.putString(AppConstant.selectedChildId, data.id)
    }

    /**
     * Draws seven grouped bar pairs, one per nutrient in the order protein, carb, fat, sugar,
     * fiber, calcium, iron. Each pair is the intake percentage and a fixed 100 bar, on a left axis
     * that starts at zero and shows no labels.
     */
    private fun setupChart(data: HomeBean.ChildDataBean) {
        chart.description.isEnabled = false
        chart.setDoubleTapToZoomEnabled(false)
        chart.setPinchZoom(false)
        chart.setDrawBarShadow(false)
        chart.setDrawGridBackground(false)
        chart.description.isEnabled = false
        val legend: Legend = chart.legend
        legend.isEnabled = false
        chart.xAxis.setDrawLabels(false)
        chart.xAxis.setDrawLabels(false)
        chart.xAxis.setDrawGridLines(false)
        chart.xAxis.setDrawAxisLine(false)

        chart.axisLeft.setDrawLabels(false)
        chart.axisLeft.setDrawAxisLine(false)


        val rightAxis: YAxis = chart.axisRight
        rightAxis.isEnabled = false

        chart.animateXY(800, 800)

        val xAxis: XAxis = chart.xAxis
        val leftAxis: YAxis = chart.axisLeft

        xAxis.granularity = 1f
        xAxis.setCenterAxisLabels(false)

        leftAxis.setDrawGridLines(false)
        leftAxis.axisMinimum = 0f

        val intakeEntry = ArrayList<BarEntry>()
        val maxIntakeEntry = ArrayList<BarEntry>()

        // The two lists are paired by index, so they must keep the same nutrient order.
        val intakeListData =
            listOf(
                data.intake_protein,
                data.intake_carb,
                data.intake_fat,
                data.intake_sugar,
                data.intake_fiber,
                data.intake_calcium,
                data.intake_iron
            )
        val maxIntakeListData =
            listOf(
                data.rec_protein,
                data.rec_carb,
                data.rec_fat,
                data.rec_sugar,
                data.rec_fiber,
                data.rec_calcium,
                data.rec_iron
            )

        // intake as a percentage of the recommended value, capped at 100
        for (i in 0 until intakeListData.size) {
            val maxIntake = maxIntakeListData.get(i).toDouble()
            // A recommended value of zero gives a zero bar, so no division by zero happens.
            if (maxIntake == 0.0) {
                intakeEntry.add(
                    BarEntry(
                        i.toFloat(), 0f
                    )
                )
            } else {
                // For example, an intake of 30 against a recommended 40 gives 75. An intake of 50
                // against 40 gives 125, which the branch below cuts to 100.
                val myIntake = 100 * (intakeListData.get(i).toDouble() / maxIntake)
                if (myIntake > 100.0) {
                    intakeEntry.add(
                        BarEntry(
                            i.toFloat(), 100f
                        )
                    )
                } else {
                    intakeEntry.add(
                        BarEntry(
                            i.toFloat(), myIntake.toFloat()
                        )
                    )
                }
            }

            // Each nutrient also gets a full 100 bar, drawn in the lighter colour, as the target
            // the intake bar is measured against.
            maxIntakeEntry.add(
                (BarEntry(
                    i.toFloat(), 100f
                ))
            )
        }

        val set1 = BarDataSet(intakeEntry, "Intake")
        set1.color = Color.parseColor("#89D52C")
        val set2 = BarDataSet(maxIntakeEntry, "Intake Max")
        set2.color = Color.parseColor("#E1F5CA")

        val barData = BarData(set1, set2)

        barData.setValueFormatter(LargeValueFormatter())
        chart.data = barData
        // The bar width has to be set before getGroupWidth, since that value goes into the group
        // width.
        chart.barData.barWidth = 0.1f

        chart.xAxis.axisMinimum = 1f
        // With two data sets the group width is 2 × (0.1 + 0.01) + 0.04 = 0.26. Seven groups then
        // span 1.82, so the axis runs from 1 to 2.82.
        chart.xAxis.axisMaximum = chart.barData.getGroupWidth(0.04f, 0.01f) * 7 + 1f

        // Groups start at x = 1, the axis minimum set above. The spacing values match those passed
        // to getGroupWidth, so the seven groups fill the axis range exactly.
        chart.groupBars(1f, 0.04f, 0.01f)

        chart.invalidate()
    }


    /**
     * Opens a calendar that starts on today and allows no later day. Confirming a day stores it as
     * selectedDate, reloads the home data for it and updates the date heading.
     */
    private fun dateDialog() {

        val dialog = Dialog(requireActivity(), R.style.DialogFragmentTheme)
        dialog.setContentView(R.layout.dialog_calendar)
        dialog.setCancelable(true)
        val root = dialog.findViewById<LinearLayout>(R.id.root)
        val btnOkay = dialog.findViewById<Button>(R.id.btnOkay)
        btnOkay.isEnabled = true
        var calenderView = dialog.findViewById<MaterialCalendarView>(R.id.calendarView)
        calenderView.setSelectedDate(LocalDate.now())

        // The maximum date of today keeps future days from being picked.
        calenderView.state().edit().setMaximumDate(LocalDate.now()).commit()
        calenderView.addDecorator(OneDayDecorator(getActivity()))

        root.background =
            RoundView(Color.WHITE, Utils.getRadius(40f))

        dialog.btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.btnOkay.setOnClickListener {
            dialog.dismiss()

            // LocalDate.toString gives ISO yyyy-MM-dd, the same form selectedDate has from
            // onViewCreated and the input pattern passed to convertDate below.
            val s = calenderView.selectedDate!!.date.toString()
            selectedDate = s
            var data = HashMap<String, String>()
            // Utils.getUserInfo is read without checking SESSION, unlike the first request in
            // onViewCreated.
            val userInfo: UserBean.ResultBean = Utils.getUserInfo()
            data.put("user_id", userInfo.id)
            data.put("date", s)
            apiController.jsonCall(AppConstant.APIHOME, data)
            tvDateCurrent.text = Utils.convertDate("EEEE, dd MMM", s, "yyyy-MM-dd")

        }
        dialog.show()
    }

    /**
     * Uses request code 404 like the other launches, so a RESULT_OK from the detail screen reloads
     * the home data.
     */
    fun gotoDetails(id: String) {
        val intent = Intent(getActivity(), ActivityChildDetail::class.java)
        intent.putExtra("child_id", id)
        startActivityForResult(intent, 404)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Goes with the ApiController made in onViewCreated; a new one is created each time the
        // view is made.
        apiController.unSubscribe()
    }


    /**
     * Makes the first place the given string appears in the TextView's text clickable and runs
     * action on tap. The string must appear in the text, and a null colour falls back to the
     * view's current text colour.
     */
    private fun TextView.makeTextLink(str: String, underlined: Boolean, @ColorInt color: Int?, action: (() -> Unit)? = null) {
        // The SpannableString is built from the current text, which already carries earlier links,
        // so calling this several times keeps all of them.
        val spannableString = SpannableString(this.text)
        val textColor = color ?: this.currentTextColor
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                action?.invoke()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = underlined
                ds.setColor(textColor)
            }
        }
        val startIndexOfLink = spannableString.indexOf(str)
        spannableString.setSpan(
            clickableSpan, startIndexOfLink, startIndexOfLink + str.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        this.text = spannableString
        // Without LinkMovementMethod the ClickableSpan receives no taps.
        this.movementMethod = LinkMovementMethod.getInstance()
        this.highlightColor = Color.TRANSPARENT // prevent TextView change background when highlight
    }

    /**
     * Builds the subscription prompt sheet. It cannot be closed by tapping outside, and its button
     * opens the plans screen for signed-in users or the login dialog for guests.
     */
    private fun dialogPremium() {

        val inflater = layoutInflater
        val view: View = inflater.inflate(R.layout.dialog_premium, null)
        // Reuses the shared dialog field, so this sheet replaces whatever dialogInfo last stored
        // there.
        dialog = BottomSheetDialog(requireActivity(), R.style.AppBottomSheetDialogTheme);
        dialog!!.setContentView(view);
        dialog!!.setCanceledOnTouchOutside(false);
        dialog!!.btnSubscribed.background = RoundView(
            resources.getColor(R.color.colorPrimary),
            Utils.getRadius(100f)
        )

        dialog!!.btnSubscribed.setOnClickListener {
            if (PrefManager.getBoolean(AppConstant.SESSION)){

                var intent = Intent(activity, ActivityPlans::class.java)
                startActivityForResult(intent, 404)
            }else{
                (activity as HomeActivity).loginDialog()
            }
        }
        dialog!!.show();
    }
    /**
     * Parses a dd/MM/yyyy date, adds the given days and formats the result back to dd/MM/yyyy
     * followed by a space. If parsing fails the Calendar keeps the current time, so the days are
     * added to now.
     */
    fun addDay(oldDate: String?, numberOfDays: Int): String {

        val sdf = SimpleDateFormat("dd/MM/yyyy")
        val c = Calendar.getInstance()
        try {
            //Setting the date to the given date
            c.time = sdf.parse(oldDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        //Number of Days to add
        c.add(Calendar.DAY_OF_YEAR, numberOfDays)
        //Date after adding the days to the given date
        val sd = SimpleDateFormat("dd/MM/yyyy ").format(Date(c.timeInMillis))
        return sd
    }
    /**
     * Returns the whole days from the later of createdDateString and today up to expireDateString.
     * The count is negative when expiry has passed.
     */
    private fun getCountOfDays(createdDateString: String?, expireDateString: String?): Int {
        val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        var createdConvertedDate: Date?=null
        var expireCovertedDate: Date?=null
        var todayWithZeroTime: Date?=null
        try {
            createdConvertedDate = dateFormat.parse(createdDateString)
            expireCovertedDate = dateFormat.parse(expireDateString)
            val todayDate = Date()
            val todayOneTime = dateFormat.format(todayDate)
            todayWithZeroTime = dateFormat.parse(todayOneTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        var cYear = 0
        var cMonth = 0
        var cDay = 0
        // When the start date lies in the future the count begins there; otherwise it begins at
        // today at midnight.
        if (createdConvertedDate!!.after(todayWithZeroTime)) {
            val cCal = Calendar.getInstance()
            cCal.time = createdConvertedDate
            cYear = cCal[Calendar.YEAR]
            cMonth = cCal[Calendar.MONTH]
            cDay = cCal[Calendar.DAY_OF_MONTH]
        } else {
            val cCal = Calendar.getInstance()
            cCal.time = todayWithZeroTime
            cYear = cCal[Calendar.YEAR]
            cMonth = cCal[Calendar.MONTH]
            cDay = cCal[Calendar.DAY_OF_MONTH]
        }
        val eCal = Calendar.getInstance()
        eCal.time = expireCovertedDate
        val eYear = eCal[Calendar.YEAR]
        val eMonth = eCal[Calendar.MONTH]
        val eDay = eCal[Calendar.DAY_OF_MONTH]
        val date1 = Calendar.getInstance()
        val date2 = Calendar.getInstance()
        // clear() zeroes the time fields, so both calendars stand at midnight of their day and the
        // difference is in whole days.
        date1.clear()
        date1[cYear, cMonth] = cDay
        date2.clear()
        date2[eYear, eMonth] = eDay
        val diff = date2.timeInMillis - date1.timeInMillis
        // The millisecond difference is divided by 86,400,000 and truncated toward zero. For
        // example, 36 days gives 36, and a past expiry of 35 days gives -35.
        return (diff.toFloat() / (1000 * 60 * 60 * 24)).toInt()
    }
    /**
     * Formats an epoch time in milliseconds with the given pattern, in the device's default time
     * zone.
     */
    fun getDate(milliSeconds: Long, dateFormat: String?): String? {
        // Create a DateFormatter object for displaying date in specified format.
        val formatter = SimpleDateFormat(dateFormat)

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = milliSeconds
        return formatter.format(calendar.time)
    }

    /**
     * Once the billing service connects, it asks for subscription purchases; the answer arrives in
     * onPurchasehistoryResponse.
     */
    override fun onServiceConnected(resultCode: Int) {
        purchaseHelper?.getPurchasedItems("subs")
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult?,
        purchases: MutableList<Purchase>?,
        billingClient: BillingClient?
    ) {

    }

    override fun onSkuQueryResponse(skuDetails: MutableList<SkuDetails>?) {

    }

    /**
     * purchasedItems must not be null. Only the first purchase is stored, and setData then checks
     * whether its year has run out.
     */
    override fun onPurchasehistoryResponse(purchasedItems: MutableList<Purchase>?) {
        if (!purchasedItems!!.isEmpty()){
            PrefManager.putBoolean("purchased", true )
            PrefManager.putString("purchasedOrder", purchasedItems[0].orderId)
            PrefManager.putString("purchaseTime", purchasedItems[0].purchaseTime.toString())
            setData()
        }else{
            PrefManager.putBoolean("purchased", false )
            // With no subscription on record, the purchased flag is cleared and the premium prompt
            // is shown.
            dialogPremium()
        }

    }


}
