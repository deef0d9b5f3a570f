/*
 * Displays a mixed list where each non-null entry is a food row and each null entry is a slot for
 * a native ad. getItemViewType picks the view type from whether the entry is null.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder either fills a food row or
 * calls loadAd for an ad slot. Row clicks and the like, dislike and allergy icons pass the row
 * position back to the hosting activity. The adapter casts its context to FoodsActivity for every
 * click, so it must be created by that activity.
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
import com.bridavik.nutrition.models.FoodsBean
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

class AdapterFoodByDefault(val context: Activity, val data: ArrayList<FoodsBean.DataBean?>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * AD_TYPE and CONTENT_TYPE are view type codes that only need to differ from each other.
     * getItemViewType returns them, and both onCreateViewHolder and onBindViewHolder compare
     * against them.
     */
    var AD_TYPE = 6
    var CONTENT_TYPE = 7

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        // Any view type other than AD_TYPE gets a food row, so the item layout is the fallback.
        if (viewType == AD_TYPE) {
            val root1: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.fram_layout_ads, parent, false)
            viewHolder = AdHolder(root1)
        } else {
            val root1: View =
                LayoutInflater.from(parent.context).inflate(R.layout.item_food, parent, false)
            viewHolder = ItemHolderData(root1)
        }
        return viewHolder

    }


    // A null entry in the list marks a slot for a native ad.
    override fun getItemViewType(position: Int): Int {
        return if (data[position] == null) {
            AD_TYPE
        } else CONTENT_TYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder.itemViewType == CONTENT_TYPE) {

            holder as ItemHolderData


            when {
                // The image source is chosen in order. A null or blank value shows the placeholder
                // drawable, and a value starting with "http" is loaded as it is. Any other value
                // is treated as relative and prefixed with IMAGEBASEURL, so "apple.png" loads from
                // IMAGEBASEURL + "apple.png".
                data[position]!!.image.isNullOrBlank() -> {
                    Utils.loadImage(context,
                        context.resources.getDrawable(R.drawable.ic_placeholder),
                        holder.image)
                }
                data[position]!!.image.startsWith("http") -> {
                    Utils.loadImage(
                        context,
                        data[position]!!.image,
                        holder.image
                    )
                }
                else -> {
                    Utils.loadImage(
                        context,
                        AppConstant.IMAGEBASEURL + data[position]!!.image,
                        holder.image
                    )
                }
            }

            holder.tvName.text = data[position]!!.name
            holder.tvSubTitle.text = data[position]!!.description
            // The listener captures the position at bind time. That position indexes data
            // directly, including any null ad slots that come before it.
            holder.itemView.setOnClickListener { (context as FoodsActivity).itemClickedDefault(position) }
            // Each flag is checked on its own, and only the value 1 shows the active icon. Zero or
            // any other value shows the inactive one.
            if (data[position]!!.is_like == 1) {
                holder.ivLikeImage.setImageResource(R.drawable.like_act)
            } else {
                holder.ivLikeImage.setImageResource(R.drawable.like)
            }

            if (data[position]!!.is_unlike == 1) {
                holder.ivDislikeImage.setImageResource(R.drawable.dislike_act)
            } else {
                holder.ivDislikeImage.setImageResource(R.drawable.dislike)
            }

            if (data[position]!!.is_allergies == 1) {
                holder.ivAlrImage.setImageResource(R.drawable.ic_vomit_act)
            } else {
                holder.ivAlrImage.setImageResource(R.drawable.ic_vomit)
            }

            // All three icon listeners call the same foodAction method with the row position, an
            // action string ("like", "dislike" or "allergy") and the source "default".
            holder.ivLikeImage.setOnClickListener {
                (context as FoodsActivity).foodAction(position, "like", "default")
            }
            holder.ivDislikeImage.setOnClickListener {
                (context as FoodsActivity).foodAction(position, "dislike", "default")
            }
            holder.ivAlrImage.setOnClickListener {
                (context as FoodsActivity).foodAction(position, "allergy", "default")
            }

            // Text sizes are reapplied through Utils.getSize on every bind. This covers tvDelete
            // too, even though this adapter sets no text on it.
            listOf(holder.tvName, holder.tvSubTitle, holder.tvDelete).forEach {
                it.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    Utils.getSize(it, context)
                )
            }

        } else {
            // Any holder whose view type is not CONTENT_TYPE is cast to AdHolder, which matches
            // the holders created in onCreateViewHolder.
            val adHolder = holder as AdHolder

            // A new ad request is made every time an ad slot is bound, including when a recycled
            // slot scrolls back into view.
            loadAd(adHolder.ad_frame)
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ItemHolderData(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: RoundedImageView = itemView.findViewById(R.id.cvImage)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvSubTitle: TextView = itemView.findViewById(R.id.tvSubTitle)
        val tvDelete: TextView = itemView.findViewById(R.id.tvDelete)
        val ivDislikeImage: ImageView = itemView.findViewById(R.id.ivDislikeImage)
        val ivAlrImage: ImageView = itemView.findViewById(R.id.ivAlrImage)
        val ivLikeImage: ImageView = itemView.findViewById(R.id.ivLikeImage)
    }

    inner class AdHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ad_frame: FrameLayout = itemView.findViewById(R.id.ad_frame)
    }

    fun loadAd(
        ad_frame: FrameLayout
    ) {

        // The test device configuration is set on the global MobileAds object before each request,
        // so it affects all later ad requests in the app.
        var testDeviceIds = listOf("TEST_DEVICE_ID_PLACEHOLDER")
        var configuration =
            RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)

        val adLoader: AdLoader =
            AdLoader.Builder(context, AppConstant.adUnitId)
                .forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
                    override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {

                        // The ad view is inflated without a parent and is attached to ad_frame
                        // only at the end of this callback.
                        val adView =
                            context.layoutInflater.inflate(R.layout.ads_child_details, null) as UnifiedNativeAdView

                        val tvAdText = adView.findViewById<TextView>(R.id.ad_headline_Common)
                        tvAdText.text = unifiedNativeAd.headline
                        // Registering the headline and icon views tells the native ad view which
                        // child views show those assets.
                        adView.headlineView = adView.findViewById(R.id.ad_headline_Common)
                        var cont = adView.findViewById<ConstraintLayout>(R.id.clAdd)
                        cont.setBackground(
                            RoundView(
                                Color.parseColor("#FFFCE1"),
                                Utils.getRadius(40F)
                            )
                        )

                        // Glide.with on a destroyed activity throws, so the icon is loaded only
                        // while the activity is alive. Otherwise the icon view keeps its layout
                        // default.
                        if (!context.isDestroyed) {

                            Glide
                                .with(context)
                                .load(unifiedNativeAd.icon)
                                .placeholder(R.drawable.ic_logo)
                                .into(adView.findViewById<ImageView>(R.id.ad_app_icon_Common))
                        }

                        adView.iconView =
                            adView.findViewById(R.id.ad_app_icon_Common)
                        // The close button destroys both the ad view and the ad, then empties the
                        // frame so the slot shows nothing.
                        adView.findViewById<ImageView>(R.id.ivClosee).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                adView.destroy()
                                unifiedNativeAd.destroy()
                                ad_frame.removeAllViews()

                            }
                        })
                        adView.setNativeAd(unifiedNativeAd)
                        (ad_frame.tag as? UnifiedNativeAd)?.destroy()
                        // The ad stored in the frame's tag is the one destroyed on the next load
                        // into this frame. This keeps at most one ad referenced per frame before
                        // the old views are replaced.
                        ad_frame.tag = unifiedNativeAd
                        ad_frame.removeAllViews()
                        ad_frame.addView(adView)


                    }
                })
                .withAdListener(object : AdListener() {
                    // A failed load is only logged, and the frame keeps whatever it showed before,
                    // either nothing or an earlier ad.
                    override fun onAdFailedToLoad(errorCode: Int) {
                        Log.e("gkjgnkjf", errorCode.toString())
                    }
                })
                .withNativeAdOptions(
                    NativeAdOptions.Builder()
                        .build()
                )

                .build()

        // The request runs asynchronously. The loaded callback may therefore fire after this frame
        // has been rebound to a different ad slot.
        adLoader.loadAd(AdRequest.Builder().build())

    }

}
