/*
 * Binds report child entries to pill-shaped rows, each showing a name and a circular image. The
 * image is loaded from AppConstant.IMAGEBASEURL joined with the entry's image path. A row's look
 * follows isSelected as read at bind time, so changing a selection needs a notify call on this
 * adapter before the row redraws.
 */
package com.bridavik.nutrition.ui.adapter

import android.app.Activity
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
import com.bridavik.nutrition.models.ReportBean
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils

class AdapterReportChild(
    private val context: Activity ,
    private val childData: List<ReportBean.ChildDataBean>
) : RecyclerView.Adapter<AdapterReportChild.ItemHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup , viewType: Int): ItemHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_child , parent , false)
        return ItemHolder(v)
    }

    override fun onBindViewHolder(holder: ItemHolder , position: Int) {

        // Selected rows get a green pill with white text and others a light grey pill with black
        // text; each branch sets both, so recycled rows never keep the previous row's colours.
        if (childData[position].isSelected) {
            holder.rltvReport.setBackground(RoundView(Color.parseColor("#41B400") , Utils.getRadius(100f)))
            holder.tvName.setTextColor(Color.WHITE)
        } else {
            holder.rltvReport.setBackground(RoundView(Color.parseColor("#EFEFEF") , Utils.getRadius(100f)))
            holder.tvName.setTextColor(Color.BLACK)
        }

        // White backdrop for the image, given a much larger radius argument than the row pill.
        holder.ivImage.setBackground(RoundView(Color.parseColor("#FFFFFF") , Utils.getRadius(1000f)))

        holder.tvName.setText(childData[position].name)

        Utils.loadImage(context , AppConstant.IMAGEBASEURL + childData[position].image , holder.ivImage)


        // Text size comes from Utils.getSize on each bind, so recycled rows match the current
        // setting.
        holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP , Utils.getSize(holder.tvName , context))
    }

    override fun getItemCount(): Int {
        return childData.size
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rltvReport: LinearLayout
        val ivImage: ImageView
        val tvName: TextView


        init {
            rltvReport = itemView.findViewById(R.id.rltReport)
            ivImage = itemView.findViewById(R.id.ivImage)
            tvName = itemView.findViewById(R.id.tvName)
        }
    }
}
