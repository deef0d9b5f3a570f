/*
 * Shows a list of recipes in which null entries become native ad slots and non-null entries show a
 * picture and a description. getItemViewType picks the row type from nullness, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fades each row in, then either
 * fills the recipe views or asks for a new native ad for the row's frame. The on_attach flag,
 * cleared by a scroll callback registered in onAttachedToRecyclerView, switches the fade from a
 * delay that grows with position to a fixed one.
 */
package com.bridavik.nutrition.ui.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.RecipesBean
import com.bridavik.nutrition.network.AppConstant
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
 * context must be an Activity because loadAd uses its layout inflater and its isDestroyed check.
 */
class AdapterRecipes(val context: Activity, val result: ArrayList<RecipesBean.ResultBean?>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var DURATION = 500L
    /**
     * Starts true and is only ever set to false, by the callback handed to Utils.onScroll, so
     * staggered fade delays apply only until that callback first runs.
     */
    private var on_attach = true
    /**
     * Only AD_TYPE is tested when creating holders, but binding tests CONTENT_TYPE, so the two
     * values must stay distinct.
     */
    var AD_TYPE = 6  //int
    var CONTENT_TYPE = 7  //int

    inner class ItemHolderData(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val image = itemView.findViewById(R.id.ivImage) as ImageView
        val tvName = itemView.findViewById(R.id.tvName) as TextView

    }

    inner class AdHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val ad_frame = itemView.findViewById(R.id.ad_frame) as FrameLayout

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null

        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than AD_TYPE gets a recipe holder.
        if (viewType == AD_TYPE) {
            val view = inflater.inflate(R.layout.fram_layout_ads, parent, false)
            viewHolder = AdHolder(view)
        } else {
            val view = inflater.inflate(R.layout.item_recipes, parent, false)
            viewHolder = ItemHolderData(view)
        }
        return viewHolder
    }

    // Null entries in the list mark ad slots.
    override fun getItemViewType(position: Int): Int {
        return if (result[position] == null) {
            AD_TYPE
        } else CONTENT_TYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Runs on every bind, so recycled rows fade in again too.
        setAnimation(holder.itemView, position)

        if (holder.itemViewType == CONTENT_TYPE) {
            val itemHolder = holder as ItemHolderData
            // The !! calls rely on getItemViewType having returned CONTENT_TYPE only for a
            // non-null entry at this position.
            Utils.loadImage(context, AppConstant.IMAGEBASEURL + result[position]!!.image, itemHolder.image)
            itemHolder.tvName.setText(result[position]!!.description)
            itemHolder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getSize(itemHolder.tvName,context))


        } else {
            val adHolder = holder as AdHolder
            // A new ad request goes out on every bind of an ad row, so scrolling an ad slot back
            // into view loads another ad.
            loadAd(adHolder.ad_frame)
        }
    }

    override fun getItemCount(): Int {
        return result.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        Utils.onScroll(recyclerView) { on_attach = false }
        super.onAttachedToRecyclerView(recyclerView)
    }


    private fun setAnimation(view: View, position: Int) {
        // Example: while on_attach is true, position 2 gives i = 3 and a delay of 3 * 500 / 3 =
        // 500 ms, and position 0 gives 166 ms after integer division. Once it is false, finalPos
        // is -1 and the delay is DURATION / 2 = 250 ms.
        val finalPos = if (on_attach) position else -1
        val isNotAnimated = finalPos == -1
        val i = finalPos + 1

        // Alpha is zeroed first so the row stays hidden during the start delay.
        view.alpha = 0f
        val animatorSet = AnimatorSet()
        val animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 0.5f, 1.0f)
        val animator1 = ObjectAnimator.ofFloat(view, "alpha", 0f)
        animator1.start()
        animator.setStartDelay(if (isNotAnimated) DURATION / 2 else i * DURATION / 3)
        // The fade length is fixed at 500 ms and does not follow DURATION.
        animator.setDuration(500)
        animatorSet.play(animator)
        animator.start()

    }

    fun loadAd(adFrame: FrameLayout) {
        val configuration = RequestConfiguration.Builder().build()
        MobileAds.setRequestConfiguration(configuration)

        val adLoader = AdLoader.Builder(context, AppConstant.adUnitId)
            .forUnifiedNativeAd { ad: UnifiedNativeAd ->
                // Show the ad.
                var adView =
                    context.getLayoutInflater()
                        .inflate(R.layout.ads_recipes_details, null) as UnifiedNativeAdView


                // Set other ad assets.
                adView.headlineView = adView.findViewById(R.id.ad_headline)

                (adView.headlineView as TextView).text = ad.headline

                // Glide.with rejects a destroyed Activity, so the icon load is skipped then, but
                // the rest of the ad view is still built.
                if(!context.isDestroyed){
                    Glide.with(context).load(ad.icon).placeholder(R.drawable.ic_logo)
                        .into(adView.findViewById<RoundedImageView>(R.id.ad_app_icon))
                }
                adView.iconView = adView.findViewById<RoundedImageView>(R.id.ad_app_icon)

                adView.findViewById<ImageView>(R.id.ivCloseAdd).setOnClickListener(
                    object :
                        View.OnClickListener {
                        override fun onClick(v: View?) {
                            adView.destroy()
                            ad.destroy()
                            adFrame.removeAllViews()
                        }

                    })

                // The asset views are assigned before setNativeAd registers the ad. The ad kept in
                // the frame's tag from an earlier bind is destroyed before the new ad replaces it.
                adView.setNativeAd(ad)
                (adFrame.tag as? UnifiedNativeAd)?.destroy()
                adFrame.tag = ad
                adFrame.removeAllViews()
                adFrame.addView(adView)
            }
            .withAdListener(object : AdListener() {
                // No retry happens, so the frame keeps whatever it showed before.
                override fun onAdFailedToLoad(errorCode: Int) {
                    // Load failures are ignored.
                }
            })
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .build()
            )
            .build()

        adLoader.loadAd(AdRequest.Builder().build())

    }
}
