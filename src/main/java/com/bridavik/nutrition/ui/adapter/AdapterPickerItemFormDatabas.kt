/*
 * Shows each FoodDetailsBean.PortionDataBean as a picker row labelled with the first non-blank
 * value among portion_description, portion_name and modifier. The first row shows only that label,
 * and every later row adds its gram weight. Each bind also starts a fade-in and applies a text
 * size from Utils.getSize. An on_attach flag, cleared by the Utils.onScroll callback, turns the
 * position-staggered fade delay into a fixed one.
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
import com.bridavik.nutrition.models.FoodDetailsBean
import com.bridavik.nutrition.utils.Utils

class AdapterPickerItemFormDatabas(
    private val mCtx: Activity,
    private val list: List<FoodDetailsBean.PortionDataBean>
) :
    RecyclerView.Adapter<AdapterPickerItemFormDatabas.ItemHolder>() {

    var DURATION: Long = 200
    private var on_attach = true
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dailog_picker, parent, false)
        return ItemHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {

        // Modifier is used without a blank check, so a row whose three fields are all blank or
        // null shows whatever modifier holds.
        val text = if (!list[position].portion_description.isNullOrBlank()) {
            list[position].portion_description
        } else if (!list[position].portion_name.isNullOrBlank()) {
            list[position].portion_name
        } else {
            list[position].modifier
        }


        // Position 0 gets no weight suffix; any other row reads, for example, "1 cup (240G)" from
        // text "1 cup" and gram_weight 240.
        if (position == 0) {
            holder.tvName.text = text
        } else {
            holder.tvName.text = "${text} (${list[position].gram_weight}G)"
        }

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
        // While the flag is set, rows 0 and 2 wait 66 and 200 ms (200*(position+1)/3, Long
        // division); once it clears, every row waits 100 ms.
        animator.startDelay = if (position == -1) DURATION / 2 else DURATION * (position + 1) / 3
        animator.duration = 500
        animatorSet.play(animator)
        animator.start()
    }


    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvTitle)
    }

}
