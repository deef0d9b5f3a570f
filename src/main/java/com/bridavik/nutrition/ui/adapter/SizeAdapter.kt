/*
 * Lists text size labels in a RecyclerView, reusing the item_font row and the same fade-in logic
 * and onAttach flag as the font list. On bind, "Small" is set to 14 sp, "Medium" to 16 sp and any
 * other label to 18 sp, and then the size from Utils.getSize is applied to the same TextView.
 */
package com.bridavik.nutrition.ui.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bridavik.nutrition.R
import com.bridavik.nutrition.utils.Utils

class SizeAdapter (val context: Activity, val result: Array<String>) : RecyclerView.Adapter<SizeAdapter.ItemHolder>() {
    var DURATION: Long = 500
    private var onAttach = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_font, parent, false)
        return ItemHolder(v)
    }

    override fun getItemCount(): Int {
        return result.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        Utils.onScroll(recyclerView) { onAttach = false }
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        setAnimation(holder.itemView, position)
        holder.tvfont.setText(result[position])

        // The match is exact, so any label other than these two, including a differently spelled
        // one, falls to the 18 sp branch.
        if (result[position]== "Small"){
            holder.tvfont.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }else{
            if (result[position]== "Medium"){
                holder.tvfont.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            }else{
                holder.tvfont.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            }
        }

        holder.tvfont.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getSize(holder.tvfont, context))

    }

    /**
     * Uses the same delay rule as the font list: row i waits (i + 1) * 500 / 3 ms until onAttach
     * is cleared, then a flat 250 ms.
     */
    private fun setAnimation(itemView: View, i: Int) {
        var position = i
        if (!onAttach) {
            position = -1
        }

        val isNotFirstItem = position == -1
        position++
        itemView.alpha = 0f
        val animatorSet = AnimatorSet()
        val animator = ObjectAnimator.ofFloat(itemView, "alpha", 0f, 0.5f, 1.0f)
        ObjectAnimator.ofFloat(itemView, "alpha", 0f).start()
        animator.startDelay = if (isNotFirstItem) DURATION / 2 else position * DURATION / 3
        animator.duration = 500
        animatorSet.play(animator)
        animator.start()
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvfont  = itemView.findViewById(R.id.tvfont) as TextView
        /**
         * This adapter looks up ivCheck but never changes it, so it keeps whatever visibility the
         * layout gives it.
         */
        val ivCheck  = itemView.findViewById(R.id.ivCheck) as ImageView


    }
}
