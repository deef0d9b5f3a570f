/*
 * Shows food rows in a RecyclerView list, with native ad slots mixed in wherever the list holds
 * null. getItemViewType decides the row kind from whether the entry is null, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder either fills a food row or calls loadAd for
 * an ad slot. Clicks on a row and on its like, dislike and allergy icons are passed to
 * FoodsActivity with the bound position. Every ad bind starts a new native ad request, and the
 * loaded ad replaces the frame's contents and its stored earlier ad.
 */
package com.bridavik.nutrition.ui.adapter

import android.app.Activity
import android.graphics.Color
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.FoodNewBean
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.ui.activities.FoodsActivity
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.makeramen.roundedimageview.RoundedImageView

/**
 * The data list is shared by reference and read by position, so whoever changes it must notify the
 * adapter before the next bind.
 */
class AdapterFood(
    val context: Activity,
    val data: ArrayList<FoodNewBean.ResultBean?>,
    val foodsActivity: FoodsActivity
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var DURATION = 500L
    /**
     * AD_TYPE and CONTENT_TYPE only need to differ; any view type other than AD_TYPE is built as a
     * food row.
     */
    var AD_TYPE = 6
    var CONTENT_TYPE = 7
    /**
     * Returns AdHolder only for AD_TYPE, otherwise ItemHolderData, so holder is never null when
     * returned.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder? = null
        if (viewType == AD_TYPE) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.fram_layout_ads, parent, false)
            holder = AdHolder(view)

        } else {

            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_food, parent, false)
            holder = ItemHolderData(view)
        }

        return holder

    }

    override fun getItemViewType(position: Int): Int {
        // Null entries are ad slots
        return if (data[position] == null) AD_TYPE else CONTENT_TYPE
    }

    /**
     * Click listeners capture the position passed at this bind, so they report that index until
     * the row is bound again.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {


        if (holder.itemViewType == CONTENT_TYPE) {

            val holderData = holder as ItemHolderData
            // A null or blank photo shows the local placeholder drawable instead of a network
            // image.
            if (data[position]!!.photo.isNullOrBlank()) {

                Utils.loadImage(
                    context,
                    context.resources.getDrawable(R.drawable.ic_placeholder),
                    holderData.image
                )
            } else {
                // A photo starting with "http" is loaded as is; any other value is a path under
                // AppConstant.IMAGEBASEURL.
                if (data[position]!!.photo.startsWith("http"))
                    Utils.loadImage(
                        context, data[position]!!.photo, holderData.image
                    )
                else Utils.loadImage(
                    context, AppConstant.IMAGEBASEURL + data[position]!!.photo, holderData.image
                )

            }


            holderData.tvName.text = data[position]!!.name
            holderData.tvSubTitle.text = data[position]!!.cat

            holderData.clDetail.setOnClickListener {

                foodsActivity.itemClicked(position)
            }



            // Only a flag equal to 1 shows the active icon; 0 or any other value shows the plain
            // one. Both branches set an image so a recycled row never keeps the previous item's
            // state.
            if (data[position]!!.is_liked == 1) {
                holderData.ivLikeImage.setImageResource(R.drawable.like_act)
            } else {
                holderData.ivLikeImage.setImageResource(R.drawable.like)
            }

            if (data[position]!!.is_unlike == 1) {
                holderData.ivDislikeImage.setImageResource(R.drawable.dislike_act)
            } else {
                holderData.ivDislikeImage.setImageResource(R.drawable.dislike)
            }
            if (data[position]!!.is_allergies == 1) {
                holderData.ivAlrImage.setImageResource(R.drawable.ic_vomit_act)
            } else {
                holderData.ivAlrImage.setImageResource(R.drawable.ic_vomit)
            }

            // These three listeners cast context to FoodsActivity, so the adapter must be created
            // with a FoodsActivity as context; each sends its action name and "search" as the
            // source.
            holderData.ivLikeImage.setOnClickListener {
                (context as FoodsActivity).foodAction(position, "like", "search")
            }

            holderData.ivDislikeImage.setOnClickListener {
                (context as FoodsActivity).foodAction(position, "dislike", "search")
            }

            holderData.ivAlrImage.setOnClickListener {
                (context as FoodsActivity).foodAction(position, "allergy", "search")
            }


            var viewTextView = arrayListOf<TextView>(
                holderData.tvName,
                holderData.tvSubTitle,
                holderData.tvDelete

            )


            // Text sizes are set in sp on every bind from Utils.getSize, so recycled rows pick up
            // the current size.
            for (i in viewTextView.indices) {
                viewTextView[i].setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, Utils.getSize(viewTextView[i], context)
                )
            }


        } else {
            val adHolder = holder as AdHolder
            // Each bind of an ad slot, including rebinds after scrolling, issues a fresh ad
            // request into this holder's frame.
            loadAd(adHolder.ad_frame)

        }


    }

    override fun getItemCount(): Int {
        // The count includes the null ad slots, since they are entries of data.
        return data.size
    }

    inner class ItemHolderData(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image = itemView.findViewById<RoundedImageView>(R.id.cvImage)
        val tvName = itemView.findViewById<TextView>(R.id.tvName)
        val tvSubTitle = itemView.findViewById<TextView>(R.id.tvSubTitle)
        val tvDelete = itemView.findViewById<TextView>(R.id.tvDelete)
        val ivDislikeImage = itemView.findViewById<ImageView>(R.id.ivDislikeImage)
        val ivAlrImage = itemView.findViewById<ImageView>(R.id.ivAlrImage)
        val ivLikeImage = itemView.findViewById<ImageView>(R.id.ivLikeImage)
        val viewForeground = itemView.findViewById<ConstraintLayout>(R.id.viewForeground)
        val clDetail = itemView.findViewById<ConstraintLayout>(R.id.clDetail)

    }

    private var on_attach = true

   /**
    * Holds only the frame that loadAd fills with a native ad view.
    */
   inner class AdHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val ad_frame = itemView.findViewById<FrameLayout>(R.id.ad_frame)


    }

    // Google ad

    fun loadAd(adFrame: FrameLayout) {


        // An empty configuration is built and set globally on MobileAds at every loadAd call.
        val requestConfiguration = RequestConfiguration.Builder()
            .build()

        // Set the request configuration in the MobileAds class
        MobileAds.setRequestConfiguration(requestConfiguration)


        // The callback below runs when a native ad arrives and builds its view inside adFrame.
        val builder = AdLoader.Builder(context, AppConstant.adUnitId)
        builder.forUnifiedNativeAd { unifiedNativeAd: UnifiedNativeAd ->

            val adView = context.layoutInflater.inflate(
                R.layout.ads_child_details,

                null
            ) as UnifiedNativeAdView




            val headLine: TextView = adView.findViewById(R.id.ad_headline_Common)

            headLine.text = unifiedNativeAd.headline

            adView.headlineView = adView.findViewById(R.id.ad_headline_Common)
            adView.findViewById<ConstraintLayout>(R.id.clAdd)
                .setBackground(RoundView(Color.parseColor("#FFFCE1"), Utils.getRadius(40f)))


            // Glide.with throws for a destroyed activity, so the icon load is skipped when the ad
            // arrives after the activity is gone.
            if (!context.isDestroyed) {
                Glide.with(context)
                    .load(unifiedNativeAd.getIcon())
                    .placeholder(R.drawable.ads)
                    .into(adView.findViewById<ImageView>(R.id.ad_app_icon_Common))

            }

            adView.setIconView(adView.findViewById(R.id.ad_app_icon_Common))
            // The close icon destroys the view and the ad and empties the frame, leaving the slot
            // blank until it is bound again.
            adView.findViewById<ImageView>(R.id.ivClosee).setOnClickListener {

                // Both the view and the ad are destroyed, and the view leaves the frame.
                adView.destroy()
                unifiedNativeAd.destroy()
                adFrame.removeAllViews()
            }

            adView.setNativeAd(unifiedNativeAd)

            (adFrame.tag as? UnifiedNativeAd)?.destroy()
            // Before this, any ad left in the tag by an earlier load into this recycled frame is
            // destroyed; storing the new ad here lets the next load release it in turn.
            adFrame.tag = unifiedNativeAd
            adFrame.removeAllViews()
            adFrame.addView(adView)
        }

        val adLoader = builder.withAdListener(object : AdListener() {
            // Only the error code is logged; the frame keeps whatever it showed before, which is
            // nothing on a first load.
            override fun onAdFailedToLoad(errorCode: Int) {
                // Log the failure

                Log.e("gkjgnkjf", errorCode.toString())
            }
        })
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    // Methods in the NativeAdOptions.Builder class can be
                    // used here to specify individual options settings.
                    .build()
            )
            .build()

        // The request is asynchronous, so the callback may fill the frame after the holder has
        // already been rebound.
        adLoader.loadAd(AdRequest.Builder().build())

    }

}
