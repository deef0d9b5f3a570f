/*
 * Builds each onboarding page on demand from three parallel arrays indexed by page position. The
 * pager adds and removes page views through instantiateItem and destroyItem.
 */
package com.bridavik.nutrition.ui.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.bridavik.nutrition.R

/**
 * The four onboarding pages of IntroActivity, each in its indicator colour.
 */
class IntroPagerAdapter(private val context: Context) : PagerAdapter() {
    /**
     * colors, titles and texts are read at the same index, so all three must keep four entries in
     * matching order.
     */
    private val colors = arrayOf("#A7D706", "#A45F19", "#9A08AC", "#02CBF6")
    private val titles = arrayOf("Track every meal", "Know your child's needs", "Find healthy recipes", "Watch them grow")
    private val texts = arrayOf(
        "Log what your children eat, meal by meal.",
        "See the nutrients eaten against what is recommended.",
        "Recipes and articles for growing children.",
        "Reports by day, week and month."
    )

    /**
     * Must equal the length of the arrays, since position indexes all three of them.
     */
    override fun getCount(): Int = 4

    /**
     * Each page's view is its own key object, so identity is enough to match them.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.item_intro, container, false)
        // A flat colour fills the image; for example page 0 shows #A7D706.
        view.findViewById<ImageView>(R.id.ivSource).setImageDrawable(ColorDrawable(Color.parseColor(colors[position])))
        view.findViewById<TextView>(R.id.tvTitle).text = titles[position]
        view.findViewById<TextView>(R.id.tvText).text = texts[position]
        // The adapter must attach the view itself before returning it as the page's key.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Detaches the view that instantiateItem returned for this page.
        container.removeView(`object` as View)
    }
}
