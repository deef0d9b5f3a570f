/*
 * Lists nutrients from FoodDetailNewBean, each row showing a name and a two-decimal amount with
 * its unit, plus an optional nested block built from the entry's item list. Nested rows are
 * inflated from layout_nutritions_row on every bind into llContainer, which is emptied first so
 * that recycled holders do not pile up rows. Rows fade in with a delay based on position until the
 * Utils.onScroll callback clears on_attach, and then with a fixed delay. Text sizes are reapplied
 * through Utils.getSize.
 */
package com.bridavik.nutrition.ui.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.FoodDetailNewBean
import com.bridavik.nutrition.utils.Utils

import java.text.DecimalFormat

class AdapterNutrition(private val mCtx: Activity, private val list: List<FoodDetailNewBean.NewArrayBean>) : RecyclerView.Adapter<AdapterNutrition.ItemHolder>() {
    private var on_attach = true
    var DURATION: Long = 500
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_nutrtions, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // "0.00" always prints exactly two decimals, using the default locale's separator and
        // HALF_EVEN rounding. For example, 3.14159 becomes 3.14 and 2 becomes 2.00.
        val df = DecimalFormat("0.00")
        holder.tvName.text = list[position].name
        val amount = list[position].amount
        // When amount is null or empty, tvUnit is cleared, so a recycled row keeps no earlier value.
        if (!amount.isNullOrEmpty()) {
            // amount is a string, so a non-numeric value throws NumberFormatException here.
            holder.tvUnit.text = df.format(amount.toDouble())+" "+list[position].unit_name
        } else {
            holder.tvUnit.text = ""
        }
        val item = list[position].item
        if (!item.isNullOrEmpty()) {
            holder.llContainer.visibility = View.VISIBLE
            // Without this, rebinding a recycled holder would append a second copy of the nested
            // rows.
            holder.llContainer.removeAllViews()
            for(innerObj in item){
                // Inflating with a null parent drops the root layout params from the row XML, so
                // llContainer applies its own default params when the view is added.
                val innerView = LayoutInflater.from(mCtx).inflate(R.layout.layout_nutritions_row,null)
                innerView.findViewById<TextView>(R.id.tvName).text = innerObj.name
                if(innerObj.unit_name.isNullOrBlank()){
                    // The nested amount is parsed with no empty check, so a blank or non-numeric
                    // value throws here.
                    innerView.findViewById<TextView>(R.id.tvUnit).text = df.format(innerObj.amount.toDouble())+" "+innerObj.unit_name
                }else {
                    innerView.findViewById<TextView>(R.id.tvUnit).text = df.format(innerObj.amount.toDouble())+" "+innerObj.unit_name
                    }
                holder.llContainer.addView(innerView)
            }
        } else {
            // The container is only hidden, not emptied; nested views from an earlier bind stay
            // inside it but are not shown.
            holder.llContainer.visibility = View.GONE
        }

        setAnimation(holder.itemView, position)
        val textViews = arrayListOf<TextView>(holder.tvName, holder.tvUnit)

        for (i in textViews.indices) {
            textViews[i].setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                Utils.getSize(textViews[i], mCtx)
            )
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
     * While on_attach is true, row i waits (i + 1) * DURATION / 3. For example, row 1 waits 2 *
     * 500 / 3 = 333 ms. After the scroll callback runs, every row waits DURATION / 2 = 250 ms.
     */
    private fun setAnimation(itemView: View, i: Int) {
        var position = i
        if (!on_attach) {
            position = -1
        }
        val isNotFirstItem = position == -1
        position++
        itemView.alpha = 0f
        val animatorSet = AnimatorSet()
        val animator: ObjectAnimator = ObjectAnimator.ofFloat(itemView, "alpha", 0f, 0.5f, 1.0f)

        ObjectAnimator.ofFloat(itemView, "alpha", 0f).start()
        animator.startDelay = if (isNotFirstItem) DURATION / 2 else position * DURATION / 3
        animator.duration = 500
        animatorSet.play(animator)
        animator.start()
    }

    /**
     * Each view is looked up once per holder, and the non-null casts throw if the row layout lacks
     * any of these ids.
     */
    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvUnit = itemView.findViewById(R.id.tvUnit) as TextView
        val tvName = itemView.findViewById(R.id.tvName) as TextView
        val llContainer = itemView.findViewById(R.id.llContainer) as LinearLayout
        val rootNutrtion=itemView.findViewById(R.id.rootNutrtion) as LinearLayout
    }
}
