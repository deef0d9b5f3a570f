/*
 * Feeds a RecyclerView of recipe categories. Null list entries become native ad rows, and every
 * other entry becomes a tappable category card. getItemViewType picks the row kind and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then either fills a card and
 * fades it in, or starts a fresh ad request for that slot. The on_attach flag is cleared by the
 * scroll callback registered in onAttachedToRecyclerView, and it switches the fade-in from
 * per-position staggered delays to one fixed delay.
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
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.RecipesCategoryBean
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.ui.fragments.RecipesFragment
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

class AdapterRecipesType(
    private val context: Activity ,
    private val list: ArrayList<RecipesCategoryBean.ResultBean?> ,
    private val recipesFragment: RecipesFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Base for the fade-in start delays only; the fade length itself is fixed at 500 ms in
     * setAnimation, so changing this moves the delays but not the fade.
     */
    var DURATION: Long = 500
    /**
     * True until the callback passed to Utils.onScroll in onAttachedToRecyclerView runs; while
     * true, cards fade in staggered by their position.
     */
    private var on_attach: Boolean = true
    /**
     * View type ids only need to differ from each other; onCreateViewHolder treats any type other
     * than AD_TYPE as a content card.
     */
    var AD_TYPE = 6
    var CONTENT_TYPE = 7

    override fun onCreateViewHolder(parent: ViewGroup , viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == AD_TYPE) {
            val v: View = LayoutInflater.from(parent.context).inflate(R.layout.fram_layout_ads , parent , false)
            AdHolder(v)
        } else {
            val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_recipes_type , parent , false)
            ItemHolderData(v)
        }


    }

    // null entries in the list mark ad slots
    override fun getItemViewType(position: Int): Int {
        return if (list[position] == null) {
            AD_TYPE
        } else {
            CONTENT_TYPE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder , position: Int) {
        if (holder.getItemViewType() == CONTENT_TYPE) {
            val itemHolder = holder as ItemHolderData
            // Non-null here because getItemViewType returns CONTENT_TYPE only for non-null
            // entries.
            itemHolder.tvBreakfast.setText(list[position]!!.name)
            itemHolder.tvDescription.setText(list[position]!!.content)
            itemHolder.rltImage.setImageResource(list[position]!!.bg)
            Utils.loadImage(context , AppConstant.IMAGEBASEURL + list[position]!!.image , itemHolder.ivCategory)

            // Even positions get white text and odd ones black, e.g. position 0 white and 1 black;
            // ad rows count toward this parity too.
            if (position % 2 == 0) {
                itemHolder.tvBreakfast.setTextColor(Color.WHITE)
                itemHolder.tvDescription.setTextColor(Color.WHITE)
            } else {
                itemHolder.tvBreakfast.setTextColor(Color.BLACK)
                itemHolder.tvDescription.setTextColor(Color.BLACK)
            }


            setAnimation(holder.itemView , position)


            for (tv in listOf(itemHolder.tvBreakfast , itemHolder.tvDescription)) {
                // Recomputed from Utils.getSize on every bind, so a recycled view picks up the
                // current size.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP , Utils.getSize(tv , context))
            }

            itemHolder.rltImage.setOnClickListener {
                // The index is captured when the row is bound, so inserts or removals need a
                // notify call that rebinds, or itemClick receives the old index.
                recipesFragment.itemClick(position)
            }


        } else {
            val holderAd = holder as AdHolder

            // Every bind of an ad row sends a new request; when it arrives, loadAd releases the ad
            // previously stored in the frame's tag.
            loadAd(holderAd.ad_frame)
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // After the scroll callback fires, on_attach stays false for the adapter's lifetime, so
        // all later binds use the fixed delay.
        Utils.onScroll(recyclerView) { on_attach = false }
        super.onAttachedToRecyclerView(recyclerView)
    }

    inner class ItemHolderData(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rltImage: ImageView
        val ivCategory: ImageView
        val tvBreakfast: TextView
        val tvDescription: TextView


        init {
            rltImage = itemView.findViewById(R.id.rltImages)
            ivCategory = itemView.findViewById(R.id.ivCategory)
            tvBreakfast = itemView.findViewById(R.id.tvBreakfast)
            tvDescription = itemView.findViewById(R.id.tvDescription)

        }
    }

    inner class AdHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ad_frame: FrameLayout


        init {
            ad_frame = itemView.findViewById(R.id.ad_frame)
        }
    }

    /**
     * Fades a card from alpha 0 to 1 over 500 ms. Before the first scroll the delay is (position +
     * 1) * DURATION / 3. For example, position 2 gives 3 * 500 / 3 = 500 ms, and position 0 gives
     * 166 ms after integer division. After the first scroll, position is forced to -1, so the
     * delay is always DURATION / 2 = 250 ms.
     */
    private fun setAnimation(view: View , position: Int) {
        var position = position
        if (!on_attach) {
            position = -1
        }
        val isNotFirstItem = position == -1
        position++
        view.alpha = 0.0f
        val animatorSet = AnimatorSet()
        val animator = ObjectAnimator.ofFloat(view , "alpha" , 0.0f , 0.5f , 1.0f)
        ObjectAnimator.ofFloat(view , "alpha" , 0.0f).start()
        animator.setStartDelay(if (isNotFirstItem) DURATION / 2 else position * DURATION / 3)
        animator.setDuration(500)
        animatorSet.play(animator)
        animator.start()
    }

    fun loadAd(adFrame: FrameLayout) {
        // Resets the global MobileAds request configuration to defaults on every call, before the
        // request is built.
        val configuration: RequestConfiguration =
            RequestConfiguration.Builder().build()
        MobileAds.setRequestConfiguration(configuration)

        val adLoader: AdLoader = AdLoader.Builder(context , AppConstant.adUnitId)
            .forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
                override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
                    // Inflated without a parent; it is attached to adFrame only at the end, after
                    // the headline, icon and close button are wired.
                    var nativeAdView : UnifiedNativeAdView= context.layoutInflater.inflate(R.layout.asd_recipes_list, null) as UnifiedNativeAdView

                    nativeAdView.findViewById<TextView>(R.id.ad_headline_recipe).setText(unifiedNativeAd.headline)
                    nativeAdView.headlineView = nativeAdView.findViewById<TextView>(R.id.ad_headline_recipe)
                    // The icon load is skipped once the activity is finishing; Glide is given the
                    // application context from FacebookSdk rather than the activity.
                    if (!context.isFinishing) {
                        Glide.with(FacebookSdk.getApplicationContext()).load(unifiedNativeAd.icon).placeholder(R.drawable.ic_logo).into(nativeAdView.findViewById<ImageView>(R.id.ad_app_icon_recipe))
                    }
                    nativeAdView.iconView = nativeAdView.findViewById<ImageView>(R.id.ad_app_icon_recipe)

                    // Closing destroys both the view and the ad and empties the frame, so the slot
                    // stays blank until it is bound again.
                    nativeAdView.findViewById<ImageView>(R.id.ivCloseAdd).setOnClickListener {
                        nativeAdView.destroy()
                        unifiedNativeAd.destroy()
                        adFrame.removeAllViews()
                    }

                    // Headline and icon views are registered on the ad view before setNativeAd so
                    // the SDK can associate them with the ad.
                    nativeAdView.setNativeAd(unifiedNativeAd)

                    (adFrame.tag as? UnifiedNativeAd)?.destroy()
                    // The previous ad was destroyed just above; keeping the new one in the tag
                    // lets the next load into this reused frame release it.
                    adFrame.tag = unifiedNativeAd
                    adFrame.removeAllViews()
                    adFrame.addView(nativeAdView)
                }

            }).withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    // A failed request is only logged with its code; the frame keeps whatever it
                    // already showed.
                    Log.e("gkjgnkjf" , errorCode.toString())
                }
            }).withNativeAdOptions(NativeAdOptions.Builder().build()).build()


        // Returns at once; the listeners above run later, when the request completes.
        adLoader.loadAd(AdRequest.Builder().build())


    }
}
