/*
 * A RecyclerView adapter that shows a list of category entries and turns each null entry into a
 * native ad slot. getItemViewType picks the row type from nullness, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder either fills a content row and fades it in or asks
 * loadAd to fill the ad frame. A scroll listener added on attach clears on_attach, which switches
 * setAnimation from a staggered delay to a short fixed one. Ads arrive asynchronously and replace
 * whatever the frame already holds.
 */
package com.bridavik.nutrition.ui.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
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
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.ChildDetailsNewBean
import com.bridavik.nutrition.network.AppConstant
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

class AdapterChildDetail(
    private val mCtx: Activity, private val data: ArrayList<ChildDetailsNewBean.CategoryBean?>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Base delay in milliseconds for the fade-in; before any scroll, row 3 waits (3+1)*200/3 = 266
     * ms under Long division.
     */
    var DURATION: Long = 200
    /**
     * Starts true and is set false on the first scroll state change; nothing sets it back to true.
     */
    private var on_attach = true
    /**
     * Row type codes; only the fact that the two values differ matters to the adapter.
     */
    var ADTYPE = 5
    var CONTENTTYPE = 6

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivGreenGrowth: ImageView = itemView.findViewById(R.id.ivGreenGrowth)
        val tvBreakfast: TextView = itemView.findViewById(R.id.tvBreakfast)
        val tvDis: TextView = itemView.findViewById(R.id.tvDis)
        val tvKcl: TextView = itemView.findViewById(R.id.tvKcl)
        val constLayoutGrowth: ConstraintLayout = itemView.findViewById(R.id.constGrowth)
        val rootChildItem: LinearLayout = itemView.findViewById(R.id.rootChildItem)
    }

    inner class AddHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adFrame: FrameLayout = itemView.findViewById(R.id.ad_frame)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ADTYPE) {
            val v =
                LayoutInflater.from(parent.context).inflate(R.layout.fram_layout_ads, parent, false)
            return AddHolder(v)
        } else {
            val v =
                LayoutInflater.from(parent.context).inflate(R.layout.item_child_category, parent, false)
            return ItemHolder(v)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The list must hold null placeholders wherever an ad should appear; every non-null entry
        // becomes a content row.
        return if (data[position] == null) ADTYPE else CONTENTTYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == CONTENTTYPE) {
            val itemHolder = holder as ItemHolder
            // The non-null assertions hold because CONTENTTYPE is only returned for non-null
            // entries.
            itemHolder.tvBreakfast.text = data[position]!!.name
            itemHolder.tvDis.text = data[position]!!.content
            itemHolder.tvKcl.text = ("${data[position]!!.kcal} Kcal")
            // The image field is a string holding a drawable resource id; toInt throws
            // NumberFormatException if it is not numeric.
            itemHolder.ivGreenGrowth.setImageResource(data[position]!!.image.toInt())
            // The entry's colour string is parsed and given alpha 60 out of 255 for a pale tint;
            // parseColor throws IllegalArgumentException on a malformed string.
            itemHolder.constLayoutGrowth.background = RoundView(
                (ColorUtils.setAlphaComponent(
                    Color.parseColor(
                        data[position]!!.color
                    ), 60
                )), Utils.getRadius(40F)
            )
            setAnimation(itemHolder.itemView, position)
            // Each of the three text views gets its size in sp from Utils.getSize, applied again
            // on every bind.
            listOf(itemHolder.tvBreakfast, itemHolder.tvDis, itemHolder.tvKcl).forEachIndexed { index, i ->
                listOf(itemHolder.tvBreakfast, itemHolder.tvDis, itemHolder.tvKcl)[index].setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    Utils.getSize(listOf(itemHolder.tvBreakfast, itemHolder.tvDis, itemHolder.tvKcl)[index], mCtx)
                )
            }
        } else {
            // Every bind of an ad row, including a recycled one, starts a fresh ad request for
            // that frame.
            loadAd((holder as AddHolder).adFrame)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Any state change, even the first drag, ends the initial stagger for all later binds.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView, newState: Int
            ) {
                on_attach = false
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        super.onAttachedToRecyclerView(recyclerView)
    }

    private fun setAnimation(viewToAnimate: View, position: Int) {
        // Fades the view in; until the list is scrolled the delay grows with the position
        var position = position
        // Once scrolling has happened the position is forced to -1, so isNotFirstItem is true and
        // the delay is always DURATION / 2 = 100 ms.
        if (!on_attach) {
            position = -1
        }
        val isNotFirstItem = position == -1
        // Shifts the position by one so row 0 also waits, (0+1)*200/3 = 66 ms, before the first
        // scroll.
        position++
        viewToAnimate.alpha = 0f
        val animatorSet = AnimatorSet()
        val animator = ObjectAnimator.ofFloat(viewToAnimate, "alpha", 0.0f, 0.5f, 1.0f)
        val translateY = ObjectAnimator.ofFloat(viewToAnimate, "alpha", 0.0f)
        translateY.start()
        animator.startDelay = if (isNotFirstItem) DURATION / 2 else position * DURATION / 3
        animator.duration = 500
        animatorSet.play(animator)
        animator.start()
    }


    /**
     * Sets a default global request configuration, then builds a loader whose native ad callback
     * fills and swaps the view in adFrame.
     */
    fun loadAd(adFrame: FrameLayout) {
        MobileAds.setRequestConfiguration(
            RequestConfiguration.Builder()
                .build()
        )
        val builder = AdLoader.Builder(mCtx, AppConstant.adUnitId)
        // Runs when an ad loads: inflates the ad layout, sets headline and icon (Glide shows a
        // placeholder until the icon loads), and wires the close button.
        builder.forUnifiedNativeAd { unifiedNativeAd ->
            val inflater = mCtx.layoutInflater
            val adView =
                inflater.inflate(R.layout.ads_child_details, null) as UnifiedNativeAdView //here we will inflate the xml we have created.
            val ad_headline =
                adView.findViewById<TextView>(R.id.ad_headline_Common) //getting the headline text view from the xml file
            ad_headline.text = unifiedNativeAd.headline

            val mediaView =
                adView.findViewById<ImageView>(R.id.ad_app_icon_Common) //getting the icon image view from the xml file
            val const = adView.findViewById<ConstraintLayout>(R.id.clAdd)
            const.background = RoundView(Color.parseColor("#FFFCE1"), Utils.getRadius(40F))
            Glide.with(mCtx).load(unifiedNativeAd.icon)
                .placeholder(R.drawable.ads).into(mediaView)
            adView.headlineView = adView.findViewById(R.id.ad_headline_Common)
            val close = adView.findViewById<ImageView>(R.id.ivClosee)
            // Closing releases the ad view and the ad object and empties the frame, leaving the
            // row blank until it is bound again.
            close.setOnClickListener {
                adView.destroy()
                unifiedNativeAd.destroy()
                adFrame.removeAllViews()
            }
            adView.iconView = mediaView

            // Populate the UnifiedNativeAdView object with the native ad view that was just inflated.
            adView.setNativeAd(unifiedNativeAd)
            // Clean up the old ad before displaying the new one.
            (adFrame.tag as? UnifiedNativeAd)?.destroy()
            // Keeping the ad in the frame's tag lets a later load into the same recycled frame
            // find the ad it is replacing.
            adFrame.tag = unifiedNativeAd
            adFrame.removeAllViews()

            // Add the ad view to the ad frame.
            adFrame.addView(adView)
        }
        // A failed load only logs the error code, so the frame keeps its current contents, which
        // are empty on a first load.
        builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                // log the error code
                Log.e("gkjgnkjf", errorCode.toString())
            }
        }).withNativeAdOptions(NativeAdOptions.Builder().build()).build()
            .loadAd(AdRequest.Builder().build())

    }
}
