/*
 * Shows a list of strings as single-text rows for a picker dialog, one row per entry, with the
 * text size reapplied through Utils.getSize on each bind.
 */
package com.bridavik.nutrition.ui.adapter

import android.app.Activity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bridavik.nutrition.R
import com.bridavik.nutrition.utils.Utils

class BasicAdapterPickerItem(private val mCtx: Activity , private val list: List<String>) :
    RecyclerView.Adapter<BasicAdapterPickerItem.ItemHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup , viewType: Int): ItemHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_dailog_picker , parent , false)
        return ItemHolder(v)
    }

    override fun onBindViewHolder(holder: ItemHolder , position: Int) {
        // Row text is the string at the same index; an empty list yields no rows.
        holder.tvName.setText(list[position])

        holder.tvName.setOnClickListener(View.OnClickListener { })

        holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP , Utils.getSize(holder.tvName , mCtx))

    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView

        init {
            tvName = itemView.findViewById(R.id.tvTitle)
        }
    }
}
