/*
 * Inflates five item_profile rows and, on every bind, sets the name text size from Utils.getSize,
 * passing the possibly null Activity through unchanged.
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

class AdapterProfile(private val mCtx: Activity?) : RecyclerView.Adapter<AdapterProfile.ItemHolder>() {

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvname: TextView = itemView.findViewById(R.id.tvname)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_profile, parent, false)

        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // Applied on each bind rather than once at creation, so a recycled holder gets its size
        // set again for its new position.
        holder.tvname.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            Utils.getSize(
                holder.tvname,
                mCtx
            )
        )
    }

    override fun getItemCount(): Int {
        // Fixed row count, independent of any list.
        return 5
    }
}
