/*
 * Shows a nutrition report for the signed-in user's children. It requests report data for a date
 * and a today, weekly or monthly filter, lists the children in a horizontal list, and fills the
 * chosen child's activity minutes, fluid percentage and a pie chart of seven nutrient intakes.
 * Every request goes through the same ApiController call tagged APIREPORTS, and results return
 * through the ResponseListener callbacks, where onSuccess rebuilds the list and renders the chosen
 * child with setupUI. The selectedDate and lastSelected fields carry the date and child choice
 * between the calendar dialog, the filter group, list taps and each new response.
 */
package com.bridavik.nutrition.ui.fragments

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.ReportBean
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.ui.activities.ActivityDetailArticles
import com.bridavik.nutrition.ui.activities.ActivitySuggested
import com.bridavik.nutrition.ui.activities.HomeActivity
import com.bridavik.nutrition.ui.activities.PolicyActivity
import com.bridavik.nutrition.ui.adapter.AdapterReportChild
import com.bridavik.nutrition.utils.OneDayDecorator
import com.bridavik.nutrition.utils.PieDummyChart
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.RecyclerTouchListener
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils
import com.bumptech.glide.Glide
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView
import com.prolificinteractive.materialcalendarview.MaterialCalendarView

import java.math.RoundingMode
import java.text.DecimalFormat

import org.threeten.bp.LocalDate

class ReportsFragment : Fragment(R.layout.fragment_reports), ResponseListener {

