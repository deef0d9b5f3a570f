/*
 * Shows each HomeBean.ChildDataBean record as a layout_child_info card in a RecyclerView.
 * ItemHolder finds the card's views once per inflation. onBindViewHolder fills them from the
 * record at the given position and loads the profile image from AppConstant.IMAGEBASEURL plus the
 * record's image path. It also sends a tap on the card to DairyFragment.gotoDetails with that
 * record's id.
 */
package com.bridavik.nutrition.ui.adapter

import android.app.Activity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.HomeBean
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.ui.fragments.DairyFragment
import com.bridavik.nutrition.utils.CircleImageView
import com.bridavik.nutrition.utils.Utils

/**
 * The item count and each bind read list, so positions follow its current contents.
 */
class ChildAdapter(
    private val context: Activity,
    private var list: List<HomeBean.ChildDataBean>,
    private val dairyFragment: DairyFragment
) : RecyclerView.Adapter<ChildAdapter.ItemHolder>() {

    /**
     * Recycled cards reuse these lookups instead of searching the view tree on every bind.
     */
    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivGender = itemView.findViewById<ImageView>(R.id.ivGender)
        val childCircularProgress = itemView.findViewById<CircularProgressIndicator>(
            R.id.childCircularProgress
        )
        val ivImageProfile: ImageView = itemView.findViewById<CircleImageView>(R.id.ivImageProfile)
        val tvGender = itemView.findViewById<TextView>(R.id.tvGender)
        val tvName = itemView.findViewById<TextView>(R.id.tvName)
        val tvWeight = itemView.findViewById<TextView>(R.id.tvWeight)
        val tvHeight = itemView.findViewById<TextView>(R.id.tvHeight)
        val tvGrowthPercentage = itemView.findViewById<TextView>(R.id.tvGrowthPercentage)
        val tvGrowth = itemView.findViewById<TextView>(R.id.tvGrowth)

    }

    /**
     * attachToRoot is false because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_child_info, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val data = list[position]
        holder.tvName.text = data.name
        holder.tvGender.text = data.gender

        // Only the exact string "male" picks the boy icon and label; any other value, including
        // null or "Male", shows Girl.
        if (data.gender == "male") {
            holder.ivGender.setImageResource(R.drawable.ic_male_white)
            holder.tvGender.text = "Boy"
        } else {
            holder.ivGender.setImageResource(R.drawable.ic_female_white)
            holder.tvGender.text = "Girl"
        }


        // A zero height shows as "-" and a blank or null unit drops the brackets, so height 0 with
        // no unit renders "Height : - ", and 92.5 with cm renders "Height : 92.5 (cm)".
        var height =
            if (data.height.toDouble() == 0.0) "-" else "${data.height}";
        var height_unit =
            if (data.height_unit.isNullOrBlank()) "" else "(${data.height_unit})"

        var weight =
            if (data.weight.toDouble() == 0.0) "-" else "${data.weight}"

        var weight_unit =
            if (data.weight_unit.isNullOrBlank()) "" else "(${data.weight_unit})"


        holder.tvWeight.text =
            "Weight : $weight $weight_unit"
        holder.tvHeight.text =
            "Height : $height $height_unit"

        // The label caps at 100%: growth 120 shows "100%", while 85.5 shows "85.5%".
        holder.tvGrowthPercentage.text =
            if (data.growth.toDouble() >= 100.0) "100%" else "${data.growth}%"

        // The indicator gets the raw growth against a maximum of 100.0, unlike the capped label
        // above.
        holder.childCircularProgress.setProgress(data.growth.toDouble(), 100.0)


        Utils.loadImage(
            context,
            AppConstant.IMAGEBASEURL + data.image,
            holder.ivImageProfile
        )


        // The listener captures this record's id at bind time, and rebinding a recycled holder
        // replaces it.
        holder.itemView.setOnClickListener(View.OnClickListener {
            dairyFragment.gotoDetails(data.id)
        })

        // Each view gets the sp size that Utils.getSize returns for it. The inner list has the
        // same order as the outer one, so index selects the view being sized.
        listOf(
            holder.tvName,
            holder.tvGender,
            holder.tvWeight,
            holder.tvHeight,
            holder.tvGrowthPercentage,
            holder.tvGrowth
        ).forEachIndexed { index, item ->
            with(item) {
                this.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    Utils.getSize(
                        listOf(
                            holder.tvName,
                            holder.tvGender,
                            holder.tvWeight,
                            holder.tvHeight,
                            holder.tvGrowthPercentage,
                            holder.tvGrowth
                        )[index], context
                    )
                )
            }
        }

    }


    override fun getItemCount(): Int {
        return list.size
    }
}
