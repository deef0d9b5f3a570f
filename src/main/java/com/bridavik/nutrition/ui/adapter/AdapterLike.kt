/*
 * Lists the likes from a ThankYouBean result, one text row each. Each row shows the liker's name
 * in bold, followed by the created value, rendered as HTML through Utils.loadHtml, and its text
 * size is reapplied through Utils.getSize on every bind.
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
import com.bridavik.nutrition.models.ThankYouBean
import com.bridavik.nutrition.utils.Utils

class AdapterLike(private val mCtx: Activity, private val list: List<ThankYouBean.ResultBean.LikesBean>) : RecyclerView.Adapter<AdapterLike.ItemHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dailog_picker, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // The bold tag closes after the comma, so only the name and its comma appear bold.
        Utils.loadHtml(holder.tvName,"<b>${list[position].name}, </b>${list[position].created}")
        holder.tvName.setOnClickListener {


        }
        holder.tvName.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            Utils.getSize(holder.tvName, mCtx)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The row reuses the item_dailog_picker layout, whose text view has the id tvTitle.
         */
        val tvName = itemView.findViewById(R.id.tvTitle) as TextView
    }
}