    /**
     * Created in onViewCreated and unsubscribed in onDestroyView; touching it before onViewCreated
     * throws UninitializedPropertyAccessException.
     */
    lateinit var apiController: ApiController
    /**
     * Children from the latest report response. It is null before the first success and whenever a
     * response has no child_data. List taps and onSuccess index into it by position.
     */
    var childs: List<ReportBean.ChildDataBean>? = null
    /**
     * Report date in yyyy-MM-dd form. It is set to today only when a session exists, so it stays
     * empty otherwise. The calendar dialog replaces it, every filter change sends it as "date",
     * and the suggested screen receives it.
     */
    var selectedDate: String = ""
    /**
     * Index of the child last tapped. It is kept across responses, so changing the filter or date
     * keeps showing the child at the same position.
     */
    var lastSelected: Int = 0
    /**
     * The info bottom sheet is held in a field so the close button and the link callbacks can
     * dismiss it. A new one is built on each dialogInfo call.
     */
    var dialog: BottomSheetDialog? = null
    var isFrist:Boolean=true
    /**
     * Wires every listener and fires the first report request. The text views are resized last,
     * after all other setup.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        apiController= ApiController(requireActivity(),this)
        // These views are collected only so the loop at the end of this method can apply
        // Utils.getSize to each one.
        val textViews = listOf(view.findViewById<TextView>(R.id.tvReports),
            view.findViewById<TextView>(R.id.tvCalendar),
            view.findViewById<TextView>(R.id.tvNoReportMsg),
            view.findViewById<TextView>(R.id.tvPhysicalActivity),
            view.findViewById<TextView>(R.id.tvTime),
            view.findViewById<TextView>(R.id.tvMinutes),
            view.findViewById<TextView>(R.id.igTvFluid),
            view.findViewById<TextView>(R.id.tvFluidIntakePercentage),
            view.findViewById<TextView>(R.id.tvDetail),
            view.findViewById<TextView>(R.id.tvReadArticle)
        )

        // The same colour is passed as both the fill and the fourth RoundView argument, with a
        // radius from Utils.getRadius(40f).
        view.findViewById<ConstraintLayout>(R.id.linearPhysical).background=
            RoundView(Color.parseColor("#EED8FF"),Utils.getRadius(40f),true, Color.parseColor("#EED8FF"))

        view.findViewById<ConstraintLayout>(R.id.linearLayouts).background=
            RoundView(Color.parseColor("#D9F3FF"),Utils.getRadius(40f),true, Color.parseColor("#D9F3FF"))

        // The pattern gives the full day and month names, so the header reads like "<b>Today,</b>
        // Monday, 05 March".
        val date = Utils.getDate("EEEE, dd MMMM")

        Utils.loadHtml(view.findViewById(R.id.tvCalendar), "<b>Today,</b> $date")


        // Tapping the date row opens the calendar picker, which can replace selectedDate and
        // re-request the report.
        view.findViewById<LinearLayout>(R.id.llDate).setOnClickListener { dialog() }
        view.findViewById<ImageView>(R.id.ivInfo).setOnClickListener { dialogInfo() }
        loadAd()


        // Without the SESSION flag, the host's login dialog is shown and no report is requested.
        // The cast requires the host activity to be a HomeActivity, or it throws
        // ClassCastException.
        if (!PrefManager.getBoolean(AppConstant.SESSION)) {
            (activity as HomeActivity).loginDialog()
        } else {
            val map: MutableMap<String, String> = Utils.getMap()
            map.put("user_id", Utils.getUserInfo().id)
            selectedDate = Utils.getDate("yyyy-MM-dd")
            // The first request carries only user_id and the date. Later requests from the filter
            // group and the calendar also send is_date_filter.
            map["date"] = Utils.getDate("yyyy-MM-dd")

            apiController.jsonCall(AppConstant.APIREPORTS, map)
        }

        view.findViewById<RecyclerView>(R.id.rvReport).addOnItemTouchListener(
            RecyclerTouchListener(activity,
                view.findViewById<RecyclerView>(R.id.rvReport),
                object : RecyclerTouchListener.ClickListener {
                    // Clears isSelected on every child, flags only the tapped one, and redraws the
                    // whole adapter before rendering that child. Nothing happens until a response
                    // has filled childs.
                    override fun onClick(view: View?, position: Int) {

                        if (childs != null) {
                            lastSelected = position
                            for (i in childs!!) {
                                i.isSelected = false
                            }

                            childs?.get(position)?.isSelected = true
                            requireView().findViewById<RecyclerView>(R.id.rvReport).adapter!!.notifyDataSetChanged()
                            setupUI(childs!![position])
                        }
                    }
                })
        )

        // Maps the checked button to "today", "weekly" or "monthly". Any other id leaves the
        // filter empty. The report is then re-requested for the stored selectedDate.
        view.findViewById<RadioGroup>(R.id.rbFilters).setOnCheckedChangeListener { group, checkedId ->
            var tab = ""
            when (checkedId) {
                R.id.rbToday -> tab = "today"
                R.id.rbWeekly -> tab = "weekly"
                R.id.rbMontly -> tab = "monthly"
            }

            val map: MutableMap<String, String> = Utils.getMap()
            map.put("user_id", Utils.getUserInfo().id)
            map.put("date", selectedDate)
            map.put("is_date_filter", tab)

            apiController.jsonCall(AppConstant.APIREPORTS, map)
        }
        // Export shows only a toast and does no other work.
        view.findViewById<Button>(R.id.tvExportReport).setOnClickListener {

            Utils.showToast(activity, "Coming soon", AppConstant.SUCCESS)
        }
        // Opens HomeActivity with the isArtical extra set to true.
        view.findViewById<ConstraintLayout>(R.id.llArtical).setOnClickListener {
            startActivity(
                Intent(activity, HomeActivity::class.java)
                    .putExtra("isArtical", true)
            )
        }


        // Runs after all other setup, so each listed view ends up with the size Utils.getSize
        // returns for it.
        for (i in textViews.indices) {
            textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getSize(textViews[i], activity))
        }
    }

    /**
     * Builds a new calendar dialog on each call. It is preset to today each time, not to
     * selectedDate, and dates after today cannot be picked.
     */
    private fun dialog() {
        val dialog = Dialog(requireActivity(), R.style.DialogFragmentTheme)
        dialog.setContentView(R.layout.dialog_calendar)
        dialog.setCancelable(true)
        val btnOkay = dialog.findViewById<Button>(R.id.btnOkay)
        btnOkay.isEnabled = true

        val calenderView =
            dialog.findViewById<MaterialCalendarView>(R.id.calendarView)
        calenderView.setSelectedDate(LocalDate.now())
        calenderView.state().edit().setMaximumDate(LocalDate.now()).commit()

        calenderView.addDecorator(OneDayDecorator (activity))
        val root = dialog.findViewById<LinearLayout>(R.id.root)
        root.background = RoundView(Color.WHITE, Utils.getRadius(40f))

        dialog.findViewById<Button>(R.id.btnCancel)
            .setOnClickListener { dialog.dismiss() }
        // Okay closes the dialog, stores the picked date, re-requests with the currently checked
        // filter, and rewrites the header.
        dialog.findViewById<Button>(R.id.btnOkay)
            .setOnClickListener {

                dialog.dismiss()
                // LocalDate.toString gives ISO yyyy-MM-dd, the same pattern the header conversion
                // below parses.
                selectedDate = calenderView.selectedDate!!.date.toString()

                var filter = ""

                when(requireView().findViewById<RadioGroup>(R.id.rbFilters).getCheckedRadioButtonId()) {
                    R.id.rbToday -> filter = "today"
                    R.id.rbWeekly -> filter = "weekly"
                    R.id.rbMontly -> filter = "monthly"
                }


                // Unlike the other requests, this map starts from a plain HashMap rather than
                // Utils.getMap, so it holds only these three keys.
                val map: MutableMap<String, String> = HashMap()
                map.put("user_id", Utils.getUserInfo().id)
                map.put("date", selectedDate)
                map.put("is_date_filter", filter)

                apiController.jsonCall(AppConstant.APIREPORTS, map)
                // The header loses its "Today," prefix and switches to the short month pattern,
                // for example "Monday, 05 Mar".
                requireView().findViewById<TextView>(R.id.tvCalendar)
                    .setText(Utils.convertDate("EEEE, dd MMM",selectedDate,"yyyy-MM-dd"))

            }
        dialog.show()
    }

