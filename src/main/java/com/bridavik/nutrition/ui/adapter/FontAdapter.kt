/*
 * Lists font names in a RecyclerView, showing each name in its own typeface and putting a check
 * icon on the one stored under the "textfont" preference. Each bind fades the row in, sets its
 * text and typeface, then applies the size from Utils.getSize. The onAttach flag links
 * onAttachedToRecyclerView and setAnimation: while it is true, rows fade in with a delay that
 * grows with position, and once the Utils.onScroll callback clears it, every row uses one fixed
 * delay.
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

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.bridavik.nutrition.R
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.Utils

class FontAdapter (val context: Activity, val result: Array<String>) : RecyclerView.Adapter<FontAdapter.ItemHolder>() {
    /**
     * Base time in milliseconds for the fade-in start delays; the fade length itself is fixed at
     * 500 ms.
     */
    var DURATION: Long = 500
    /**
     * Starts true and is only ever set to false, by the callback passed to Utils.onScroll.
     */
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

        // The match is exact and case-sensitive, so only an entry spelled exactly like the stored
        // value shows the check, and all others hide it with GONE.
        if (result[position]== PrefManager.getString("textfont")){
            holder.ivCheck.visibility = View.VISIBLE
        }else{
            holder.ivCheck.visibility = View.GONE
        }

        // Each name below maps to one bundled font; a name matching none of them leaves the
        // TextView's current typeface unchanged.
        if (result[position] == "Segoe UI"){
            holder.tvfont.typeface = ResourcesCompat.getFont(context, R.font.segoeui)
        }
        if (result[position]== "Montserrat"){
            holder.tvfont.typeface = ResourcesCompat.getFont(context, R.font.montserratr)
        }
        if (result[position]== "Playfair Display"){
            holder.tvfont.typeface = ResourcesCompat.getFont(context, R.font.playfairdisplayr)
        }
        if (result[position]== "Nunito Sans"){
            holder.tvfont.typeface = ResourcesCompat.getFont(context, R.font.nunitosansr)
        }
        if (result[position]== "Proxima Nova"){
            holder.tvfont.typeface = ResourcesCompat.getFont(context, R.font.proximanovar)
        }
        if (result[position]== "Butler"){
            holder.tvfont.typeface = ResourcesCompat.getFont(context, R.font.butlerregular)
        }
        if (result[position]== "Consolas"){
            holder.tvfont.typeface = ResourcesCompat.getFont(context, R.font.consolar)
        }
        if (result[position]== "Helvetica"){
            holder.tvfont.typeface = ResourcesCompat.getFont(context, R.font.helveticar)
        }

            holder.tvfont.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getSize(holder.tvfont, context))

    }

    /**
     * Fades the row from alpha 0 to 1. While onAttach holds, the delay is (i + 1) * DURATION / 3
     * with integer division, so i = 0 waits 166 ms and i = 2 waits 500 ms; afterwards every row
     * waits DURATION / 2, which is 250 ms.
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
        val ivCheck  = itemView.findViewById(R.id.ivCheck) as ImageView


    }

    private fun checkuncheck(img: ImageView) {
        if (img.isSelected) {
            img.isSelected = false

        } else {
            img.isSelected = true
            img.setImageResource(R.drawable.ic_round_check)
        }
    }

}
