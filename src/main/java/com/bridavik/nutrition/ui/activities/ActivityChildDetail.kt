/*
 * Shows one child's nutrition summary for a single day, and lets the user switch days, open a food
 * category, edit the child or delete them. onCreate requests details for today through
 * ApiController using the intent's child_id. Responses come back through the ResponseListener
 * methods, which tell calls apart by tag. onSuccess parses the JSON with Gson and passes the first
 * result and its categories to setupData, which fills the header and builds a padded list for the
 * RecyclerView. Picking a date or getting a result from the food or edit screens re-requests
 * selectedDate. isEdited makes back navigation return RESULT_OK.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.ChildDetailsNewBean
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.ui.adapter.AdapterChildDetail
import com.bridavik.nutrition.utils.CircleImageView
import com.bridavik.nutrition.utils.OneDayDecorator
import com.bridavik.nutrition.utils.RecyclerTouchListener
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils
import com.google.gson.Gson
import com.prolificinteractive.materialcalendarview.MaterialCalendarView

import kotlinx.android.synthetic.main.activity_child_detail.*

import org.threeten.bp.LocalDate

@Suppress("DEPRECATION")
class ActivityChildDetail : BaseActivity(), ResponseListener {

    /**
     * Created in onCreate and given this activity as listener, so every request's outcome returns
     * to onSuccess or one of the error callbacks.
     */
    lateinit var apiController: ApiController
    private lateinit var category: MutableList<ChildDetailsNewBean.CategoryBean>
    /**
     * Set after a successful delete or a returned edit or food result. onBackPressed then reports
     * RESULT_OK to the caller instead of a plain back.
     */
    var isEdited = false
    private val activity = this
    /**
     * Day being shown, in yyyy-MM-dd form. Reloads use it as the date parameter, and
     * ActivitySuggested receives it.
     */
    var selectedDate = ""
    /**
     * Rows given to the adapter, including null padding entries. Touch positions are looked up in
     * this list, so it must match the adapter's data exactly.
     */
    var list = java.util.ArrayList<ChildDetailsNewBean.CategoryBean?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(R.style.AppTheme_NoActionBar)
        Utils.changeColor(activity, "#EBFFD4", true)

        // Every view in this list has its text size reset in SP by Utils.getSize at the end of
        // onCreate.
        val views = listOf(
            tvToday,
            tvText,
            tvName,
            tvEaten,
            tvNameEat,
            tvKcal,
            tvLeft,
            tvNameLeft,
            tvLeftKcal,
            tvNameBoy,
            tvWeight,
            tvPlanTitle,
            tvHeightUser,
            tvGrowth,
            tvTime,
        )
        apiController = ApiController(activity, this)

        tvText.text = Utils.getDate("EEEE, dd MMMM yyyy")

        val map = mutableMapOf<String, String>()
        // The !! throws if the activity was started without a child_id extra.
        map["child_id"] = intent.getStringExtra("child_id")!!
        map["date"] = Utils.getDate("yyyy-MM-dd")
        // Stored with the same format as the request date, so later reloads ask for the day that
        // was first loaded.
        selectedDate = Utils.getDate("yyyy-MM-dd")

        apiController.jsonCall(AppConstant.APIGETNUTRITIONDETAILS, map)

        constGrowth.background = RoundView(
            Color.parseColor("#E8FFEE"),
            Utils.getRadius(40f)
        )
        ivIcGroup.background = RoundView(
            Color.parseColor("#E7E7E7"),
            Utils.getRadius(1000f)
        )
        ivDelete.setOnClickListener {
            deleteChild()
        }
        iv_back.setOnClickListener {
            onBackPressed()
        }
        rvCategoryChild.addOnItemTouchListener(
            RecyclerTouchListener(
                activity,
                rvCategoryChild,
                object : RecyclerTouchListener.ClickListener {
                    override fun onClick(view: View?, position: Int) {
                        // A null entry is an ad slot, and a tap on it opens nothing.
                        val item = list[position] ?: return
                        // The "Suggested" row, appended in setupData, opens ActivitySuggested for
                        // the shown date. Any other category opens FoodsActivity under request
                        // code 404, so its OK result triggers a reload.
                        if (item.name == "Suggested") {
                            val intent =
                                Intent(activity, ActivitySuggested::class.java)
                            intent.putExtra("date", selectedDate)
                            intent.putExtra("child_id", getIntent().getStringExtra("child_id"))
                            Utils.routeToActivity(intent, activity)
                        } else {
                            val intent = Intent(activity, FoodsActivity::class.java)
                            intent.putExtra("title", item.name)
                            intent.putExtra("child_id", getIntent().getStringExtra("child_id"))
                            startActivityForResult(intent, 404)
                        }
                    }
                })
        )


        llDate.setOnClickListener {
            dateDialog()
        }

        // Indexes views rather than iterating, but each listed view gets its own computed size.
        for (i in views.indices) {
            views[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getSize(views[i], this))
        }
    }

    private fun dateDialog() {
        val dialog = Dialog(activity, R.style.DialogFragmentTheme)
        dialog.setContentView(R.layout.dialog_calendar)
        dialog.setCancelable(true)

        val btnOkay = dialog.findViewById<Button>(R.id.btnOkay)
        btnOkay.isEnabled = true
        val calenderView = dialog.findViewById<MaterialCalendarView>(R.id.calendarView)

        // Selection starts on today, and the maximum date keeps the user from picking a future
        // day.
        calenderView.setSelectedDate(LocalDate.now())

        calenderView.state()
            .edit()
            .setMaximumDate(LocalDate.now())
            .commit()


        calenderView.addDecorator(OneDayDecorator(activity))

        dialog.findViewById<LinearLayout>(R.id.root).background = RoundView(
            Color.parseColor("#FFFFFF"),
            Utils.getRadius(40f)
        )
        dialog.findViewById<Button>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<Button>(R.id.btnOkay).setOnClickListener {
            dialog.dismiss()
            // LocalDate.toString gives ISO yyyy-MM-dd, which matches the format the API request
            // and convertDate below expect.
            selectedDate = calenderView.selectedDate!!.date.toString()
            val map = mutableMapOf<String, String>()
            map["child_id"] = intent.getStringExtra("child_id")!!
            map["date"] = selectedDate
            // The request is asynchronous: the header text changes right away, but the figures
            // update only when onSuccess runs.
            apiController.jsonCall(AppConstant.APIGETNUTRITIONDETAILS, map)
            // The header drops the year here, unlike the "EEEE, dd MMMM yyyy" text set in
            // onCreate.
            tvText.text = Utils.convertDate("EEEE, dd MMM", selectedDate, "yyyy-MM-dd")
        }
        dialog.show()
    }

    override fun getLayoutView(): View {
        return LayoutInflater.from(this).inflate(R.layout.activity_child_detail, null)
    }

    override fun onSuccess(tag: String, response: String) {
        if (tag == AppConstant.APIGETNUTRITIONDETAILS) {
            val bean = Gson().fromJson(response, ChildDetailsNewBean::class.java)
            // Only the first entry of result is shown, alongside the response's category list.
            setupData(bean.result[0], bean.category)

        } else if (tag == AppConstant.APIDELTECHILD) {
            // A successful delete goes back with RESULT_OK so the calling screen can refresh.
            isEdited = true
            onBackPressed()
        }
    }

    override fun onFailure(tag: String, msg: String) {
        Utils.showToast(activity, msg, AppConstant.ERROR)
    }

    override fun onError(tag: String, msg: String) {
        Utils.showToast(activity, msg, AppConstant.ERROR)
    }

    override fun onNoConnection(tag: String, msg: String) {
        Utils.noInternetConnection(activity)
    }

    private fun setupData(
        bean: ChildDetailsNewBean.ResultBean,
        category: MutableList<ChildDetailsNewBean.CategoryBean>
    ) {
        Utils.loadImage(this, AppConstant.IMAGEBASEURL + bean.image, ivIcGroup)
        tvName.text = bean.name
        tvPlanTitle.text = "${bean.child_age} Year"
        // Remaining calories are rec_cal minus eaten_cal, floored at zero and then truncated. For
        // example, rec 1500.7 and eaten 1200 gives 300.7, shown as "300". Eaten 1620 against rec
        // 1500 shows "0".
        tvNameLeft.text =
            (if (bean.eaten_cal >= bean.rec_cal) {
                0.0
            } else {
                (bean.rec_cal - bean.eaten_cal)
            }).toInt().toString()

        tvNameEat.text = "${bean.eaten_cal}"
        // A weight of 0 is treated as not recorded, so both weight and height show a dash.
        if (bean.weight != 0) {
            tvWeight.text = "Weight : ${(bean.weight)} (${bean.weight_unit})"
            tvHeightUser.text = "Height : ${(bean.height)} (${bean.height_unit})"
        } else {
            tvWeight.text = "Weight : -"
            tvHeightUser.text = "Height : -"
        }

        // Any gender value other than exactly "male" is shown as Girl.
        if (bean.gender == "male") {
            ivBoyImage.setImageResource(R.drawable.ic_male_white)
            tvNameBoy.text = "Boy"
        } else {
            ivBoyImage.setImageResource(R.drawable.ic_female_white)
            tvNameBoy.text = "Girl"
        }

        // The text is capped at "100%", but the progress indicator receives the raw growth value
        // against a maximum of 100.
        tvTime.text = if (bean.growth >= 100.0) {
            "100%"
        } else {
            "${bean.growth}%"
        }
        circularProgress.setProgress(
            bean.growth,
            100.0
        )


        rvCategoryChild.layoutManager = LinearLayoutManager(
            activity,
            RecyclerView.VERTICAL, false
        )
        // image is overwritten with a drawable resource id written as a string, not an image path.
        for (categoryBean in category) {
            categoryBean.image = getIcon(categoryBean.name).toString()
        }

        // The Suggested row's kcal is rec_cal truncated to an Int. It borrows its colour from the
        // first category, so this reads category[0] before anything is removed.
        val suggested = ChildDetailsNewBean.CategoryBean()
        suggested.kcal = bean.rec_cal.toInt()
        suggested.name = "Suggested"
        suggested.content = "Suggested food for ${bean.name}"
        suggested.color = category[0].color
        suggested.image = getIcon("Suggested").toString()
        category.add(suggested)
        this.category = category
        // Walking backwards keeps removeAt from shifting indices not yet visited. Every entry with
        // kcal 0 is dropped, including Suggested when rec_cal is below 1.
        for (i in category.size - 1 downTo 0) {
            if (category[i].kcal == 0) {
                category.removeAt(i)
            }
        }

        // A null entry goes before every third category after the first.
        list = java.util.ArrayList()
        for (i in category.indices) {
            // Inserting before index 3, 6, 9… means seven categories become nine rows, with nulls
            // at rows 3 and 7. Click positions index this padded list, so they line up with the
            // adapter rows; clicks on the null rows are ignored.
            if (i > 0 && i % 3 == 0) {
                list.add(null)
            }
            list.add(category[i])
        }

        // Each load builds a new adapter over the freshly padded list, replacing the previous one.
        rvCategoryChild.adapter = AdapterChildDetail(activity, list)
        // Rebound on every load so the edit screen receives the most recently loaded bean.
        ivEdit.setOnClickListener {
            val intent = Intent(activity, AddChildActivity::class.java)
            intent.putExtra("type", "edit")
            intent.putExtra("data", bean)
            startActivityForResult(intent, 404)
        }
        constGrowth.setOnClickListener {
            Utils.showToast(this, "Coming soon", AppConstant.SUCCESS)
        }
    }

    /**
     * When nothing changed, normal back handling runs and no result is set here.
     */
    override fun onBackPressed() {
        if (isEdited) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 404 is shared by the food list and the edit screen. Either one reloads the
        // details for selectedDate, the day on the header, and marks the screen as changed.
        if (requestCode == 404 && resultCode == Activity.RESULT_OK) {
            val map = mutableMapOf<String, String>()
            map["child_id"] = intent.getStringExtra("child_id")!!
            map["date"] = selectedDate
            apiController.jsonCall(AppConstant.APIGETNUTRITIONDETAILS, map)
            isEdited = true
        }
    }


    /**
     * Only Breakfast, Mains, Dinner and Dessert have their own icons. Every other name,
     * "Suggested" included, gets the lunch icon. The map is rebuilt on each call.
     */
    private fun getIcon(name: String): Int {
        val map: MutableMap<String, Int> = mutableMapOf()
        map["Breakfast"] = R.drawable.ic_breakfst
        map["Mains"] = R.drawable.ic_snck_details
        map["Dinner"] = R.drawable.ic_dinner
        map["Dessert"] = R.drawable.ic_dessert
        return if (map.contains(name)) {
            map[name]!!
        } else {
            R.drawable.ic_lunch
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after super.onDestroy so pending calls stop delivering to this finished activity.
        apiController.unSubscribe()
    }

    /**
     * Asks for confirmation first. Only "yes" sends APIDELTECHILD with the child_id as "id", and
     * its success is handled in onSuccess.
     */
    private fun deleteChild() {
        val dialog = Dialog(activity, R.style.DialogFragmentTheme)
        dialog.setContentView(R.layout.dialog_delete)
        dialog.setCancelable(true)
        dialog.findViewById<TextView>(R.id.dgDetail).visibility = View.GONE
        dialog.findViewById<TextView>(R.id.dgSure).text =
            "Are you sure you want to delete\nthis child."
        dialog.findViewById<TextView>(R.id.tvYes).setOnClickListener {
            dialog.dismiss()
            val map = Utils.getMap()
            map["id"] = intent.getStringExtra("child_id")
            apiController.jsonCall(AppConstant.APIDELTECHILD, map)
        }
        dialog.findViewById<TextView>(R.id.tvNO).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
