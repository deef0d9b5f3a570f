/*
 * Shows avatar icons from a list of AvatarsBean and lets the user pick one by tapping. Selection
 * state lives in the shared beans, not in the adapter: each bind reads isSelected to show or hide
 * the check mark, and a tap rewrites isSelected across the whole list and then redraws every row.
 */
package com.bridavik.nutrition.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.AvatarsBean
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils

class AdapterImageDailog(private val mCtx: Context, private val list: List<AvatarsBean>) : RecyclerView.Adapter<AdapterImageDailog.ItemHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image_dailog, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // The grey background is rebuilt on every bind, so a recycled holder always gets the same
        // shape behind the icon.
        holder.ivImage.background = RoundView(Color.parseColor("#E7E7E7"), Utils.getRadius(1000f))
        holder.ivImage.setImageResource(list[position].icon)
        if (list[position].isSelected) {
            holder.ivChk.visibility = View.VISIBLE
        } else {
            holder.ivChk.visibility = View.GONE
        }
        holder.ivImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Selects the tapped bean and clears every other one, so at most one bean is
                // selected after a tap. position was captured when this row was bound, and
                // notifyDataSetChanged rebinds every row, which also attaches fresh listeners with
                // current positions.
                for (i in 0 until list.size) {

                    if (i ==position)
                        list[i].isSelected = true
                    else
                        list[i].isSelected = false

                }

                notifyDataSetChanged()
            }
        })
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivChk = itemView.findViewById(R.id.ivChk) as ImageView
        val ivImage = itemView.findViewById(R.id.ivImage) as ImageView
    }
}
