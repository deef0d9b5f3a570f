/*
 * Feeds a RecyclerView of featured articles mixed with native ad rows, where each null entry in
 * the list becomes an ad row and every other entry becomes an article row. Article rows pass like
 * and tap events back to ArticlesFragment with the row position and the value 1. Each article row
 * fades in after a delay. The delay is staggered by position until the first scroll reported
 * through Utils.onScroll clears on_attach, and after that every row uses the same fixed delay. Ad
 * rows request a fresh native ad on each bind and swap it into the row's frame, keeping the shown
 * ad in the frame's tag.
 */
package com.bridavik.nutrition.ui.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.ArticalBean
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.ui.fragments.ArticlesFragment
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

class AdapterFeaturedArticles(
    private val mCtx: FragmentActivity?,
    private var result: List<ArticalBean.FeaturedArticalesBean?>,
    val articlesFragment: ArticlesFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Base for the fade start delays only; the fade itself runs for a fixed 500 ms.
     */
    var DURATION: Long = 500

    /**
     * Starts true and is set false by the scroll callback registered on attach; nothing in this
     * class sets it back to true.
     */
    private var on_attach = true

    /**
     * AD_TYPE and CONTENT_TYPE are the view type codes returned by getItemViewType and checked by
     * both create and bind, so the two values must differ.
     */
    var AD_TYPE = 6
    var CONTENT_TYPE = 7

    /**
     * Any viewType other than AD_TYPE gets the article layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == AD_TYPE) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.fram_layout_ads, parent, false)
            AdHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_featured_articles, parent, false)
            ItemHolderData(view)
        }
    }

    // A null entry in the list marks an ad slot
    override fun getItemViewType(position: Int): Int {
        return if (result[position] == null) AD_TYPE else CONTENT_TYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The !! reads below rely on getItemViewType returning CONTENT_TYPE only for non-null
        // entries.
        if (holder.itemViewType == CONTENT_TYPE) {

            val itemHolder = holder as ItemHolderData
            Log.e("dfknd", result.size.toString())
            itemHolder.tvLike.text = result[position]!!.like_count.toString()
            itemHolder.tvCategoryDetail.text = result[position]!!.title
            itemHolder.tvDate.text = result[position]!!.created
            // The image URL is the entry's stored path appended to AppConstant.IMAGEBASEURL.
            Utils.loadImage(
                mCtx,
                AppConstant.IMAGEBASEURL + result[position]!!.image,
                itemHolder.ivArticles
            )

            // is_liked is compared with the string "1"; any other value shows the white icon.
            if (result[position]!!.is_liked == "1") {
                itemHolder.ivCategoryLike.setImageResource(R.drawable.ic_artical_liked)
            } else itemHolder.ivCategoryLike.setImageResource(R.drawable.ic_like_white)



            // Each listener hands the fragment the position from this bind and the constant 1.
            itemHolder.ivCategoryLike.setOnClickListener {
                articlesFragment.like(position, 1)
            }
            itemHolder.ivArticles.setOnClickListener {
                articlesFragment.itemClick(position, 1)
            }
            itemHolder.tvCategoryDetail.setOnClickListener {
                articlesFragment.itemClick(position, 1)

            }
            setAnimation(holder.itemView, position)

            // Text sizes are recomputed by Utils.getSize on every bind and applied in sp units.
            val list = listOf(itemHolder.tvCategoryDetail, itemHolder.tvDate, itemHolder.tvLike)
            for (i in list.indices) {
                list[i].setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    Utils.getSize(list[i], mCtx)
                )
            }

        } else loadAd((holder as AdHolder).ad_frame)
    }

    override fun getItemCount(): Int {
        return result.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The first scroll clears on_attach, so rows bound afterwards stop using the
        // position-based delay.
        Utils.onScroll(recyclerView) { on_attach = false }
        super.onAttachedToRecyclerView(recyclerView)
    }

    inner class ItemHolderData(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivArticles: ImageView = itemView.findViewById(R.id.ivArticles)
        val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        val tvLike: TextView = itemView.findViewById(R.id.tvLike)
        /**
         * ivCategoryLike is the view with id ivLike.
         */
        val ivCategoryLike: ImageView = itemView.findViewById(R.id.ivLike)
        val tvCategoryDetail: TextView = itemView.findViewById(R.id.tvCategoryDetail)

    }

    inner class AdHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ad_frame: FrameLayout = itemView.findViewById(R.id.ad_frame)

    }

    private fun setAnimation(viewToAnimate: View, position: Int) {
        // Until the list is scrolled, the delay depends on position. For example, position 2 gives
        // (3 * 500) / 3 = 500 ms.
        val delayPosition = if (on_attach) position else -1
        // After the first scroll delayPosition is -1, so the delay is DURATION / 2, which is 250
        // ms with the default 500.
        val isNotFirstItem = delayPosition == -1

        val newPosition = delayPosition + 1
        // Alpha is set to 0 at once so the row stays hidden for the whole start delay.
        viewToAnimate.alpha = 0f
        val animatorSet = AnimatorSet()
        // Alpha goes 0 to 0.5 to 1 over the 500 ms duration.
        val animator = ObjectAnimator.ofFloat(viewToAnimate, "alpha", 0f, .5f, 1.0f)
        val animator1 = ObjectAnimator.ofFloat(viewToAnimate, "alpha", 0f)

        animator1.start()

        animator.startDelay =
            if (isNotFirstItem) DURATION / 2 else newPosition * DURATION / 3
        animator.duration = 500

        animatorSet.play(animator)
        animator.start()
    }

    /**
     * Each call resets the global request configuration to defaults and starts a new load; the
     * frame is filled later, inside the callback, once an ad arrives.
     */
    fun loadAd(adFrame: FrameLayout) {
        MobileAds.setRequestConfiguration(
            RequestConfiguration.Builder()
                .build()
        )
        val adLoader: AdLoader =

            AdLoader.Builder(mCtx, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                .forUnifiedNativeAd { unifiedNativeAd ->
                    val adView: UnifiedNativeAdView =
                        mCtx!!.layoutInflater
                            .inflate(R.layout.ads_child_details, null) as UnifiedNativeAdView

                    (adView.findViewById<View>(R.id.ad_headline_Common) as TextView).text =
                        unifiedNativeAd.headline
                    // Registering the headline and icon views tells the native ad view which child
                    // views show those assets.
                    adView.headlineView = adView.findViewById<TextView>(R.id.ad_headline_Common)

                    Glide.with(mCtx!!)
                        .load(unifiedNativeAd.icon)
                        .placeholder(R.drawable.ads)
                        .into(adView.findViewById<ImageView>(R.id.ad_app_icon_Common))
                    adView.iconView = adView.findViewById<ImageView>(R.id.ad_app_icon_Common)
                    // The close button destroys both the ad view and the ad and empties the frame,
                    // so the row stays blank until it is bound again.
                    adView.findViewById<ImageView>(R.id.ivClosee).setOnClickListener {
                        adView.destroy()
                        unifiedNativeAd.destroy()
                        adFrame.removeAllViews()
                    }

                    // The previous ad kept in the tag is destroyed and replaced, and the frame is
                    // cleared so it holds only this ad view.
                    adView.setNativeAd(unifiedNativeAd)
                    (adFrame.tag as? UnifiedNativeAd)?.destroy()
                    adFrame.tag = unifiedNativeAd
                    adFrame.removeAllViews()
                    adFrame.addView(adView)
                }
                .withAdListener(object : AdListener() {
                    // A failed load is only logged; the frame keeps whatever it already showed.
                    override fun onAdFailedToLoad(errorCode: Int) {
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
        adLoader.loadAd(AdRequest.Builder().build())

    }
}
