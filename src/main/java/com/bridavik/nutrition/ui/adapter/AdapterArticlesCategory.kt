/*
 * Fills a RecyclerView of articles in which each list entry is either an article row or a native
 * ad slot. getItemViewType chooses the row kind, onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder either fills the article views and forwards taps to the
 * ArticlesFragment or calls loadAd on the slot's frame. loadAd sends a new ad request each time a
 * slot is bound. When an ad arrives, it builds the ad view, swaps it into the frame and keeps the
 * ad in the frame's tag so that the next load on that frame can destroy it.
 */
package com.bridavik.nutrition.ui.adapter

import android.app.Activity
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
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
import com.makeramen.roundedimageview.RoundedImageView

class AdapterArticlesCategory(
    private val mCtx: Activity,
    private var result: ArrayList<ArticalBean.NonFeaturedBean?>,
    private val articlesFragment: ArticlesFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * View type codes: any non-null entry gets CONTENT_TYPE (7) and a null entry gets AD_TYPE (6).
     * The two must stay different, or ad slots would be bound as articles.
     */
    var CONTENT_TYPE = 7
    var AD_TYPE = 6

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val holder: RecyclerView.ViewHolder

        // viewType comes from getItemViewType, so an ad layout is inflated only for null entries
        // and every other type gets the article layout.
        if (viewType == AD_TYPE) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.fram_layout_ads, parent, false)
            holder = AdHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_category_articles, parent, false)
            holder = ItemHolderData(v)
        }
        return holder
    }

    // A null entry in the list marks an ad slot
    override fun getItemViewType(position: Int): Int {
        return if (result.get(position) == null) {
            AD_TYPE
        } else CONTENT_TYPE

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder.itemViewType == CONTENT_TYPE) {
            val itemHolder = holder as ItemHolderData

            // The content branch is reached only for entries that getItemViewType saw as non-null,
            // so the !! reads here depend on the list not changing between that call and this
            // bind.
            Utils.loadImage(mCtx, AppConstant.IMAGEBASEURL + result[position]!!.image, itemHolder.ivProductImage)
            itemHolder.tvName.text = result[position]!!.title
            itemHolder.tvTime.text = result[position]!!.created
            itemHolder.tvCategoryLike.text = result[position]!!.like_count.toString()
            Utils.loadHtml(itemHolder.tvSubName, result[position]!!.category_name)
            // Only the exact string "1" shows the liked icon. Any other value shows the white
            // icon, and because holders are reused, both branches must set the image.
            if (result[position]!!.is_liked.equals("1")) {
                itemHolder.ivCategoryLike.setImageResource(R.drawable.ic_artical_liked)
            } else itemHolder.ivCategoryLike.setImageResource(R.drawable.ic_like_white)

            // Each listener captures the position at bind time and passes it to the fragment
            // together with the constant 2. Article taps go to itemClick and like taps go to like.
            itemHolder.ivCategoryLike.setOnClickListener {
                articlesFragment.like(position, 2)
            }

            itemHolder.tvName.setOnClickListener {
                articlesFragment.itemClick(position, 2)
            }

            itemHolder.ivProductImage.setOnClickListener {
                articlesFragment.itemClick(position, 2)
            }

            itemHolder.tvSubName.setOnClickListener {
                articlesFragment.itemClick(position, 2)
            }

            // Text sizes are set again on every bind in sp from Utils.getSize, so a recycled
            // holder always picks up the current size.
            listOf(
                itemHolder.tvName,
                itemHolder.tvSubName,
                itemHolder.tvTime,
                itemHolder.tvCategoryLike
            ).forEach {
                it.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    Utils.getSize(it, mCtx)
                )
            }

        } else {
            val baseAdViewHolder = holder as AdHolder
            // Every bind of an ad row, including a rebind after scrolling, starts a new request
            // for that frame.
            loadAd(baseAdViewHolder.ad_frame)
        }


    }

    override fun getItemCount(): Int {
        return result.size
    }


    /**
     * Looks up the row's views once per holder so that binds do not search the layout again.
     */
    inner class ItemHolderData(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val ivProductImage = itemView.findViewById(R.id.ivCategory) as RoundedImageView
        val tvName = itemView.findViewById(R.id.tvName) as TextView
        val tvSubName = itemView.findViewById(R.id.tvSubName) as TextView
        val tvTime = itemView.findViewById(R.id.tvTime) as TextView
        val ivCategoryLike = itemView.findViewById(R.id.ivCategoryLike) as ImageView
        val tvCategoryLike = itemView.findViewById(R.id.tvCategoryLike) as TextView
        val rootArticlesItem = itemView.findViewById(R.id.rootArticlesItem) as LinearLayout
    }

    inner class AdHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ad_frame = itemView.findViewById(R.id.ad_frame) as FrameLayout
    }

    fun loadAd(ad_frame: FrameLayout) {


        // Resets the global request configuration to defaults before each load.
        MobileAds.setRequestConfiguration(RequestConfiguration.Builder().build())

        val adLoader = AdLoader.Builder(mCtx, AppConstant.adUnitId)
            .forUnifiedNativeAd { ad: UnifiedNativeAd ->
                val adView = mCtx.layoutInflater
                    .inflate(R.layout.ads_child_details, null) as UnifiedNativeAdView



                val adTask = adView.findViewById(R.id.clAdd) as ConstraintLayout
                adTask.background = ContextCompat.getDrawable(mCtx, R.drawable.add_background)

                val title = adView.findViewById(R.id.ad_headline_Common) as TextView
                title.text = ad.headline
                adView.headlineView = adView.findViewById(R.id.ad_headline_Common)




                // Glide loading is skipped once the Activity is finishing, which leaves the icon
                // as it is in the layout.
                if (!mCtx.isFinishing) {
                    Glide.with(mCtx)
                        .load(ad.icon)
                        .placeholder(R.drawable.ads)
                        .into((adView.findViewById(R.id.ad_app_icon_Common) as ImageView))
                }

                adView.iconView = adView.findViewById(R.id.ad_app_icon_Common)

                val icClose: ImageView = adView.findViewById(R.id.ivClosee)
                // Close destroys the view and the ad and empties the frame, so the slot stays
                // blank until it is bound again.
                icClose.setOnClickListener {
                    adView.destroy()
                    ad.destroy()
                    ad_frame.removeAllViews()
                }

                // The assets must be registered as headline and icon views before setNativeAd so
                // the ad view can track them.
                adView.setNativeAd(ad)
                (ad_frame.tag as? UnifiedNativeAd)?.destroy()
                // The tag keeps the ad now shown. The line above destroys the ad stored earlier,
                // so a recycled frame releases its old ad before it takes a new one.
                ad_frame.tag = ad
                ad_frame.removeAllViews()
                ad_frame.addView(adView)

            }
            .withAdListener(object : AdListener() {
                // A failed load is only logged, and the frame keeps whatever it showed before.
                override fun onAdFailedToLoad(adError: Int) {
                    Log.e("gkjgnkjf", adError.toString())
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build().loadAd(
                AdRequest.Builder().build()
            )

    }

}
