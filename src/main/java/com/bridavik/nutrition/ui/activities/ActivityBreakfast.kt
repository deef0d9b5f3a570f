/*
 * Prepares the breakfast screen: its content is the layout inflated in getLayoutView, and onCreate
 * gives the rvBreakfast RecyclerView a vertical linear layout manager.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridavik.nutrition.R

class ActivityBreakfast : BaseActivity() {
    private val activity: Activity = this


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme_NoActionBar)

        val rvBreakfast:RecyclerView = findViewById(R.id.rvBreakfast)
        // Passing false keeps items in normal top-to-bottom order instead of reversed.
        rvBreakfast.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL,false)

    }

    override fun getLayoutView(): View {
        return LayoutInflater.from(this).inflate(R.layout.activity_breakfast, null)
    }
}