    /**
     * Only the APIREPORTS tag is handled. Each response replaces childs, rebuilds the list,
     * re-renders the chosen child and refreshes the article card.
     */
    override fun onSuccess(tag: String, response: String) {
        if (tag == AppConstant.APIREPORTS) {
            val bean: ReportBean = Gson().fromJson(response, ReportBean::class.java)

            childs = bean.child_data
            // A shorter child list than the one tapped in shows its first child again.
            if (lastSelected >= childs.orEmpty().size) lastSelected = 0
            // The list's layout manager and adapter are replaced only when child_data is present.
            // Otherwise the old adapter stays on screen while childs is null.
            if(bean.child_data != null) {
                // The child at lastSelected is flagged before the adapter is built, so the adapter
                // gets the list with that child already marked.
                childs?.getOrNull(lastSelected)?.isSelected = true
                requireView().findViewById<RecyclerView>(R.id.rvReport).layoutManager =
                    LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                requireView().findViewById<RecyclerView>(R.id.rvReport).adapter =
                    AdapterReportChild(requireActivity(), bean.child_data)
            }

            // With an empty or null child list, setupUI is skipped and the previous child's
            // numbers stay on screen.
            childs?.getOrNull(lastSelected)?.let { setupUI(it) }

            // Only the first article is shown, so the response must contain at least one; indexing
            // [0] on an empty list throws. Its image URL is IMAGEBASEURL followed by the image
            // path.
            Utils.loadImage(
                requireActivity(),
                AppConstant.IMAGEBASEURL+bean.articales_data[0].image,
                requireView().findViewById<RoundedImageView>(
                    R.id.iv_curved
                )
            )

            requireView().findViewById<TextView>(R.id.tvDetail).text =
                bean.articales_data[0].title
            // The listener is replaced on each response and opens the detail screen with that
            // first article's fields as extras.
            requireView().findViewById<TextView>(R.id.tvReadArticle).setOnClickListener {

                Utils.routeToActivity(Intent(activity, ActivityDetailArticles::class.java)
                    .putExtra("image", bean.articales_data[0].image)
                    .putExtra("title", bean.articales_data[0].title)
                    .putExtra("content", bean.articales_data[0].content)
                    .putExtra("time", bean.articales_data[0].created)
                    .putExtra("like", bean.articales_data[0].like_count),requireActivity())

            }

        }

    }

