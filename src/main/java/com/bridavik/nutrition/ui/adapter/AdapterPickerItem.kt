/*
 * Shows each FoodDetailNewBean.PortionsBean as a single picker row labelled with the portion name,
 * followed by its value and unit in parentheses. onCreateViewHolder inflates item_dailog_picker.
 * onBindViewHolder sets the label, starts a fade-in and applies a text size from Utils.getSize.
 * The on_attach flag, cleared through the Utils.onScroll callback, switches setAnimation from
 * position-staggered delays to a fixed one.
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
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.FoodDetailNewBean
import com.bridavik.nutrition.utils.Utils

class AdapterPickerItem(private val mCtx: Activity, private val list: List<FoodDetailNewBean.PortionsBean>) :
    RecyclerView.Adapter<AdapterPickerItem.ItemHolder>() {

    /**
     * With 200, row 0 waits 200*1/3 = 66 ms and row 4 waits 333 ms, while rows bound after the
     * flag clears wait 100 ms.
     */
    var DURATION: Long = 200
    private var on_attach = true
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dailog_picker, parent, false)
        return ItemHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {

        // A non-blank unit is appended as is; otherwise the suffix is empty. So name "slice", val
        // 30 and unit "g" give "slice (30g)", while a blank unit gives "slice (30)".
        val unit = if (!list[position].unit.isNullOrBlank()) {
            list[position].unit
        } else {
            if (list[position].name.isNullOrEmpty())
                list[position].`val`
            ""
        }

        holder.tvName.text = "${list[position].name} (${list[position].`val`}$unit)"
        holder.tvName.setOnClickListener {

        }


        setAnimation(holder.itemView, position)

        holder.tvName.setTextSize(
            TypedValue.COMPLEX_UNIT_SP, Utils.getSize(
                holder.tvName, mCtx
            )
        )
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
        /**
         * Bound to tvTitle in item_dailog_picker, although the field is named tvName.
         */
        val tvName: TextView = itemView.findViewById(R.id.tvTitle)
    }

}
