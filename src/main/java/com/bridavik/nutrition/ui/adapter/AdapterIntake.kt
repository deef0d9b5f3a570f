/*
 * Lists nutrient rows, each with a name, an amount and an icon that compares intake with the
 * remanded value. type chooses which value is shown: 1 shows intake, any other value shows
 * remanded. Each bind starts a fade-in. Its delay grows with position until the callback passed to
 * Utils.onScroll sets on_attach to false; after that, every row gets the same short delay. Text
 * sizes are reapplied through Utils.getSize on every bind.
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
import com.bridavik.nutrition.models.IntakeBean
import com.bridavik.nutrition.utils.Utils

class AdapterIntake(private val mCtx: Activity, private val list: List<IntakeBean>, private val type: Int) : RecyclerView.Adapter<AdapterIntake.ItemHolder>() {
    /**
     * Starts true and is only ever set to false, by the scroll callback. Staggered delays
     * therefore apply only to rows bound before that callback runs.
     */
    private var on_attach = true
    /**
     * Base time in milliseconds for the fade-in delays. It is public and mutable, and it is read
     * on each bind.
     */
    var DURATION: Long = 500

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_intake_values, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.tvName.text = list[position].name
        when {
            list[position].intake.toDouble() < list[position].remanded.toDouble() -> {
                holder.icon.setImageDrawable(mCtx.resources.getDrawable(R.drawable.ic_growthred))
                holder.icon.rotation = 180f
            }
            list[position].intake.toDouble() == list[position].remanded.toDouble() -> {
                holder.icon.setImageDrawable(mCtx.resources.getDrawable(R.drawable.ic_blue))
                holder.icon.rotation = 0f
            }
            list[position].intake.toDouble() > list[position].remanded.toDouble() -> {
                holder.icon.rotation = 0f
                holder.icon.setImageDrawable(mCtx.resources.getDrawable(R.drawable.ic_suggest))
            }

        }

        // type 1 shows intake and any other type shows remanded, each with " GM" appended.
        if (type == 1) {
            if(list[position].name=="Calcium"||list[position].name=="Iron"){
                holder.tvUnit.text = list[position].intake + " GM"
            }else {
                holder.tvUnit.text = list[position].intake + " GM"
            }

        }else{
            if(list[position].name=="Calcium"||list[position].name=="Iron"){
                holder.tvUnit.text = list[position].remanded + " GM"
            }else {
                holder.tvUnit.text = list[position].remanded + " GM"
            }
        }


        setAnimation(holder.itemView, position)
        val textViews = arrayListOf<TextView>(holder.tvName,holder.tvUnit)

        for (i in textViews.indices) {
            textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getSize(textViews[i], mCtx))
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The callback only clears on_attach, which switches setAnimation from staggered delays to
        // the fixed delay.
        Utils.onScroll(recyclerView) { on_attach = false }
        super.onAttachedToRecyclerView(recyclerView)
    }

    /**
     * While on_attach is true, row i waits (i + 1) * DURATION / 3 using Long integer division. For
     * example, row 0 waits 166 ms and row 2 waits 3 * 500 / 3 = 500 ms. Once on_attach is false,
     * position becomes -1 and every row waits DURATION / 2 = 250 ms.
     */
    private fun setAnimation(itemView: View, i: Int) {
        var position = i
        if (!on_attach) {
            position = -1
        }
        // This is true only after on_attach is cleared; it does not depend on which row is being
        // bound.
        val isNotFirstItem = position == -1
        position++
        itemView.alpha = 0f
        val animatorSet = AnimatorSet()
        val animator: ObjectAnimator = ObjectAnimator.ofFloat(itemView, "alpha", 0f, 0.5f, 1.0f)

        // Drives alpha to 0 straight away, together with the direct assignment above, so the row
        // stays hidden until the delayed animator starts.
        ObjectAnimator.ofFloat(itemView, "alpha", 0f).start()
        animator.startDelay = if (isNotFirstItem) DURATION / 2 else position * DURATION / 3
        animator.duration = 500
        animatorSet.play(animator)
        animator.start()
    }

    /**
     * Looks up the three views once per holder. A missing id makes the non-null cast throw when
     * the holder is created.
     */
    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById(R.id.icon) as ImageView
        val tvUnit = itemView.findViewById(R.id.tvUnit) as TextView
        val tvName = itemView.findViewById(R.id.tvName) as TextView
    }
}