    /**
     * Fills a bottom sheet with R.layout.dialog_info and turns three phrases in its html text into
     * links. Each link dismisses the sheet after routing.
     */
    private fun dialogInfo() {
        val view: View = layoutInflater.inflate(R.layout.dialog_info, null)

        dialog = BottomSheetDialog(requireActivity(), R.style.AppBottomSheetDialogTheme)
        dialog!!.setContentView(view)
        dialog!!.findViewById<ImageView>(R.id.ivcancel)!!.setOnClickListener { dialog!!.dismiss() }
        // Each makeTextLink call rebuilds the text from the current text. SpannableString keeps
        // the spans already present, so all three links survive the three calls.
        dialog!!.findViewById<TextView>(R.id.html)!!.makeTextLink("articles", false, Color.RED) {

            val intent = Intent(requireActivity(), HomeActivity::class.java)
            intent.putExtra("articles", "articles")
            Utils.routeToActivity(intent,requireActivity())
            dialog!!.dismiss()
        }


        dialog!!.findViewById<TextView>(R.id.html)!!
            .makeTextLink("Terms and conditions", false, Color.RED) {

                Utils.routeToActivity(
                    Intent(
                        requireActivity(),
                        PolicyActivity::class.java
                    ).putExtra("T&C", true),requireActivity()
                )
                dialog!!.dismiss()
            }

        dialog!!.findViewById<TextView>(R.id.html)!!
            .makeTextLink("privacy policy", false, Color.RED) {
                Utils.routeToActivity(
                    Intent(
                        requireActivity(),
                        PolicyActivity::class.java
                    ).putExtra("Privacy Policy", true),requireActivity()
                )
                dialog!!.dismiss()
            }
        dialog!!.show()
    }

    /**
     * Writes this child's minutes and fluid share, re-binds the suggested button to this child,
     * and redraws the pie chart.
     */
    private fun setupUI(bean: ReportBean.ChildDataBean) {
        requireView().findViewById<TextView>(R.id.tvTime).text =
            bean.physical_activity_minutes

        // A fluid intake of 75 shows as "75%".
        requireView().findViewById<TextView>(R.id.tvFluidIntakePercentage).text =
            bean.intake_fluid.toString() + "%"
        // The minutes string is parsed as a number against a fixed maximum of 100, so "45" fills
        // 45 of 100. A non-numeric string throws NumberFormatException.
        requireView().findViewById<CircularProgressIndicator>(R.id.circularProgressReport)
            .setProgress(bean.physical_activity_minutes.toDouble(), 100.0)
        // The click listener captures this bean's id and selectedDate. The filter is read when the
        // button is tapped, not when the child is rendered.
        requireView().findViewById<Button>(R.id.btnSuggested).setOnClickListener {
            val intent = Intent(activity, ActivitySuggested::class.java)
                .putExtra("date", selectedDate)
                .putExtra("child_id", bean.id)
                .putExtra("suggested", "suggested")

            var fil = ""

            when (requireView().findViewById<RadioGroup>(R.id.rbFilters)
                .getCheckedRadioButtonId()) {
                R.id.rbToday -> fil = "today"
                R.id.rbWeekly -> fil = "weekly"
                R.id.rbMontly -> fil = "monthly"
            }
            intent.putExtra("filter", fil)


            Utils.routeToActivity(intent,requireActivity())

        }

        // The chart is rebuilt from this child's seven intake values.
        setUpPieChartData(bean)
        setUpPieChartData(bean)
    }

