/*
 * Shows the premium subscription screen: it connects to Play Billing through PurchaseHelper, lists
 * subscription prices and starts a purchase when a plan is chosen. Once billing connects, SKU
 * details and owned subscriptions are requested together. The SKU callback fills the plan list,
 * and the purchase callback records the first owned subscription in PrefManager. The plan card
 * reads those stored values and treats a subscription as lasting 365 days from its purchase time.
 * A completed purchase returns RESULT_OK and closes the screen, while ApiController failures show
 * as toasts.
 */
package com.bridavik.nutrition.ui.activities

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.PlansBean
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.ui.adapter.AdapterPlans
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.PurchaseHelper
import com.bridavik.nutrition.utils.Utils
import com.google.gson.Gson

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ActivityPlans : BaseActivity(), ResponseListener,
    PurchaseHelper.PurchaseHelperListener {
    lateinit var apiController: ApiController
    /**
     * Nullable until onCreate; the billing callbacks and subscribePlan dereference it with !!.
     */
    private var purchaseHelper: PurchaseHelper? = null
    /**
     * Assigned only in onSkuQueryResponse, so subscribePlan checks isInitialized before searching
     * it.
     */
    private lateinit var skuDetailsList: List<SkuDetails>
    private lateinit var selectedSkuDetails: SkuDetails
    private lateinit var skudemolist: MutableList<String>
    /**
     * Price and Productid are parallel lists: entry i of each comes from the same SkuDetails and
     * is handed together to AdapterPlans.
     */
    var Price: MutableList<String> = ArrayList()
    var Title: MutableList<String> = ArrayList()
    var Productid: MutableList<String> = ArrayList()
    override fun getLayoutView(): View =
        LayoutInflater.from(this).inflate(R.layout.activity_plans, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme_NoActionBar)
        Utils.changeColor(this, "#FFFFFF", true)
        findViewById<TextView>(R.id.tvTitle).setText("Upgrade to Premium")
        apiController = ApiController(this, this)
        purchaseHelper = PurchaseHelper(this, this)
        findViewById<ImageView>(R.id.ivBack).setVisibility(View.GONE)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }

        // Holds the single subscription SKU id that onServiceConnected queries.
        skudemolist = ArrayList()
        skudemolist.add("minimealtimessubsribtion")
    }

    override fun onSuccess(tag: String, response: String) {
        val bean = Gson().fromJson(response, PlansBean::class.java)
    }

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
        // Both connections are released here, so no callback work continues after the activity is
        // gone.
        apiController.unSubscribe()
        purchaseHelper?.endConnection()
    }

    // Whole days from the later of the start date and today until the expiry date.
    private fun getCountOfDays(createdDateString: String, expireDateString: String): Int {

        // Parsing with only day, month and year yields midnight dates. Today is formatted and
        // reparsed so it compares with them at day precision.
        val dateFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

        var createdConvertedDate: Date? = null
        var expireCovertedDate: Date? = null
        var todayCovertedDate: Date? = null

        try {
            createdConvertedDate = dateFormat.parse(createdDateString)
            expireCovertedDate = dateFormat.parse(expireDateString)

            val todayDate: String = dateFormat.format(Date())
            todayCovertedDate = dateFormat.parse(todayDate)

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val cCal: Calendar
        // If any parse failed, the dates stay null and the !! throws NullPointerException.
        cCal = if (createdConvertedDate!!.after(todayCovertedDate)) {
            val cCal = Calendar.getInstance()
            cCal.setTime(createdConvertedDate)
            cCal
        } else {
            val cCal = Calendar.getInstance()
            cCal.setTime(todayCovertedDate)
            cCal
        }
        val eCal = Calendar.getInstance()
        eCal.setTime(expireCovertedDate)

        val date1 = Calendar.getInstance()
        val date2 = Calendar.getInstance()

        // clear() removes time fields and the Calendar's current time, so both values are midnight
        // and their difference counts whole calendar days. For example, an expiry five days after
        // today gives 5 × 86,400,000 ms, which is 5.
        date1.clear()
        date1[cCal[Calendar.YEAR], cCal[Calendar.MONTH]] = cCal[Calendar.DATE]
        date2.clear()
        date2[eCal[Calendar.YEAR], eCal[Calendar.MONTH]] = eCal[Calendar.DATE]

        val diff: Long = date2.getTimeInMillis() - date1.getTimeInMillis()

        return (diff.toFloat() / (24 * 60 * 60 * 1000)).toInt()
    }

    /**
     * Both requests are issued together, and their results arrive separately in onSkuQueryResponse
     * and onPurchasehistoryResponse.
     */
    override fun onServiceConnected(resultCode: Int) {
        purchaseHelper!!.getSkuDetails(skudemolist, BillingClient.SkuType.SUBS)
        purchaseHelper?.getPurchasedItems(BillingClient.SkuType.SUBS)

    }

    override fun onSkuQueryResponse(skuDetails: List<SkuDetails>?) {
        // A null list throws here, before the plan list is built.
        skuDetailsList = skuDetails!!
        Log.e("jcbvcjb", skuDetails.toString())
        for (i in skuDetails.indices) {
            Price.addAll(listOf(skuDetails[i].getPrice()))
            Productid.addAll(listOf(skuDetails[i].getSku()))
        }
        findViewById<RecyclerView>(R.id.rvPlans).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvPlans).adapter = AdapterPlans(this, Price, Productid)

        // Reads the flag and time that onPurchasehistoryResponse stores, so the card reflects
        // whatever was last saved.
        if (PrefManager.getBoolean("purchased")) {
            findViewById<ConstraintLayout>(R.id.clPlanOne).setVisibility(View.VISIBLE)
            val time: String = PrefManager.getString("purchaseTime")
            // The purchase time in milliseconds becomes a dd/MM/yyyy date, and addDay pushes it
            // 365 days ahead. If the purchase was 300 days ago, getCountOfDays returns 65.
            val purchasedDate = getDate(time.toLong(), "dd/MM/yyyy")
            val todaysDate = Utils.getDate("dd/MM/yyyy")
            var toalDays =
                getCountOfDays(todaysDate, (addDay(purchasedDate, 365)).toString())
            // A positive count shows the remaining days. Zero or a negative count, meaning the
            // expiry is today or already past, hides the description.
            if (toalDays > 0) {
                findViewById<TextView>(R.id.tvRemainingPlanDays).setText("" + toalDays)
                findViewById<TextView>(R.id.tvPlanDescription).setText(
                    "You're currently on this plan. After "
                            + toalDays
                            + " days you will need to choose a paid subscription plan to continue using the Mini Mealtimes app."
                )
            } else if (toalDays == 0) {
                findViewById<TextView>(R.id.tvPlanDescription).setText("Your plan has expired.")
                findViewById<TextView>(R.id.tvPlanDescription).setVisibility(View.GONE)
            } else {
                findViewById<TextView>(R.id.tvPlanDescription).setText("Your plan has expired.")
                findViewById<TextView>(R.id.tvPlanDescription).setVisibility(View.GONE)
            }
        } else {
            findViewById<ConstraintLayout>(R.id.clPlanOne).setVisibility(View.GONE)
        }
    }

    override fun onPurchasehistoryResponse(purchasedItems: List<Purchase>?) {
        // An empty list leaves earlier stored values in place, and a null list throws. Only the
        // first purchase is recorded.
        if (!purchasedItems!!.isEmpty()) {
            PrefManager.putBoolean("purchased", true)
            PrefManager.putString("purchasedOrder", purchasedItems[0].getOrderId())
            PrefManager.putString("purchaseTime", purchasedItems[0].getPurchaseTime().toString())
            Log.e("kjghfkdg", "purchases: " + purchasedItems.size)

        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult?,
        purchases: List<Purchase>?,
        billingClient: BillingClient?
    ) {
        // Pending or unspecified purchases do not count. Only a result of OK with at least one
        // PURCHASED item closes the screen.
        if (billingResult?.getResponseCode() == BillingClient.BillingResponseCode.OK
            && purchases != null
            && purchases.any { it.getPurchaseState() == Purchase.PurchaseState.PURCHASED }
        ) {

            Utils.showToast(
                this,
                "Congratulations. plan purchased successfully",
                AppConstant.SUCCESS
            )
            setResult(RESULT_OK)
            finish()

        }
    }

    /**
     * The chosen position is saved before the lookup, even if no SKU matches. The flow launches
     * only once selectedSkuDetails has been set.
     */
    fun subscribePlan(id: String, position: Int) {
        PrefManager.putString("subscriptionPosition", position.toString())
        if (this::skuDetailsList.isInitialized) {
            for (skuDetails in skuDetailsList) {
                if (id == skuDetails.getSku()) {
                    selectedSkuDetails = skuDetails
                    break
                }
            }
        }
        if (this::selectedSkuDetails.isInitialized) {
            purchaseHelper!!.launchBillingFLow(BillingClient.SkuType.SUBS, selectedSkuDetails)
        }
    }

    /**
     * Formats the milliseconds with the default locale and time zone, so the day can differ
     * between devices.
     */
    fun getDate(milliSeconds: Long, dateFormat: String?): String {
        // Create a DateFormatter object for displaying date in specified format.
        val formatter = SimpleDateFormat(dateFormat)

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTimeInMillis(milliSeconds)
        return formatter.format(calendar.getTime())
    }

    fun addDay(oldDate: String?, numberOfDays: Int): String? {
        var myDate: String? = null
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        var c = Calendar.getInstance()
        try {
            c.setTime(sdf.parse(oldDate))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        c.add(Calendar.DAY_OF_YEAR, numberOfDays)
        // The output pattern ends with a space. getCountOfDays still parses it, because
        // DateFormat.parse(String) reads from the start and ignores trailing text.
        val sdf1 = SimpleDateFormat("dd/MM/yyyy ")
        myDate = sdf1.format(Date(c.getTimeInMillis()))
        return myDate
    }
}
