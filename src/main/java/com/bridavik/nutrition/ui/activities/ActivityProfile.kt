/*
 * Shows the signed-in user's profile: name, email and picture from getUserInfo, a horizontal list
 * of children fetched from the home API for today's date, and a native ad placed in ad_frame.
 * onCreate starts the APIHOME call through apiController, and the result comes back through the
 * ResponseListener callbacks. onSuccess parses the JSON into HomeBean and shows or hides
 * rvProfile. apiController is created in onCreate and unsubscribed in onDestroy. The edit screen
 * is opened with request code 250, and a successful result reloads the user data.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.HomeBean
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.AppConstant.Companion.APIHOME
import com.bridavik.nutrition.network.AppConstant.Companion.ERROR
import com.bridavik.nutrition.network.AppConstant.Companion.IMAGEBASEURL
import com.bridavik.nutrition.network.AppConstant.Companion.SUCCESS
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.ui.adapter.AdapterProfileChild
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils.changeColor
import com.bridavik.nutrition.utils.Utils.getDate
import com.bridavik.nutrition.utils.Utils.getRadius
import com.bridavik.nutrition.utils.Utils.getSize
import com.bridavik.nutrition.utils.Utils.getUserInfo
import com.bridavik.nutrition.utils.Utils.loadImage
import com.bridavik.nutrition.utils.Utils.noInternetConnection
import com.bridavik.nutrition.utils.Utils.routeToActivity
import com.bridavik.nutrition.utils.Utils.showToast
import com.bumptech.glide.Glide
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_profile.*

class ActivityProfile: BaseActivity(), ResponseListener {

    // Keeps this activity typed as Activity for the helper calls that take an Activity.
    private val activity: Activity = this

    // Assigned in onCreate before the first request; onDestroy reads it to unsubscribe.
    lateinit var apiController: ApiController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeColor(activity, "#BFF57D", true)

        // These text views get their size from getSize in the loop at the end of onCreate.
        val tvList = arrayOf(
            tvNameProfile, etEmail, tvPremium, tvDetails, tvQuiz, tvProfileThankYou, tvSetting
        ).toList()


        apiController = ApiController(activity, this)
        // The request sends the user's id and the current date formatted as four-digit year, month
        // and day joined by dashes.
        val param = HashMap<String, String>()
        param["user_id"] = getUserInfo().id
        param["date"] = getDate("yyyy-MM-dd")
        // The response arrives later through onSuccess, onFailure, onError or onNoConnection, not
        // as a return value.
        apiController.jsonCall(APIHOME, param)

        rltProfile.background = RoundView(Color.parseColor("#DAFF14"), getRadius(40.0f))

        loadAd()

        tvSetting.setOnClickListener {
            routeToActivity(Intent(activity, ActivitySetting::class.java), activity)
        }

        iv_EdtProfile.setOnClickListener {
            val intent = Intent(activity, ActivityEditProfile::class.java)
            // Request code 250 is the value onActivityResult checks before it refreshes the user
            // data.
            startActivityForResult(intent, 250 )
        }

        rltProfile.setOnClickListener {
            val intent = Intent(activity, ActivityPlans::class.java)
            startActivity(intent)
        }

        tvProfileThankYou.setOnClickListener {
            showToast(activity, "Coming soon...", SUCCESS)
        }

        tvQuiz.setOnClickListener {
            showToast(activity, "Coming soon...", SUCCESS)
        }

        // The avatar scales from 0 up to 1.2 and back to 1 over 1000 ms, and only then do the
        // name, email and edit icon fade in over 800 ms.
        ViewAnimator
            .animate(cvProfile)
            .scale(0f, 1.2f, 1f)
            .duration(1000)

            .thenAnimate(
                tvNameProfile, etEmail, iv_EdtProfile
            )
            .alpha(0f, 1f)
            .duration(800)
            .start()

        setUserData()

        // Each listed view's size is applied in sp units, so it follows the user's font scale.
        for (pos in 0 until tvList.size) {
            tvList[pos].setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                getSize(tvList[pos], activity)
            )
        }
    }

    override fun getLayoutView(): View {
        return LayoutInflater.from(this).inflate(R.layout.activity_profile, null)
    }

    private fun setUserData() {
        tvNameProfile.text = getUserInfo().name
        etEmail.text = getUserInfo().email

        if (!getUserInfo().image.startsWith("https://"))
            loadImage(activity, IMAGEBASEURL + getUserInfo().image, cvProfile)
        else loadImage(activity, getUserInfo().image, cvProfile)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled edit, or any other request code, leaves the shown data as it was.
        if (requestCode == 250 && resultCode == RESULT_OK) {
            setUserData()
        }
    }

    override fun onSuccess(tag: String, response: String) {
        val homeBean = Gson().fromJson(response, HomeBean::class.java)

        // A null or empty child list hides rvProfile rather than showing an empty strip.
        if (!homeBean.child_data.isNullOrEmpty()) {
            rvProfile.visibility = View.VISIBLE
            rvProfile.layoutManager =
                LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            rvProfile.adapter = AdapterProfileChild(this, homeBean.child_data)
        }else rvProfile.visibility = View.GONE
    }

    override fun onFailure(tag: String, msg: String) {
        showToast(this, msg, ERROR)
    }

    override fun onError(tag: String, msg: String) {
        showToast(this, msg, ERROR)
    }

    override fun onNoConnection(tag: String, msg: String) {
        // The message is ignored here and the shared no-connection handler is shown instead.
        noInternetConnection(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing stops the pending call from reaching a destroyed screen.
        apiController.unSubscribe()
    }


    override fun onRestart() {
        super.onRestart()
        // Finishing and restarting with the same intent rebuilds the whole screen each time the
        // user returns, which runs the API call and the ad load again.
        finish()
        startActivity(intent)
    }



    // Builds a native ad loader for AppConstant.adUnitId, and each loaded ad is bound into a fresh
    // ads_child_details view.
    fun loadAd(){

        MobileAds.setRequestConfiguration(RequestConfiguration.Builder().build())

        val options: NativeAdOptions = NativeAdOptions.Builder()
            .build()


        val builder = AdLoader.Builder(this, AppConstant.adUnitId)
        builder.forUnifiedNativeAd { ad: UnifiedNativeAd ->
            val adView = layoutInflater.inflate(
                R.layout.ads_child_details,
                null
            ) as UnifiedNativeAdView
            val adsLayout = adView.findViewById<ConstraintLayout>(R.id.clAdd)
            adsLayout.background = ContextCompat.getDrawable(this, R.drawable.add_background)
            adView.findViewById<TextView>(R.id.ad_headline_Common).setText(ad.headline)
            adView.headlineView =
                adView.findViewById(R.id.ad_headline_Common)
            // Glide shows the ads placeholder drawable until the ad's icon has loaded into the
            // icon view.
            Glide.with(this)
                .load(ad.icon)
                .placeholder(R.drawable.ads)
                .into(adView.findViewById<View>(R.id.ad_app_icon_Common) as ImageView)
            adView.iconView = adView.findViewById<View>(R.id.ad_app_icon_Common)


            // Closing releases both the ad and its view and takes the view out of the frame.
            adView.findViewById<ImageView>(R.id.ivClosee).setOnClickListener {
                ad.destroy()
                adView.destroy()
                ad_frame.removeAllViews()
            }

            adView.setNativeAd(ad)
            // Clearing the frame first means a later ad replaces the earlier one instead of
            // stacking under it.
            ad_frame.removeAllViews()
            ad_frame.addView(adView)


        }


        val adLoader = builder.withAdListener(object : AdListener() {

            override fun onAdFailedToLoad(errorCode: Int) {
                // A failed load is only logged, so ad_frame keeps whatever it held before.
                Log.e("gkjgnkjf",errorCode.toString())
            }
        })
            .withNativeAdOptions(options)
            .build()

        adLoader.loadAd(AdRequest.Builder().build())


    }



}
