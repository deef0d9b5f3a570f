/*
 * Shows a growth screen built from two intent extras. The "growth" string drives a circular
 * progress bar and a percentage label. The serializable "data" list of categories drives a pie
 * chart and a list of each category's share of the total kcal. setupData needs category to be
 * assigned first. It drops the last category, turns each remaining one into a percentage, and
 * passes slices and colors in matching order to setUpPieChartData. The legend is later rebuilt
 * from the same trimmed list, so names and colors line up with the slices.
 */
package com.bridavik.nutrition.ui.activities

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.ChildDetailsBean
import com.bridavik.nutrition.models.FoodGrowth
import com.bridavik.nutrition.ui.adapter.AdapterFoodGrowth
import com.bridavik.nutrition.utils.Utils
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import kotlinx.android.synthetic.main.activity_detail_growth.*
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.ArrayList

class ActivityDetailGrowth : BaseActivity() {
    override fun getLayoutView(): View {
        return LayoutInflater.from(this).inflate(R.layout.activity_detail_growth, null)
    }
    /**
     * setupData shrinks this list by one, and the legend later reads the shortened list.
     */
    lateinit var category: MutableList<ChildDetailsBean.CategoryBean>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeColor(this@ActivityDetailGrowth, "#FFFFFF", true)
        setTheme(R.style.AppTheme_NoActionBar)
        val list = listOf(
            tvGrowthes,
            tvTime
        )
        tvTitle.text = "Growth"


        // The cast is unchecked, and the !! throws if the "data" extra is absent.
        category = (intent.getSerializableExtra("data") as MutableList<ChildDetailsBean.CategoryBean>?)!!


        setupData()

        ivBack.setOnClickListener {
            finish()
        }

        list.forEach { textView ->
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getSize(textView, this))
        }
    }

    private fun setupData() {

        // The growth string is parsed as a Double, which throws if it is missing or not numeric;
        // the progress bar gets the raw value against a maximum of 100.
        circularProgress.setProgress(intent.getStringExtra("growth")!!.toDouble(), 100.0)
        // The label is capped but the progress value is not: "42.5" shows "42.5%", while "130"
        // shows "100%".
        tvTime.text =
            if (intent.getStringExtra("growth")!!
                    .toDouble() >= 100.0
            ) "100%" else intent.getStringExtra("growth") + "%"

        // Rounds up to at most two decimals for pie labels only, so 33.3333 becomes "33.34"; the
        // list gets the unrounded value.toString().
        val df = DecimalFormat("#.##")
        df.roundingMode = RoundingMode.CEILING
        // Drops the final category before any totals are computed, and throws on an empty list.
        category.removeAt(category.size - 1)
        val totalPer = getTotal(category)


        val foodGrowth = mutableListOf<FoodGrowth>()

        val pieEntries: ArrayList<PieEntry> = ArrayList()
        val colors: ArrayList<Int> = ArrayList()

        category.forEach {
            // This guard avoids dividing by zero; when every kcal is zero, each category gets a 0%
            // slice and "0.0" in the list.
            if (totalPer != 0.0) {
                // Example: kcal values 150 and 50 give a total of 200, so the shares are 75.0 and
                // 25.0.
                val value = (it.kcal.toDouble() / totalPer) * 100.0
                foodGrowth.add(FoodGrowth(it.name, value.toString()))
                pieEntries.add(PieEntry(value.toFloat(), "${df.format(value)}%"))
            } else {
                pieEntries.add(PieEntry(0f, "0%"))
                foodGrowth.add(FoodGrowth(it.name, "0.0"))
            }
            // Colors are added in the same order as the slices so each slice gets its category's
            // color; parseColor throws on a malformed string.
            colors.add(Color.parseColor(it.color))
        }

        rvItems.layoutManager = LinearLayoutManager(this)

        rvItems.adapter = AdapterFoodGrowth(this, foodGrowth)

        setUpPieChartData(pieEntries, colors)
    }

    /**
     * Adds up every category's kcal converted to Double; an empty list gives 0.0.
     */
    private fun getTotal(category: List<ChildDetailsBean.CategoryBean>): Double {
        var total = 0.0
        category.forEach {
            total += it.kcal.toDouble()
        }
        return total
    }


    private fun setUpPieChartData(pieEntries: ArrayList<PieEntry>, colors: ArrayList<Int>) {
        val pieDataSet = PieDataSet(pieEntries, "")
        // A text size of zero hides the numeric values on the slices, leaving only the percentage
        // entry labels.
        pieDataSet.valueTextSize = 0f
        pieDataSet.colors = colors
        pieChart.data = PieData(pieDataSet)

        pieChart.setEntryLabelColor(Color.BLACK)
        pieChart.setEntryLabelTextSize(14f)
        pieChart.setEntryLabelTypeface(ResourcesCompat.getFont(this, R.font.montserratr))
        pieChart.centerTextRadiusPercent = 0f

        pieChart.description.isEnabled = false

        // The transparent ring and the hole use the same radius, so no translucent band shows
        // around the hole.
        pieChart.transparentCircleRadius = 30f


        pieChart.holeRadius = 30f


        pieChart.animateY(1000)
        val legend = pieChart.legend
        val list = mutableListOf<LegendEntry>()
        // A custom legend is needed because slice labels carry percentages, not names; each entry
        // takes its category's name and color in slice order.
        category.forEach { s ->
            val legendEntry = LegendEntry()
            legendEntry.label = s.name
            legendEntry.formColor = Color.parseColor(s.color)
            list.add(legendEntry)
        }
        legend.setCustom(list)
        pieChart.legend.isEnabled = true
    }
}
