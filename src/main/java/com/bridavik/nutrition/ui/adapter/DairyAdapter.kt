/*
 * Shows dairy categories and native ads in one RecyclerView list, with each null entry in the list
 * marking an ad slot. getItemViewType sorts entries into AD_TYPE or CONTENT_TYPE, and
 * onCreateViewHolder inflates the matching holder. Content rows switch between a right panel and a
 * left panel by position, fade in on every bind, and pass taps to dairyFragment.itemClick. The
 * on_attach flag is cleared by a scroll listener and controls how long each fade waits. Ad rows
 * call loadAd, which puts the loaded native ad view into the holder's frame and keeps the ad in
 * the frame's tag so the next load can destroy it.
 */
package com.bridavik.nutrition.ui.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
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
import com.bridavik.nutrition.models.HomeBean
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.ui.fragments.DairyFragment
import com.bridavik.nutrition.utils.CircleImageView
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils
import com.bumptech.glide.Glide
import com.facebook.FacebookSdk
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class DairyAdapter(
    private val context: Activity,
    private var list: ArrayList<HomeBean.CategoriesBean?>,val dairyFragment: DairyFragment
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Base step for fade delays. Before any scroll, position 3 becomes 4 and waits 4 * 500 / 3 =
     * 666 ms, because Long division drops the remainder.
     */
    var DURATION: Long = 500
    /**
     * Starts true and only goes to false, at the first scroll state change. Nothing sets it back.
     */
    private var on_attach = true
    /**
     * The two type values only need to differ. onCreateViewHolder treats every viewType other than
     * AD_TYPE as content.
     */
    var AD_TYPE=6
    var CONTENT_TYPE=7

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType==AD_TYPE)
            AdHolder(LayoutInflater.from(parent.context).inflate(R.layout.fram_layout_ads, parent, false))
        else
            ItemHolderData(LayoutInflater.from(parent.context).inflate(R.layout.item_dairy_base, parent, false))
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry is an ad slot, so content entries can be dereferenced with !! once their
        // type is CONTENT_TYPE.
        return if (list[position] == null) AD_TYPE else CONTENT_TYPE

    }

    override fun onBindViewHolder(holder_main: RecyclerView.ViewHolder, position: Int) {
        if(holder_main.itemViewType==CONTENT_TYPE){
            val holder= holder_main as ItemHolderData
            // Parity uses the adapter position, which counts ad slots too. Position 0 gets the
            // right panel and position 1 gets the left.
            if (position % 2 == 0) {
                // parseColor throws IllegalArgumentException if the bean's color string cannot be
                // parsed.
                holder.views.setBackground(
                    RoundView(
                        Color.parseColor(list[position]!!.color), Utils.getRadius(40f)))
                // Both panels are set on every bind because a recycled holder may last have shown
                // the other parity.
                holder.clLeft.setVisibility(View.GONE)
                holder.clRight.setVisibility(View.VISIBLE)
                Utils.loadImage(
                    context,
                    AppConstant.IMAGEBASEURL + list[position]!!.image,
                    holder.ivRightIcon
                )
                holder.tvTitle.setText("Add " + list[position]!!.name)
                holder.tvSubTitle.setText(list[position]!!.content)
                // The subtitle text is filled in, but it stays hidden.
                holder.tvSubTitle.setVisibility(View.GONE)
            } else {

                holder.viewsLeft.setBackground(
                    RoundView(
                        Color.parseColor(list[position]!!.color), Utils.getRadius(40f)))
                holder.clRight.setVisibility(View.GONE)
                holder.clLeft.setVisibility(View.VISIBLE)
                Utils.loadImage(
                    context,
                    AppConstant.IMAGEBASEURL + list[position]!!.image,
                    holder.ivImageLeft
                )
                holder.tvTitleLeft.setText("Add " + list[position]!!.name)
                holder.tvSubTitleLeft.setText(list[position]!!.content)
                holder.tvSubTitleLeft.setVisibility(View.GONE)

            }
            setAnimation(holder.itemView, position)
            // All four text views are resized, including the ones in the hidden panel, so a holder
            // reused for the other parity already has the right size.
            for (item in listOf(
                holder.tvTitle,
                holder.tvSubTitle,
                holder.tvTitleLeft,
                holder.tvSubTitleLeft
            )) {
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getSize(item, context))
            }
            // A new listener replaces the old one on each bind and captures the position from this
            // bind.
            holder.rootDairyItem.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                   dairyFragment.itemClick(position)

                }
            })
        }
        else{
            var holder= holder_main as AdHolder
            // Every bind of an ad holder starts a new ad request, and the loaded view replaces the
            // frame's earlier ad.
            loadAd(holder.ad_frame)

        }

    }


    override fun getItemCount(): Int {
        return list.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Any scroll state change, even one that only starts a drag, clears on_attach so later
        // binds use the flat delay.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                on_attach = false
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        super.onAttachedToRecyclerView(recyclerView)
    }

    private fun setAnimation(viewToAnimate: View, position: Int) {
        // Until the list is first scrolled, items fade in staggered by position;
        // afterwards every item uses the same short delay.
        var position = position
        // Trace: before scrolling, position 0 becomes 1 and waits 1 * 500 / 3 = 166 ms. After
        // scrolling, position is forced to -1, isNotFirstItem is true, and the delay is 500 / 2 =
        // 250 ms.
        if (!on_attach) {
            position = -1
        }
        val isNotFirstItem = position == -1
        position++
        viewToAnimate.setAlpha(0.0f)
        val animatorSet = AnimatorSet()
        val animator = ObjectAnimator.ofFloat(viewToAnimate, "alpha", 0.0f, 0.5f, 1.0f)
        ObjectAnimator.ofFloat(viewToAnimate, "alpha", 0.0f).start()
        animator.setStartDelay(if (isNotFirstItem) DURATION / 2 else (position * DURATION / 3))
        animator.setDuration(500)
        animatorSet.play(animator)
        animator.start()
    }

    inner class ItemHolderData(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val ivRightIcon = itemView.findViewById(R.id.ivRightIcon) as ImageView
        val tvTitle = itemView.findViewById(R.id.tvTitle) as TextView
        val tvSubTitle = itemView.findViewById(R.id.tvSubTitle) as TextView
        val ivImageLeft = itemView.findViewById(R.id.ivImageLeft) as ImageView
        val tvTitleLeft = itemView.findViewById(R.id.tvTitleLeft) as TextView
        val tvSubTitleLeft = itemView.findViewById(R.id.tvSubTitleLeft) as TextView
        val views = itemView.findViewById(R.id.viewBg) as View
        val viewsLeft = itemView.findViewById(R.id.viewBgLeft) as View
        val clRight = itemView.findViewById(R.id.clRight) as ConstraintLayout
        val clLeft = itemView.findViewById(R.id.clLeft) as ConstraintLayout
        val rootDairyItem = itemView.findViewById(R.id.rootDairyItem) as ConstraintLayout


    }


    /**
     * Holds only the frame that loadAd fills with an inflated native ad view.
     */
    inner class AdHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val ad_frame = itemView.findViewById(R.id.ad_frame) as FrameLayout


    }
    /**
     * Asks for one unified native ad. The frame is changed only later, inside the load callback,
     * never during this call.
     */
    fun loadAd(adFrame: FrameLayout) {

        val requestConfiguration = RequestConfiguration.Builder().build()
        // Sets a default request configuration for MobileAds as a whole on every call, before the
        // loader is built.
        MobileAds.setRequestConfiguration(requestConfiguration)

        val builder = AdLoader.Builder(context, AppConstant.adUnitId)
        // Runs once an ad has loaded. It inflates a new ad view, fills it in, and swaps it into
        // adFrame.
        builder.forUnifiedNativeAd { unifiedNativeAd ->
            val adview = context.layoutInflater
                .inflate(R.layout.admode_native_layout, null) as UnifiedNativeAdView
            var clRight=   adview.findViewById(R.id.clRight) as ConstraintLayout
            clRight.background = RoundView(Color.parseColor("#FFCFC2"), Utils.getRadius(40f))
            // Locate the view that will hold the headline, set its text, and call the
            // NativeAdView's setHeadlineView method to register it.
            val headlineView = adview.findViewById(R.id.ad_headline) as TextView
            headlineView.text = unifiedNativeAd.headline
            // Registering the headline view tells the ad view which child holds the headline
            // asset.
            adview.headlineView = adview.findViewById<TextView>(R.id.ad_headline)

            // The icon is loaded through the application context with a placeholder, so the round
            // placeholder shows until the image arrives.
            Glide.with(FacebookSdk.getApplicationContext())
                .load(unifiedNativeAd.icon)
                .placeholder(R.drawable.ic_round_ads)
                .into(adview.findViewById<CircleImageView>(R.id.ad_app_icon))

            adview.iconView = adview.findViewById<CircleImageView>(R.id.ad_app_icon)
            val ivClose = adview.findViewById(R.id.ivClose) as ImageView
            ivClose.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Closing destroys the ad object and takes its view out of the frame.
                    unifiedNativeAd.destroy()
                    adFrame.removeAllViews()
                }
            })
            // Runs after the headline and icon views are registered, so the native ad is bound to
            // those asset views.
            adview.setNativeAd(unifiedNativeAd)
            (adFrame.tag as? UnifiedNativeAd)?.destroy()
            // The tag holds the ad now on screen, so the next successful load for this frame
            // destroys it before replacing it.
            adFrame.tag = unifiedNativeAd
            // Clearing first keeps at most one ad view in the frame.
            adFrame.removeAllViews()
            adFrame.addView(adview)
        }
        // Both listener hooks do nothing extra. A failed load leaves the frame as it was.
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
            }

            override fun onAdClicked() {
                super.onAdClicked()
            }
        }).withNativeAdOptions(NativeAdOptions.Builder().build()).build()
        // The request runs asynchronously, and the forUnifiedNativeAd callback runs only if an ad
        // comes back.
        adLoader.loadAd(AdRequest.Builder().build())
    }


}
