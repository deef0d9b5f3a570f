/*
 * Shows subscription plans in a RecyclerView, one row per entry in price, with Productid read at
 * the same position to choose the row's styling and to identify the plan when subscribing. Each
 * bind strikes through the discounted price, gives the button a rounded white background, fills
 * the labels and price, and routes button taps to the hosting ActivityPlans, which receives the
 * product id and position.
 */
package com.bridavik.nutrition.ui.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridavik.nutrition.R
import com.bridavik.nutrition.ui.activities.ActivityPlans
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils

class AdapterPlans(
    private val mCtx: Activity,
    private val price: List<String>,
    val Productid: List<String>
) : RecyclerView.Adapter<AdapterPlans.ItemHolder>() {

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        val tvDiscountedPrice: TextView = itemView.findViewById(R.id.tvDiscountedPrice)
        val tvTag: TextView = itemView.findViewById(R.id.tvTag)
        val tvPrice: TextView = itemView.findViewById(R.id.tvPrice)
        val tvPlanContent: TextView = itemView.findViewById(R.id.tvPlanContent)
        val tvPlanTitle: TextView = itemView.findViewById(R.id.tvPlanTitle)
        val btnSubscribe: Button = itemView.findViewById(R.id.btnSubscribe)
        val ivBaseBg: ImageView = itemView.findViewById(R.id.ivBaseBg)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_plans, parent, false)

        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // OR-ing the flags is idempotent, so a recycled row that already has strike-through and
        // anti-aliasing keeps exactly those flags.
        holder.tvDiscountedPrice.paintFlags =
            holder.tvDiscountedPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

        holder.btnSubscribe.background =
            RoundView(Color.WHITE, Utils.getRadius(100F))

        // Only this exact id gets the yearly image and labels; any other id, including one
        // differing only in case, takes the monthly branch.
        if(Productid[position] == "minimealtimessubsribtion"){
            holder.ivBaseBg.setImageResource(R.drawable.ic_recepiedfour)
            holder.tvTag.text = "Best Value"
            holder.tvPlanTitle.text = "1 Year"
        } else {
            holder.ivBaseBg.setImageResource(R.drawable.ic_receipesone)
            holder.tvTag.text = "Good Value"
            holder.tvPlanTitle.text = "1 Month"
        }

        holder.tvPrice.text = price[position]
        // The cast requires the Activity passed in to be an ActivityPlans; any other Activity type
        // throws ClassCastException when the button is tapped.
        holder.btnSubscribe.setOnClickListener {
            (mCtx as ActivityPlans).subscribePlan(Productid[position], position)
        }
    }

    override fun getItemCount(): Int {
        return price.size
    }
}
