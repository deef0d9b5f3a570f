/*
 * Binds FoodDetailsBean.NewArrayBean entries to rows showing a name, a two-decimal amount with its
 * unit, and a nested row for each entry in its item list. onCreateViewHolder inflates
 * item_nutrtions and ItemHolder caches its views. onBindViewHolder fills those views, rebuilds the
 * child rows in llContainer, starts a fade-in through setAnimation and resizes the texts with
 * Utils.getSize. The on_attach flag links the two phases: onAttachedToRecyclerView hands
 * Utils.onScroll a callback that clears it, and setAnimation staggers the delay by position only
 * while it is still set.
 */
package com.bridavik.nutrition.ui.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.FoodDetailsBean
import com.bridavik.nutrition.utils.Utils
import java.text.DecimalFormat

class AdapterNutritionFromDatabase(private val mCtx: Activity, private val list: List<FoodDetailsBean.NewArrayBean>) :
    RecyclerView.Adapter<AdapterNutritionFromDatabase.ItemHolder>() {

    /**
     * Base time in milliseconds for the fade-in delay: position 0 waits 500*1/3 = 166 ms (Long
     * division) and position 2 waits 500 ms.
     */
    var DURATION: Long = 500
    /**
     * Stays true until the callback given to Utils.onScroll runs; after that, newly bound rows get
     * the fixed delay of DURATION / 2 = 250 ms.
     */
    private var on_attach = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_nutrtions, parent, false)
        return ItemHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val format = DecimalFormat("0.00")

        holder.tvName.text = list[position].name
        if (list[position].cal_unit.isNullOrBlank()) {
            holder.tvUnit.text = "${format.format(list[position].amount.toDouble())} ${list[position].unit_name}"
        } else {
            holder.tvUnit.text = "${format.format(list[position].cal_unit.toDouble())} ${list[position].unit_name}"
        }
        if (!list[position].item.isNullOrEmpty()) {

            holder.llContainer.visibility = View.VISIBLE
            var view: View
            // Holders are reused, so child rows from an earlier binding are cleared first;
            // otherwise they would accumulate.
            holder.llContainer.removeAllViews()
            for (item in list[position].item) {
                // Each child item gets its own inflated row and follows the same
                // cal_unit-or-amount rule as the parent.
                view = LayoutInflater.from(mCtx).inflate(R.layout.layout_nutritions_row, null)
                view.findViewById<TextView>(R.id.tvName).text = item.name
                if (item.cal_unit.isNullOrBlank()) {
                    view.findViewById<TextView>(R.id.tvUnit).text =
                        "${format.format(item.amount.toDouble())} ${item.unit_name}"
                } else {
                    view.findViewById<TextView>(R.id.tvUnit).text =
                        "${format.format(item.cal_unit.toDouble())} ${item.unit_name}"
                }
                holder.llContainer.addView(
                    view
                )
            }
        } else {
            // GONE keeps an entry without children from taking space, even in a recycled holder.
            holder.llContainer.visibility = View.GONE
        }

        setAnimation(holder.itemView, position)

        val tvList: List<TextView> = listOf(holder.tvName, holder.tvUnit)
        for (i in tvList.indices) {
            tvList[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getSize(tvList[i], mCtx))
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        Utils.onScroll(recyclerView) { on_attach = false }
        super.onAttachedToRecyclerView(recyclerView)
    }

    /**
     * Here is the key method to apply the animation
     */
    private fun setAnimation(itemView: View, position: Int) {
        var position = position
        if (!on_attach) {
            position = -1
        }
        // Alpha is zeroed first so the row stays invisible during the start delay; the animator
        // then runs 0 → 0.5 → 1 over 500 ms.
        itemView.alpha = 0f
        val animatorSet = AnimatorSet()
        val animator = ObjectAnimator.ofFloat(itemView, "alpha", 0f, 0.5f, 1.0f)
        ObjectAnimator.ofFloat(itemView, "alpha", 0f).start()
        animator.startDelay = if (position == -1) DURATION / 2 else DURATION * (position + 1) / 3
        animator.duration = 500
        animatorSet.play(animator)
        animator.start()
    }


    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvUnit: TextView = itemView.findViewById(R.id.tvUnit)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val llContainer: LinearLayout = itemView.findViewById(R.id.llContainer)
        val rootNutrtion: LinearLayout = itemView.findViewById(R.id.rootNutrtion)
    }

}
