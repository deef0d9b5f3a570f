/*
 * Shows sort options as rows of a label and an icon, and marks the row at selectedPos as selected.
 * A click on a row's label records that position and reports it to the SortClick passed in.
 */
package com.bridavik.nutrition.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.BeanFilters

class AdapterFilters(
    private val mCtx: Context,
    private val listItem: List<BeanFilters>,
    private val sortClick: SortClick
) :
    RecyclerView.Adapter<AdapterFilters.ItemHolder>() {

    /**
     * A value of -1 matches no position, so every row binds unselected.
     */
    var selectedPos = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_sorting, parent, false)
        return ItemHolder(itemView)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.cbSort.text = listItem[position].name
        holder.ivImage.setImageResource(listItem[position].icon)
        // The flag is set on every bind, which clears it on recycled views.
        holder.cbSort.isSelected = selectedPos == position


        // The selected look of other rows changes only when they are bound again.
        holder.cbSort.setOnClickListener {
            selectedPos = position
            sortClick.OnClickItem(position)
        }
    }

    override fun getItemCount(): Int {
        return listItem.size
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cbSort: TextView = itemView.findViewById(R.id.tvTitle)
        val ivImage: ImageView = itemView.findViewById(R.id.ivImage)

    }

    interface SortClick {
        /**
         * The empty default body lets implementers skip this method, in which case a click only
         * updates selectedPos.
         */
        fun OnClickItem(pos: Int) {}
    }
}
