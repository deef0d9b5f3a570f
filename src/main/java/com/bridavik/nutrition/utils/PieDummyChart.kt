/*
 * Fills a PieChart with seven fixed slices and fills a LinearLayout with a matching hand-built
 * legend, all at construction time from init. setUpPieChartDummy pairs each entry, label and color
 * by index. It hides the chart's slice values, entry labels and built-in legend. It then calls the
 * companion addFLow to draw one swatch-plus-text row per label into parentlayout. addFLow clears
 * parentlayout first, so calling it again replaces the rows rather than appending.
 */
package com.bridavik.nutrition.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.bridavik.nutrition.R
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry

import java.math.RoundingMode
import java.text.DecimalFormat

class PieDummyChart(
    var activity: Activity,
    var parentlayout: LinearLayout,
    var pieChart: PieChart
) {

    init {
        setUpPieChartDummy()
    }

    @SuppressLint("SetTextI18n")
    private fun setUpPieChartDummy() {
        // At most two decimals with CEILING rounding: 25.0 prints "25", 12.5 prints "12.5", 7.5
        // prints "7.5".
        val df = DecimalFormat("#.##")
        df.roundingMode = RoundingMode.CEILING
        val dataEntries: MutableList<PieEntry> = mutableListOf()
        var colors = ArrayList<Int>()
        // Colors match slices and labels by index, so this list needs at least as many entries as
        // labels, or the legend loop and addFLow throw IndexOutOfBoundsException.
        colors.add(Color.parseColor("#93648D"))
        colors.add(Color.parseColor("#4CC3D9"))
        colors.add(Color.parseColor("#7BC8A4"))
        colors.add(Color.parseColor("#FFC65D"))
        colors.add(Color.parseColor("#F16745"))
        colors.add(Color.parseColor("#404040"))
        colors.add(Color.parseColor("#41B400"))

        var labels = ArrayList<String>()
        dataEntries.add(PieEntry(25F, "${df.format(25.0)}%"))
        dataEntries.add(PieEntry(20F, "${df.format(20.0)}%"))
        dataEntries.add(PieEntry(12.5F, "${df.format(12.5)}%"))
        dataEntries.add(PieEntry(17.5F, "${df.format(17.5)}%"))
        dataEntries.add(PieEntry(7.5F, "${df.format(7.5)}%"))
        dataEntries.add(PieEntry(10F, "${df.format(10.0)}%"))
        dataEntries.add(PieEntry(15F, "${df.format(15.0)}%"))

        // Legend text puts a space before the percent sign, unlike the entry labels, e.g. "Carbs:
        // 25 %".
        labels.add("Carbs: " + df.format(25.0)+ " %")
        labels.add("Fat: " + df.format(20.0)+ " %")
        labels.add("Protein: " + df.format(12.5)+ " %")
        labels.add("Fiber: " + df.format(17.5)+ " %")
        labels.add("Calcium: " + df.format(7.5)+ " %")
        labels.add("Sugar: " + df.format(10.0)+ " %")
        labels.add("Iron: " + df.format(15.0)+ " %")

        val dataSet = PieDataSet(dataEntries, "")
        // A zero text size keeps the slice values from showing on the chart.
        dataSet.setValueTextSize(0f)
        dataSet.setColors(colors)
        val pieData = PieData(dataSet)
        pieChart.data = pieData
        pieChart.setEntryLabelTextSize(10F)
        val typeface: Typeface? =
            ResourcesCompat.getFont(activity, R.font.montserratsb)
        pieChart.setEntryLabelTypeface(typeface)
        pieChart.setDrawEntryLabels(false)
        pieChart.setCenterTextRadiusPercent(0f)
        val description = pieChart.description
        description.isEnabled = false
        pieChart.setTransparentCircleRadius(20f)
        pieChart.holeRadius = 50f
        // Animates the slices in along the Y axis over 1000 ms.
        pieChart.animateY(1000)

        var legend = pieChart.legend
        val legendEntries = ArrayList<LegendEntry>()
        for (i in 0 until (labels.size)) {
            val lEntry = LegendEntry()
            lEntry.label = labels.get(i)
            lEntry.formColor = colors.get(i)
            lEntry.formLineWidth = 15F
            legendEntries.add(lEntry)

        }

        pieChart.legend.orientation = Legend.LegendOrientation.VERTICAL

        // The chart's own legend stays off; the custom entries set below are kept on it, but the
        // visible legend is the row list built by addFLow.
        pieChart.legend.isEnabled = false

        // Always true here, since seven fixed entries are added above.
        if (dataEntries.isNotEmpty()) {
            legend.setCustom(legendEntries)
            PieDummyChart.addFLow(activity,parentlayout,labels,colors)

        }

    }

    companion object {
        fun addFLow(
            activity: Activity,parentlayout: LinearLayout,names:ArrayList<String>,colors: ArrayList<Int>
        ) {
            // Cleared first, so repeated calls replace the rows instead of adding duplicates.
            parentlayout.removeAllViews()
            for (i in 0 until names.size) {
                val params = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Margins, padding and the 22 by 22 swatch are raw pixel values, so they look
                // smaller on denser screens; only the text size is in sp.
                params.setMargins(12, 0, 12, 0)
                val linearLayout = LinearLayout(activity)
                linearLayout.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                linearLayout.orientation = LinearLayout.HORIZONTAL
                linearLayout.setPadding(12, 0, 12, 0)
                linearLayout.layout(0,0,100,0)
                var imageView = ImageView(activity)
                linearLayout.addView(imageView)
                imageView.setImageResource(R.drawable.rect_view)
                // Tints the rect_view drawable with the color at the same index as the name.
                imageView.setColorFilter(colors.get(i))
                imageView.layoutParams = LinearLayout.LayoutParams(22, 22)
                val textView = TextView(activity)
                textView.setPadding(12, 0, 12, 0)
                textView.setTextColor(Color.parseColor("#000000"))
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                textView.text = names.get(i)
                textView.gravity = Gravity.CENTER_VERTICAL
                textView.setLines(1)
                // The image was already added above; removing it first keeps the order swatch then
                // text, because adding a view that still has a parent throws
                // IllegalStateException.
                linearLayout.removeAllViews()
                linearLayout.addView(imageView)
                linearLayout.addView(textView)
                linearLayout.gravity = Gravity.CENTER
                parentlayout.addView(linearLayout, params)
            }
        }



    }

}
