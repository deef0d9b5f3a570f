/*
 * Inflates item_premium rows for a fixed count of five; the holder keeps no view references and
 * binding sets nothing, so every row shows the layout exactly as inflated.
 */
package com.bridavik.nutrition.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bridavik.nutrition.R

class AdapterPremium(private val mCtx: Activity) : RecyclerView.Adapter<AdapterPremium.ItemHolder>() {

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_premium, parent, false)

        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
    }

    override fun getItemCount(): Int {
        // The count is constant and does not depend on any data.
        return 5
    }
}
