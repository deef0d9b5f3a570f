/*
 * Shows a list of named percentage values and fades each row in as it is bound. While on_attach is
 * true, the fade delay grows with the row position, so the first rows appear one after another.
 * The callback given to Utils.onScroll sets on_attach to false, and from then on every bound row
 * uses the same fixed delay.
 */
package com.bridavik.nutrition.ui.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.FoodGrowth
import com.bridavik.nutrition.utils.Utils
import java.math.RoundingMode
import java.text.DecimalFormat

class AdapterFoodGrowth(
    private val context: FragmentActivity?,
    var result: List<FoodGrowth>,
) : RecyclerView.Adapter<AdapterFoodGrowth.ItemHolder>() {

    /**
     * DURATION is the base value in milliseconds for the fade start delays computed in
     * setAnimation.
     */
    var DURATION: Long = 500

    private var on_attach = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val viewItem: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_food_growth, parent, false)
        return ItemHolder(viewItem)
    }


    override fun onBindViewHolder(holder: ItemHolder, position: Int) {


        // The format keeps at most two decimals and rounds toward positive infinity. For example,
        // 12.341 becomes "12.35", 12.3 stays "12.3" and 5.0 becomes "5", and then "%" is appended.
        val df = DecimalFormat("#.##")
        df.roundingMode = RoundingMode.CEILING
        holder.tvTitle.text = result[position].name
        holder.tvValue.text = df.format(result[position].value.toDouble()) + "%"
        setAnimation(holder.itemView, position)

        listOf(
            holder.tvTitle,
            holder.tvValue

        ).forEach {
            it.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                Utils.getSize(it, context)
            )
        }

    }


    override fun getItemCount(): Int {
        return result.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Once the callback passed to Utils.onScroll runs, on_attach stays false for the life of
        // this adapter.
        Utils.onScroll(recyclerView) { on_attach = false }
        super.onAttachedToRecyclerView(recyclerView)
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView
        val tvValue: TextView
        val rootFoodGrowth: LinearLayout

        init {
            tvTitle = itemView.findViewById(R.id.tvTitle)
            tvValue = itemView.findViewById(R.id.tvValue)
            rootFoodGrowth = itemView.findViewById(R.id.rootFoodGrowth)


        }
    }

    // Fades the item in, delaying the start according to its position.
    private fun setAnimation(itemView: View, position: Int) {
        // With on_attach true, position 2 becomes 3, giving a delay of 3 * 500 / 3 = 500 ms.
        // Position 0 gives 500 / 3 = 166 ms because of Long division. With on_attach false the
        // value is -1, which selects the fixed DURATION / 2 = 250 ms delay.
        var increasedPosition = if (on_attach) position else -1

        val isNotFirstItem = increasedPosition == -1
        increasedPosition += 1
        // The alpha is reset to 0 so that a recycled view stays hidden until its delayed fade
        // starts.
        itemView.alpha = 0f
        val animatorSet = AnimatorSet()
        val animator = ObjectAnimator.ofFloat(itemView, "alpha", 0f, .5f, 1f)
        ObjectAnimator.ofFloat(itemView, "alpha", 0f).start()
        animator.startDelay = if (isNotFirstItem) DURATION / 2 else increasedPosition * DURATION / 3
        animator.duration = 500
        animatorSet.play(animator)
        animator.start()
    }


}