    /**
     * Turns the seven intakes into percentage shares of their sum. For example, carbs 50, fat 20
     * and protein 30 with the rest 0 give a total of 100, so carbs is 50%. With CEILING rounding
     * and "#.##", a share of 33.333… formats as "33.34".
     */
    private fun setUpPieChartData(bean: ReportBean.ChildDataBean) {
        val df = DecimalFormat("#.##")
        df.roundingMode = RoundingMode.CEILING
        var values = ArrayList<PieEntry>()
        val colors = ArrayList<Int>()

        // Colours, labels and pie entries are matched by index: entry i, label i and colour i
        // describe the same nutrient, so all three lists must keep the same order.
        colors.add(Color.parseColor("#93648D"))
        colors.add(Color.parseColor("#4CC3D9"))
        colors.add(Color.parseColor("#7BC8A4"))
        colors.add(Color.parseColor("#FFC65D"))
        colors.add(Color.parseColor("#F16745"))
        colors.add(Color.parseColor("#404040"))
        colors.add(Color.parseColor("#41B400"))

        val label = ArrayList<String>()

        label.add("Carbs")
        label.add("Fat")
        label.add("Protein")
        label.add("Fiber")
        label.add("Calcium")
        label.add("Sugar")
        label.add("Iron")

        // The sum from getTotal is the denominator for every share below.
        val total = getTotal(bean)


        // A total of 0 adds no entries, which avoids dividing by zero. The empty list then selects
        // the placeholder branch at the end.
        if (total > 0.0) {

            // Each entry's value is the raw percentage as a float, and zero shares are still
            // added. Its label is the formatted percentage, but slice labels are hidden further
            // down.
            var value =
                ((bean.intake_carb.toDouble() / total) * 100)
            values.add(
                PieEntry(
                    value.toFloat(),
                    "" + df.format(value) + "%"
                )
            )


            value = ((bean.intake_fat.toDouble() / total) * 100)

            values.add(
                PieEntry(
                    value.toFloat(),
                    "" + df.format(value) + "%"
                )
            )

            value = ((bean.intake_protein.toDouble() / total) * 100)
            values.add(
                PieEntry(
                    value.toFloat(),
                    "" + df.format(value) + "%"
                )
            )
            value = ((bean.intake_fiber.toDouble() / total) * 100)
            values.add(
                PieEntry(
                    value.toFloat(),
                    "" + df.format(value) + "%"
                )
            )
            value = ((bean.intake_calcium.toDouble() / total) * 100)
            values.add(
                PieEntry(
                    value.toFloat(),
                    "" + df.format(value) + "%"
                )
            )
            value = ((bean.intake_sugar.toDouble() / total) * 100)
            values.add(
                PieEntry(
                    value.toFloat(),
                    "" + df.format(value) + "%"
                )
            )
            value = ((bean.intake_iron.toDouble() / total) * 100)
            values.add(
                PieEntry(
                    value.toFloat(),
                    "" + df.format(value) + "%"
                )
            )

            // The plain names are replaced with legend text such as "Carbs: 33.34 %", using the
            // same rounding as the entries.
            label.clear()
            label.add(
                "Carbs" + ": " + df.format(
                    (bean.intake_carb.toDouble() / total) * 100
                ) + " %",
            )
            label.add(
                "Fat" + ": " + df.format(
                    (bean.intake_fat.toDouble() / total) * 100
                ) + " %",
            )

            label.add(
                "Protein" + ": " + df.format(
                    (bean.intake_protein.toDouble() / total) * 100
                ) + " %",
            )
            label.add(
                "Fiber" + ": " + df.format(
                    (bean.intake_fiber.toDouble() / total) * 100
                ) + " %",
            )
            label.add(
                "Calcium" + ": " + df.format(
                    (bean.intake_calcium.toDouble() / total) * 100
                ) + " %",
            )
            label.add(
                "Sugar" + ": " + df.format(
                    (bean.intake_sugar.toDouble() / total) * 100
                ) + " %",
            )
            label.add(
                "Iron" + ": " + df.format(
                    (bean.intake_iron.toDouble() / total) * 100
                ) + " %",
            )
        }

        val dataSet = PieDataSet(values, "")
        // A text size of 0 hides the slice values. setDrawEntryLabels(false) below hides the slice
        // labels as well.
        dataSet.valueTextSize = 0f
        dataSet.colors = colors



        val data = PieData(dataSet)
        requireView().findViewById<PieChart>(R.id.pieChart).data = data

        requireView().findViewById<PieChart>(R.id.pieChart).setEntryLabelTextSize(10f)
        val typeface = ResourcesCompat.getFont(requireActivity(), R.font.montserratsb)
        requireView().findViewById<PieChart>(R.id.pieChart).setEntryLabelTypeface(typeface)
        requireView().findViewById<PieChart>(R.id.pieChart).setDrawEntryLabels(false)
        requireView().findViewById<PieChart>(R.id.pieChart).setCenterTextRadiusPercent(0f)
        requireView().findViewById<PieChart>(R.id.pieChart).description.isEnabled = false
        requireView().findViewById<PieChart>(R.id.pieChart).setTransparentCircleRadius(20f)
        requireView().findViewById<PieChart>(R.id.pieChart).setHoleRadius(50f)
        // Slices sweep in vertically over 1000 ms each time data is set.
        requireView().findViewById<PieChart>(R.id.pieChart).animateY(1000)
        // Custom legend entries pair each label with its colour at a 15 px form line. The chart's
        // own legend is disabled below, so the visible legend is the one PieDummyChart.addFLow
        // builds in flowLayout.
        val legend: Legend = requireView().findViewById<PieChart>(R.id.pieChart).getLegend()
        val legendEntries = ArrayList<LegendEntry>()
        for (i in label.indices) {
            val legendEntry = LegendEntry()
            legendEntry.label = label[i]
            legendEntry.formColor = colors[i]
            legendEntry.formLineWidth = 15f
            legendEntries.add(legendEntry)
        }
        requireView().findViewById<PieChart>(R.id.pieChart).legend.orientation =
            Legend.LegendOrientation.VERTICAL
        requireView().findViewById<PieChart>(R.id.pieChart).legend.isEnabled = false

        // Real data hides the no-report message and shows the colour legend.
        if (values.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvNoReportMsg)
                .visibility = View.GONE
            legend.setCustom(legendEntries)
            PieDummyChart.addFLow(
                requireActivity(),
                requireView().findViewById<LinearLayout>(R.id.flowLayout),
                label,
                colors
            )
        } else {

            // With no entries, a placeholder chart is drawn. The message is thisreportAddChild
            // when the stored selectedChildId is empty, and thisreportAddFood otherwise.
            if(PrefManager.getString(AppConstant.selectedChildId) == ""){

                requireView().findViewById<TextView>(R.id.tvNoReportMsg)
                    .visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvNoReportMsg).text = getString(R.string.thisreportAddChild)

                PieDummyChart(
                    requireActivity(),
                    requireView().findViewById<LinearLayout>(R.id.flowLayout),
                    requireView().findViewById<PieChart>(R.id.pieChart)
                )

                PieDummyChart(
                    requireActivity(),
                    requireView().findViewById<LinearLayout>(R.id.flowLayout),
                    requireView().findViewById<PieChart>(R.id.pieChart)
                )

            }else{

                PieDummyChart(
                    requireActivity(),
                    requireView().findViewById<LinearLayout>(R.id.flowLayout),
                    requireView().findViewById<PieChart>(R.id.pieChart)
                )

                requireView().findViewById<TextView>(R.id.tvNoReportMsg)
                    .visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvNoReportMsg).text = getString(R.string.thisreportAddFood)
            }
        }
    }

    /**
     * Shows the error toast and the no-report state. In the empty selectedChildId branch the
     * message becomes visible without new text, so it shows whatever text it already held.
     */
    override fun onFailure(tag: String, msg: String) {
        Utils.showToast(activity, msg, AppConstant.ERROR)
        if(PrefManager.getString(AppConstant.selectedChildId) == ""){
            requireView().findViewById<TextView>(R.id.tvNoReportMsg).visibility = View.VISIBLE


            PieDummyChart(
                requireActivity(),
                requireView().findViewById<LinearLayout>(R.id.flowLayout),
                requireView().findViewById<PieChart>(R.id.pieChart)
            )

            PieDummyChart(
                requireActivity(),
                requireView().findViewById<LinearLayout>(R.id.flowLayout),
                requireView().findViewById<PieChart>(R.id.pieChart)
            )


        }else{

            requireView().findViewById<TextView>(R.id.tvNoReportMsg).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvNoReportMsg).text =
                getString(R.string.thisreportAddFood)
        }
    }

    /**
     * Errors only show a toast and leave the screen as it was.
     */
    override fun onError(tag: String, msg: String) {
        Utils.showToast(activity, msg, AppConstant.ERROR)
    }

    /**
     * Delegates the no-connection state to Utils.noInternetConnection.
     */
    override fun onNoConnection(tag: String, msg: String) {
        Utils.noInternetConnection(activity)
    }

    /**
     * The subscription is released with the view, matching its creation in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        apiController.unSubscribe()
    }

    /**
     * Makes the first occurrence of str clickable with the given colour and underline setting. A
     * null colour falls back to the current text colour. str must appear in the text: indexOf
     * returns -1 otherwise, and setSpan then throws IndexOutOfBoundsException.
     */
    private fun TextView.makeTextLink(
        str: String,
        underlined: Boolean,
        color: Int?,
        action: (() -> Unit)? = null
    ) {
        val spannableString = SpannableString(this.text)
        val textColor = color ?: this.currentTextColor
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                action?.invoke()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = underlined
                ds.color = textColor
            }
        }
        val startIndexOfLink = this.text.indexOf(str)
        spannableString.setSpan(
            clickableSpan,
            startIndexOfLink, startIndexOfLink + str.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        this.text = spannableString
        // LinkMovementMethod is what routes taps to ClickableSpan. The transparent highlight stops
        // the tapped phrase from flashing a background.
        this.movementMethod = LinkMovementMethod.getInstance()
        this.highlightColor = Color.TRANSPARENT
    }

    /**
     * Sum of the seven intakes, so 50 + 20 + 30 with the rest 0 gives 100.
     */
    private fun getTotal(bean: ReportBean.ChildDataBean): Double {
        return bean.intake_carb.toDouble() + bean.intake_fat.toDouble() + bean.intake_protein.toDouble() + bean.intake_fiber.toDouble() + bean.intake_calcium.toDouble() + bean.intake_sugar.toDouble() + bean.intake_iron.toDouble()
    }


    /**
     * Requests one native ad and, when it arrives, shows it in ad_frame with a close button. It is
     * called once from onViewCreated.
     */
    fun loadAd() {

        MobileAds.setRequestConfiguration(RequestConfiguration.Builder().build())

        var adLoader = AdLoader.Builder(activity, AppConstant.adUnitId)
            .forUnifiedNativeAd { unifiedNativeAd ->
                if (!isAdded)
                    return@forUnifiedNativeAd
                val inflater = layoutInflater
                val adView =
                    inflater.inflate(
                        R.layout.ads_child_details,
                        null
                    ) as UnifiedNativeAdView

                adView.findViewById<ConstraintLayout>(R.id.clAdd).background =
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.add_background
                    )

                var tvheading = adView.findViewById<TextView>(R.id.ad_headline_Common)
                tvheading.text = unifiedNativeAd.headline

                // Headline and icon views must be registered on the ad view before setNativeAd, so
                // the SDK attributes clicks and impressions to them.
                adView.headlineView = adView.findViewById(R.id.ad_headline_Common)

                Glide
                    .with(this)
                    .load(unifiedNativeAd.icon)
                    .placeholder(R.drawable.ads)
                    .into(adView.findViewById(R.id.ad_app_icon_Common))

                adView.iconView = (adView.findViewById(R.id.ad_app_icon_Common))

                adView.findViewById<ImageView>(R.id.ivClosee)
                    .setOnClickListener {

                        // Closing releases both the ad and its view, and empties the frame.
                        unifiedNativeAd.destroy()
                        adView.destroy()
                        requireView().findViewById<FrameLayout>(R.id.ad_frame).removeAllViews()
                    }

                adView.setNativeAd(unifiedNativeAd)
                // Clearing the frame first means only one ad view is shown at a time.
                requireView().findViewById<FrameLayout>(R.id.ad_frame).removeAllViews()
                requireView().findViewById<FrameLayout>(R.id.ad_frame).addView(adView)
            }
            .withAdListener(object : AdListener() {
                // A failed load is only logged, and the frame is left unchanged.
                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.e("gkjgnkjf", errorCode.toString())
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

}
