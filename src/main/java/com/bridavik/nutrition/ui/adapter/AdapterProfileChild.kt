/*
 * Lists children from childData with a name, a remotely loaded image and a fade-in, and opens
 * ActivityChildDetail for the tapped child. on_attach starts true and is cleared by the scroll
 * callback registered in onAttachedToRecyclerView; setAnimation reads it to choose between
 * staggered delays for the rows bound first and a single fixed delay afterward.
 */
package com.bridavik.nutrition.ui.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.HomeBean
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.ui.activities.ActivityChildDetail
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils

class AdapterProfileChild(
    private val context: Activity, private val childData: List<HomeBean.ChildDataBean>
) :
    RecyclerView.Adapter<AdapterProfileChild.ItemHolder>() {

    /**
     * Base in milliseconds for the start delays in setAnimation; the fade length itself is set
     * separately.
     */
    var DURATION: Long = 500

    /**
     * Never set back to true, so once the callback has fired, every later bind uses the fixed
     * delay.
     */
    private var on_attach = true

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val rltvReport = itemView.findViewById<LinearLayout>(R.id.rltReport)
        val ivImage = itemView.findViewById<ImageView>(R.id.ivImage)
        val tvName = itemView.findViewById<TextView>(R.id.tvName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_child, parent, false)

        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.rltvReport.background = RoundView(
            Color.parseColor("#EFEFEF"),
            Utils.getRadius(100F)
        )

        holder.ivImage.background = RoundView(
            Color.parseColor("#FFFFFF"),
            Utils.getRadius(1000F)
        )

        holder.tvName.text = childData[position].name

        // The URL is IMAGEBASEURL concatenated directly with the child's image value, with no
        // separator added.
        Utils.loadImage(
            context,
            AppConstant.IMAGEBASEURL + childData[position].image,
            holder.ivImage
        )

        setAnimation(holder.itemView, position)

        holder.itemView.setOnClickListener {
            val intent = Intent(context, ActivityChildDetail::class.java)
            intent.putExtra("child_id", childData[position].id)
            // The child id travels under the key "child_id", and the result comes back to the
            // hosting Activity with request code 405.
            context.startActivityForResult(intent, 405)
        }

        holder.tvName.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            Utils.getSize(
                holder.tvName,
                context
            )
        )

    }

    override fun getItemCount(): Int {
        return childData.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The lambda only flips the flag; all staggering decisions stay in setAnimation.
        Utils.onScroll(recyclerView) { on_attach = false }
        super.onAttachedToRecyclerView(recyclerView)
    }

    private fun setAnimation(view: View, position: Int) {

        var delayPosition = position
        if (!on_attach) {
            delayPosition = -1
        }

        val isNotFirstItem = delayPosition == -1
        delayPosition += 1
        // Hiding the row first keeps it invisible during the start delay, until the fade begins.
        view.alpha = 0f
        val animatorSet = AnimatorSet()

        val animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 0.5f, 1.0f)
        ObjectAnimator.ofFloat(view, "alpha", 0f).start()

        // With on_attach true, position 0 gives delayPosition 1 and 1*500/3 = 166 ms (Long
        // division), and position 2 gives 500 ms. After the flag clears, delayPosition is -1, so
        // every row waits 250 ms.
        animator.startDelay = if (isNotFirstItem) {
            DURATION / 2
        } else {
            (delayPosition * DURATION / 3)
        }
        animator.duration = 500
        animatorSet.play(animator)
        animator.start()
    }
}
