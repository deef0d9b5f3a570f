/*
 * Shows a meal's food list for one child and handles search, like or dislike sorting, swipe
 * removal, per-food like, dislike or allergy actions, adding a food and barcode scanning. Each
 * request goes out through apiController under a tag, and the answer returns to onSuccess,
 * onFailure, onError or onNoConnection, which branch on that tag. onSuccess rebuilds either list
 * (search results) or listDefault (the meal's saved foods) with a null slot before every group of
 * three entries, then sets a fresh adapter. The activity's own intent is shared state: it carries
 * child_id, title and noChild, is changed by the REFRESH broadcast and by the add-child result,
 * and is reused to open later screens. Fields postion, type and removePosition carry context from
 * a request to its response, and apiController must be assigned before loadDefaultData first runs.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.BaseApiResponse
import com.bridavik.nutrition.models.BeanFilters
import com.bridavik.nutrition.models.FoodActionBean
import com.bridavik.nutrition.models.FoodNewBean
import com.bridavik.nutrition.models.FoodsBean
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.ui.adapter.AdapterFilters
import com.bridavik.nutrition.ui.adapter.AdapterFood
import com.bridavik.nutrition.ui.adapter.AdapterFoodByDefault
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.RecyclerItemTouchHelper
import com.bridavik.nutrition.utils.ResizeWidthAnimation
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils
import com.google.gson.Gson
import com.kotlinpermissions.KotlinPermissions
import kotlinx.android.synthetic.main.activity_foods.*

class FoodsActivity : BaseActivity(), ResponseListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {
    // Inflated with a null parent, so layout parameters on the XML root are not resolved against
    // any container.
    override fun getLayoutView(): View {
        return LayoutInflater.from(this).inflate(R.layout.activity_foods, null)!!
    }


    internal var handler: Handler = Handler()
    // Row index passed to the latest foodAction call. The APIFOODACTIONDEV response recomputes it
    // from the food id it returns.
    var postion: Int = 0
    // Set by foodAction. "search" means the action refers to list, and any other value means
    // listDefault.
    var type: String = ""

    // Measured once by the first expendSearch and used by collapseSearch to restore the label.
    var scanWidth = 0
    private var addWidth = 0
    private val activity: Activity = this
    // Search rows in adapter order. A null precedes each group of three results, so nulls sit at
    // positions 0, 4, 8 and so on, and positions here match adapter positions.
    lateinit var list: ArrayList<FoodNewBean.ResultBean?>
    // Default-list rows, laid out like list with a null before each group of three. onSwiped and
    // the removal response index it with adapter positions.
    lateinit var listDefault: ArrayList<FoodsBean.DataBean?>
    lateinit var foodSearch: MutableList<FoodNewBean.ResultBean>
    lateinit var foodSearchDefault: List<FoodsBean.DataBean>
    var itemTouchHelperCallback: RecyclerItemTouchHelper? = null
    var searchWidth = 0
    // Guards the one-time width capture, so later expansions don't record widths that are already
    // shrunk or grown.
    var isFirst = true
    var broadcastReceiver: BroadcastReceiver? = null
    lateinit var apiController: ApiController
    val filter = ""
    // Set once data may have changed, by a broadcast, a removal or an added child. onBackPressed
    // then returns RESULT_OK.
    var canRefresh = false
    // Built by setupSorting. Index 0 is the like entry and index 1 the dislike entry, and
    // showSortPopup relies on that order.
    lateinit var listSort: List<BeanFilters>
    // Replaced with a new map on each sort choice, so no key from an earlier choice carries over.
    var sortMap: HashMap<String, String>? = null
    internal var lastTextEdit: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupContentWindow()
        // Runs before setFont, so a matching font theme set there replaces this one. If no font
        // matches, this theme stays.
        this.setTheme(R.style.AppTheme_NoActionBar)
        setFont()

        // Starts empty so the search path has a list before any search response arrives.
        foodSearch = ArrayList()
        setupSorting()


        val fontViews: Array<TextView> = arrayOf(

            findViewById<TextView>(R.id.tvTitleFood),
            findViewById<TextView>(R.id.tvSuggested),
            findViewById<TextView>(R.id.tvAddFood),
            findViewById<TextView>(R.id.tvScanCode)
        )


        // On a REFRESH broadcast, a pending query is cleared and the search bar collapsed, then
        // the default list is reloaded for the current child.
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, data: Intent?) {
                if (!etSearch.text.isNullOrBlank()) {
                    etSearch.setText("")
                    Utils.hideKeyboard(this@FoodsActivity)

                    collapseSearch()
                }
                canRefresh = true
                // Copying child_id into this activity's intent and dropping noChild lets
                // loadDefaultData and the add-food button take the normal path from now on.
                if (data!!.hasExtra("child_id")) {
                    intent.removeExtra("noChild")
                    intent.putExtra("child_id", data.getStringExtra("child_id"))
                }

                loadDefaultData()
            }
        }

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver!!, IntentFilter(AppConstant.REFRESH))

        // This activity is the ResponseListener, so every tagged response comes back to its
        // onSuccess, onFailure, onError or onNoConnection.
        apiController = ApiController(activity, this)

        loadDefaultData()


        rvFood.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        rvFood.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        // No drag directions and only a left swipe. A left swipe ends in onSwiped.
        itemTouchHelperCallback = RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this)
        ItemTouchHelper(itemTouchHelperCallback!!).attachToRecyclerView(rvFood)

        // The same title extra is also sent as the "type" field in the food-list and sort
        // requests.
        tvTitleFood.setText(intent.getStringExtra("title"))
        ivFilter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (!PrefManager.getBoolean(AppConstant.SESSION)) {
                    loginDialog()
                } else {


                    // The popup is placed at the filter icon's top-left corner in screen
                    // coordinates.
                    showSortPopup(getLocationOnScreen(ivFilter))
                }


            }


        })

        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })

        llAddFood.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The search bar is collapsed before leaving so the label widths are restored on
                // return.
                collapseSearch()

                if (!PrefManager.getBoolean(AppConstant.SESSION)) {

                    loginDialog()

                } else {
                    // Without a child there is nothing to attach a food to, so the add-child
                    // dialog is shown instead.
                    if (intent.hasExtra("noChild")) {
                        addChild()
                    } else {
                        // The class of this activity's own intent is changed, so child_id, title
                        // and any other extras reach ActivityAddFood.
                        intent.setClass(activity, ActivityAddFood::class.java)
                        Utils.routeToActivity(intent, activity)
                    }
                }
            }
        })

        llAddFood.background = RoundView(
            Color.parseColor("#EBFFD4"),
            Utils.getRadius(100f)
        )


        llScan.background = RoundView(
            Color.parseColor("#EBFFD4"),
            Utils.getRadius(100f)
        )

        llSearch.background = RoundView(
            Color.parseColor("#EBFFD4"),
            Utils.getRadius(100f)
        )


        llSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                if (!PrefManager.getBoolean(AppConstant.SESSION)) {
                    loginDialog()
                } else {
                    expendSearch()
                }
            }
        })


        llScan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                collapseSearch()

                if (!PrefManager.getBoolean(AppConstant.SESSION)) {

                    loginDialog()

                } else {
                    askPermission()

                }


            }
        })

        etSearch.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    expendSearch()
                } else {
                    collapseSearch()

                }
            }

        }
        // Only IME_ACTION_SEARCH is consumed (returns true); other editor actions return false and
        // keep their default handling.
        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideKeyboard(this@FoodsActivity)
                    collapseSearch()

                    var text = textView?.text.toString()

                    // A non-empty query hides the list behind the shimmer until the APIGETSEARCH
                    // response, while an empty query goes back to the meal's default list.
                    if (text.length > 0) {

                        shimmerLayout.visibility = View.VISIBLE
                        shimmerLayout.startShimmerAnimation()
                        rvFood.visibility = View.GONE
                        lastTextEdit = System.currentTimeMillis()
                        getSearchResult(textView!!.text.toString())
                    } else {
                        shimmerLayout.visibility = View.GONE
                        shimmerLayout.stopShimmerAnimation()
                        rvFood.visibility = View.GONE

                        loadDefaultData()

                    }


                    return true
                }


                return false
            }
        })



        // Each header label gets the size Utils.getSize computes for it, in sp units. A null size
        // throws at the !! operator.
        fontViews.forEachIndexed { index, it ->
            it.setTextSize(
                TypedValue.COMPLEX_UNIT_SP, Utils.getSize(
                    fontViews[index], this
                )!!
            )

        }
    }

    private fun setupSorting() {
        // Declared as List, so it is cast back to ArrayList to add the two entries. Their order
        // fixes which popup position means like and which means dislike.
        listSort = ArrayList<BeanFilters>()
        (listSort as ArrayList<BeanFilters>).add(BeanFilters("like", R.drawable.like, "filter", false))
        (listSort as ArrayList<BeanFilters>).add(BeanFilters("Dislike", R.drawable.dislike, "filter", false))
    }

    // Reads the stored "textfont" name and applies the matching one of eight themes. An unknown or
    // missing name leaves the current theme in place.
    private fun setFont() {
        if (PrefManager.getString("textfont").equals("Segoe UI")) {
            this.setTheme(R.style.THEME_segoe);
        } else if (PrefManager.getString("textfont").equals("Montserrat")) {
            this.setTheme(R.style.THEME_montserrate);
        } else if (PrefManager.getString("textfont").equals("Playfair Display")) {
            this.setTheme(R.style.THEME_playfair)
        } else if (PrefManager.getString("textfont").equals("Nunito Sans")) {
            this.setTheme(R.style.THEME_nunito)
        } else if (PrefManager.getString("textfont").equals("Proxima Nova")) {
            this.setTheme(R.style.THEME_proxima)
        } else if (PrefManager.getString("textfont").equals("Butler")) {
            this.setTheme(R.style.THEME_butler)
        } else if (PrefManager.getString("textfont").equals("Consolas")) {
            this.setTheme(R.style.THEME_consolas)
        } else if (PrefManager.getString("textfont").equals("Helvetica")) {
            this.setTheme(R.style.THEME_helvetica)
        }
    }

    // Asks for camera and storage access together. Only when both are accepted does this
    // activity's own intent, with its extras, open the scanner, and both denial paths show the
    // same toast.
    private fun askPermission() {

        KotlinPermissions.with(this) // where this is an FragmentActivity instance
            .permissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .onAccepted { permissions ->


                intent.setClass(activity, BarcodeScannerActivity::class.java)
                Utils.routeToActivity(intent, this@FoodsActivity)

            }
            .onDenied { permissions ->
                //List of denied permissions

                Utils.showToast(this@FoodsActivity, "You need to give camera permission to use this feature", AppConstant.ERROR)


            }
            .onForeverDenied { permissions ->
                //List of forever denied permissions


                Utils.showToast(this@FoodsActivity, "You need to give camera permission to use this feature", AppConstant.ERROR)


            }
            .ask()
    }


    fun itemClicked(position: Int) {
        // A new intent is built with the meal's title, this screen's child_id and fdc_id.
        startActivity(
            Intent(this@FoodsActivity, ActivityProductDetail::class.java)
                .putExtra("title", intent.getStringExtra("title"))
                .putExtra("child_id", intent.getStringExtra("child_id"))
                .putExtra("fdc_id", "${list[position]!!.id}")
        )
    }

    fun itemClickedDefault(position: Int) {
        // This reuses and alters this activity's own intent, so extras such as title and
        // child_id are forwarded. The component of getIntent() is changed in place.
        intent.setClass(activity, ActivityProductDetail::class.java)
        // fdc_id comes from listDefault at the adapter position, so the position must point at a
        // food, not at one of the null slots.
        intent.putExtra("fdc_id", "${listDefault[position]!!.fdc_id}")

        startActivity(intent)
    }

    // Sends the query with type "food" for the logged-in user. The APIGETSEARCH response replaces
    // list, and without a session the login dialog is shown instead.
    private fun getSearchResult(query: String) {
        if (PrefManager.getBoolean(AppConstant.SESSION)) {
            val map: HashMap<String, String> =
                hashMapOf<String, String>().apply {
                    put("user_id", Utils.getUserInfo().id.toString())
                    put("type", "food")
                    put("food_name", query)


                }

            apiController.jsonCallSilent(AppConstant.APIGETSEARCH, map)
        } else {
            loginDialog()
        }
    }


    // From Lollipop on, the status bar becomes transparent and content is laid out under it.
    // Earlier versions have the status bar colour set through Utils.changeColor.
    private fun setupContentWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var window: Window = this@FoodsActivity.window
            window.statusBarColor = Color.TRANSPARENT
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            var decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            Utils.changeColor(this@FoodsActivity, "#FFFFFF", true)
        }
    }

    // Returns the view's top-left corner in absolute screen pixels, taken from
    // getLocationOnScreen's x, y pair.
    private fun getLocationOnScreen(view: View): Point {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return Point(location[0], location[1])
    }

    // Shrinks the add and scan labels to zero width and widens the search bar to llChangeWidth's
    // width minus 50, each animated by resize.
    private fun expendSearch() {
        if (isFirst) {
            scanWidth = tvScanCode.width
            addWidth = tvAddFood.width
            searchWidth = llSearch.width
            isFirst = false
        }

        resize(tvAddFood, 0)
        resize(tvScanCode, 0)
        // The target width is recomputed on each call from llChangeWidth, and collapseSearch tests
        // for this exact value.
        resize(llSearch, llChangeWidth.width - 50)

    }


    private fun collapseSearch() {

        // Acts only when the bar is at the expanded width. For example, with llChangeWidth at 1000
        // px the bar must be exactly 950 px, and any other width makes this a no-op, focus
        // included.
        if (llSearch.width == llChangeWidth.width - 50) {
            resize(tvAddFood, addWidth)
            resize(tvScanCode, scanWidth)
            resize(llSearch, searchWidth)
            etSearch.clearFocus()

        }

    }

    // Animates the view's width to the target over 200 ms with ResizeWidthAnimation, then asks for
    // a new layout pass.
    private fun resize(view: View, width: Int) {
        val animation: Animation = ResizeWidthAnimation(view, width)
        animation.duration = 200
        view.startAnimation(animation)
        view.requestLayout()
    }

    // Opens the like or dislike chooser at the given screen point. A choice sends an APIUSERFOOD
    // request with a filter, whose response replaces the default list like an unfiltered load.
    private fun showSortPopup(p: Point) {
        // Inflate the filter_dialog layout
        var layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var customView = layoutInflater.inflate(R.layout.filter_dialog, null)

        // Creating the PopupWindow
        val changeSortPopUp: PopupWindow?
        changeSortPopUp = PopupWindow(this)
        customView.findViewById<RecyclerView>(R.id.rvFilters).layoutManager =
            LinearLayoutManager(this@FoodsActivity)
        var mOnClick = object : AdapterFilters.SortClick {
            override fun OnClickItem(pos: Int) {
                this@FoodsActivity.sortMap = HashMap()
                if (pos == 0) {

                    // Whatever listSort[pos].key holds, the "filter" entry below reads the value
                    // back from this map, so pos 0 ends with filter "like" and pos 1 with filter
                    // "unlike".
                    this@FoodsActivity.sortMap!!.put(this@FoodsActivity.listSort!![pos].key, "like")
                } else if (pos == 1) {
                    this@FoodsActivity.sortMap!!.put(this@FoodsActivity.listSort!![pos].key, "unlike")

                }


                this@FoodsActivity.sortMap!!.put("user_id", Utils.getUserInfo().id.toString())
                // Requires a child_id extra, because the !! throws when it is absent.
                this@FoodsActivity.sortMap!!.put("child_id", this@FoodsActivity.intent.getStringExtra("child_id")!!)
                this@FoodsActivity.sortMap!!.put(
                    "filter",
                    "${this@FoodsActivity.sortMap!![this@FoodsActivity.listSort!![pos]!!.key]}"
                )
                this@FoodsActivity.sortMap!!.put("type", this@FoodsActivity.intent.getStringExtra("title")!!)


                // Uses today's date in the same yyyy/MM/dd form as loadDefaultData, so a sorted
                // answer covers the same day as the default list.
                this@FoodsActivity.sortMap!!.put("date", Utils.getDate("yyyy/MM/dd"))
                this@FoodsActivity.apiController.jsonCall(AppConstant.APIUSERFOOD, this@FoodsActivity.sortMap!!)

                // The popup closes right after the request is sent, without waiting for the
                // response.
                changeSortPopUp.dismiss()


            }

        }

        customView.findViewById<RecyclerView>(R.id.rvFilters).adapter = AdapterFilters(this@FoodsActivity, listSort, mOnClick)

        changeSortPopUp.contentView = customView
        changeSortPopUp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        changeSortPopUp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A focusable popup takes key and touch input, and the empty drawable below gives its
        // window a background.
        changeSortPopUp.isFocusable = true


        customView.findViewById<LinearLayout>(R.id.rootCorner).background = RoundView(
            Color.WHITE,
            Utils.getRadius(40f)
        )

        changeSortPopUp.setBackgroundDrawable(BitmapDrawable())


        // Displaying the popup at the specified location.
        changeSortPopUp.showAtLocation(customView, Gravity.NO_GRAVITY, p.x, p.y)

        customView.findViewById<ImageView>(R.id.ivCrossFilter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                changeSortPopUp.dismiss()
            }

        })

        // Must come after showAtLocation, because it reads the popup root's
        // WindowManager.LayoutParams, which the root only has once its window is added.
        dimBehind(changeSortPopUp)


    }

    // Adds FLAG_DIM_BEHIND to the popup's window and dims what lies behind it to 0.3, applying the
    // change through WindowManager.updateViewLayout.
    fun dimBehind(popupWindow: PopupWindow) {
        val container = popupWindow.getContentView().getRootView()
        val context = popupWindow.contentView.context
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val p = container.layoutParams as WindowManager.LayoutParams
        p.flags = p.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        p.dimAmount = 0.3f
        wm.updateViewLayout(container, p)
    }

    // Branches on the request tag. APIUSERFOOD and APIGETSEARCH replace the whole adapter,
    // APIREMOVENUTRITION removes a single row, and APIFOODACTIONDEV refreshes one row's counts.
    override fun onSuccess(tag: String, response: String) {
        if (tag.equals(AppConstant.APIUSERFOOD)) {
            var bean = Gson().fromJson(response, FoodsBean::class.java)

            shimmerLayout.stopShimmerAnimation()
            shimmerLayout.visibility = View.GONE
            rvFood.visibility = View.VISIBLE


            // A null or empty data array leaves an empty list, so the adapter is still replaced
            // and older rows disappear.
            foodSearchDefault = ArrayList()
            if (!bean.data.isNullOrEmpty()) {
                foodSearchDefault = bean.data!!
            }

            if (!bean.rec_cal.isNullOrBlank()) {
                tvSuggested.setText("Suggested : ${bean.rec_cal}  Kcal")

            }

            listDefault = ArrayList()

            // Five foods a to e give [null, a, b, c, null, d, e]. The nulls take adapter
            // positions, so positions here don't equal indexes into bean.data.
            foodSearchDefault.forEachIndexed { index, dataBean ->
                if (index % 3 == 0) listDefault.add(null)

                listDefault.add(dataBean)
            }
            rvFood.adapter = AdapterFoodByDefault(activity, listDefault)

            if (!bean.rec_cal.isNullOrBlank()) {
                tvSuggested.setText("Suggested : ${bean.rec_cal}  Kcal")

            }



            // In this branch the tag is APIUSERFOOD, so setCanMove receives true. The search
            // branch below passes false.
            if (tag.equals(AppConstant.APIUSERFOOD)) {
                if (itemTouchHelperCallback != null)

                    itemTouchHelperCallback!!.setCanMove(true)
            } else {
                if (itemTouchHelperCallback != null)

                    itemTouchHelperCallback!!.setCanMove(false)

            }


        } else if (tag.equals(AppConstant.APIGETSEARCH)) {

            shimmerLayout.visibility = View.GONE
            rvFood.visibility = View.VISIBLE

            var bean = Gson().fromJson(response, FoodNewBean::class.java)
            // The full search result replaces foodSearch, and list is rebuilt with the same
            // null-every-three layout as the default list.
            foodSearch = bean.result

            list = ArrayList()

            foodSearch.forEachIndexed { index, dataBean ->
                if (index % 3 == 0) list.add(null)

                list.add(dataBean)
            }

            // This activity is passed to AdapterFood as well, which the default-list adapter does
            // not receive.
            rvFood.adapter = AdapterFood(activity, list, this)


            if (tag.equals(AppConstant.APIUSERFOOD)) {
                if (itemTouchHelperCallback != null)

                    itemTouchHelperCallback!!.setCanMove(true)
            } else {
                if (itemTouchHelperCallback != null)

                    itemTouchHelperCallback!!.setCanMove(false)

            }
        } else if (tag.equals(AppConstant.APIREMOVENUTRITION)) {
            var bean = Gson().fromJson(response, BaseApiResponse::class.java)
            // removePosition is the adapter position from the latest swipe. The same index is
            // removed from listDefault and reported to the adapter.
            if (removePosition != null) {
                listDefault.removeAt(removePosition!!)
                rvFood.adapter?.notifyItemRemoved(removePosition!!)
                Utils.showToast(activity, bean.message, AppConstant.SUCCESS)
                // Setting canRefresh makes back navigation report RESULT_OK, since the meal's
                // foods changed.
                canRefresh = true
            }


        } else if (tag.equals(AppConstant.APIFOODACTIONDEV)) {
            var bean = Gson().fromJson(response, FoodActionBean::class.java)
            // type was stored by foodAction; the row is the one whose food the answer names, as a
            // later action may have changed postion. The first element of result is copied into
            // that row, and then the adapter is rebuilt.
            postion = if (type == "search") list.indexOfFirst { it?.id == bean.result[0].id } else listDefault.indexOfFirst { it?.fdc_id == bean.result[0].id }
            // Search rows and default rows name some fields differently (photo and image, is_liked
            // and is_like), so each branch maps the returned fields to its own row type.
            if (type == "search") {
                list[postion]!!.id = bean.result[0].id
                list[postion]!!.photo = bean.result[0].photo
                list[postion]!!.like_count = bean.result[0].like_count
                list[postion]!!.unlike_count = bean.result[0].unlike_count
                list[postion]!!.allergies_count = bean.result[0].allergies_count
                list[postion]!!.is_liked = bean.result[0].is_liked
                list[postion]!!.is_unlike = bean.result[0].is_unlike
                list[postion]!!.is_allergies = bean.result[0].is_allergies

                // The adapter is replaced rather than notified, so the whole list is rebound with
                // the updated row.
                rvFood.adapter = AdapterFood(activity, list, this)
            } else {

                listDefault[postion]!!.fdc_id = bean.result[0].id
                listDefault[postion]!!.image = bean.result[0].photo
                listDefault[postion]!!.like_count = bean.result[0].like_count
                listDefault[postion]!!.unlike_count = bean.result[0].unlike_count
                listDefault[postion]!!.allergies_count = bean.result[0].allergies_count
                listDefault[postion]!!.is_like = bean.result[0].is_liked
                listDefault[postion]!!.is_unlike = bean.result[0].is_unlike
                listDefault[postion]!!.is_allergies = bean.result[0].is_allergies

                rvFood.adapter = AdapterFoodByDefault(activity, listDefault)


            }


        }


    }

    // Both choices start their screen and call finishAffinity, closing this activity together with
    // the task's activities below it that share its affinity. Only the sign-up button dismisses
    // the dialog first.
    fun loginDialog() {
        val myDailog = Dialog(this@FoodsActivity, R.style.DialogFragmentTheme)
        myDailog.setContentView(R.layout.dailog_login)
        myDailog.setCancelable(true)

        var root = myDailog.findViewById<LinearLayout>(R.id.root)
        root.background = RoundView(Color.WHITE, Utils.getRadius(40f))

        var btnSignUp: Button = myDailog.findViewById(R.id.btnSignUp)
        btnSignUp.setOnClickListener {
            myDailog.dismiss()
            val intent = Intent(this, SignUpActivity::class.java)
            startActivity(intent)
            finishAffinity()

        }

        var tvLogin = myDailog.findViewById<TextView>(R.id.tvLogin)
        tvLogin.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finishAffinity()
        }


        myDailog.show()
    }

    // For a failed search, the query is cleared and the list shown again in place of the shimmer.
    // Every tag ends with an error toast carrying msg.
    override fun onFailure(tag: String, msg: String) {
        if (tag.equals(AppConstant.APIGETSEARCH)) {
            etSearch.text.clear()
            shimmerLayout.visibility = View.GONE
            rvFood.visibility = View.VISIBLE
        }
        Utils.showToast(activity, msg, AppConstant.ERROR)
    }

    // Same handling as onFailure: a failed search also resets the search field and list, and any
    // tag shows msg as a toast.
    override fun onError(tag: String, msg: String) {
        if (tag.equals(AppConstant.APIGETSEARCH)) {
            etSearch.text.clear()
            shimmerLayout.visibility = View.GONE
            rvFood.visibility = View.VISIBLE
        }
        Utils.showToast(activity, msg, AppConstant.ERROR)
    }

    // Every tag gets the same no-connection handling, without changing the shimmer or the list.
    override fun onNoConnection(tag: String, msg: String) {
        Utils.noInternetConnection(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops apiController's pending work and removes the REFRESH receiver registered in
        // onCreate.
        apiController.unSubscribe()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver!!)

    }

    // Shows the list in place of the shimmer, then, unless noChild is set, asks for today's foods
    // for this child and meal. child_id and title must both be present, because the !! throws on
    // either missing.
    private fun loadDefaultData() {
        shimmerLayout.stopShimmerAnimation()
        shimmerLayout.visibility = View.GONE
        rvFood.visibility = View.VISIBLE

        if (!intent.hasExtra("noChild")) {
            var map = hashMapOf<String, String>().apply {
                put("user_id", Utils.getUserInfo().id.toString())
                put("child_id", intent.getStringExtra("child_id")!!)
                put("type", intent.getStringExtra("title")!!)
                put("date", Utils.getDate("yyyy/MM/dd"))




            }

            apiController.jsonCall(AppConstant.APIUSERFOOD, map)
        }

    }

    // When data changed, finish with RESULT_OK so the caller knows to reload. Otherwise the
    // default back behaviour runs and no result is set here.
    override fun onBackPressed() {
        if (canRefresh) {
            setResult(Activity.RESULT_OK)
            finish()

        } else {
            super.onBackPressed()
        }

    }

    // position is an adapter position into listDefault, null slots included. The request sends the
    // row's id, not its fdc_id, and the position is kept for the APIREMOVENUTRITION response.
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
        var map = hashMapOf<String, String>().apply {
            put("id", listDefault[position]!!.id)
            put("user_id", Utils.getUserInfo().id.toString())
            put("child_id", intent.getStringExtra("child_id")!!)
        }

        removePosition = position

        apiController.jsonCall(AppConstant.APIREMOVENUTRITION, map)


    }

    // Holds the latest swiped position until the removal response uses it, and stays null before
    // any swipe.
    var removePosition: Int? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 405 is the request code passed by addChild. On success, the new child_id is taken into
        // this activity's intent, noChild is dropped and the default list is loaded.
        if (requestCode == 405 && resultCode == Activity.RESULT_OK) {
            intent.removeExtra("noChild")
            canRefresh = true
            intent.putExtra("child_id", data!!.getStringExtra("child_id"))
            loadDefaultData()


        }
    }

    // Can't be dismissed by back or an outside touch, so only Cancel or Add closes it. Add starts
    // AddChildActivity with type "add" and expects its result under code 405.
    private fun addChild() {
        var dialog = Dialog(this, R.style.DialogFragmentTheme)
        dialog.setContentView(R.layout.dialog_add_child)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dialog.dismiss()
        }


        dialog.findViewById<TextView>(R.id.tvAdd).setOnClickListener {
            dialog.dismiss()
            var addChildIntent = Intent(this, AddChildActivity::class.java)
            addChildIntent.putExtra("type", "add")
            startActivityForResult(addChildIntent, 405)

        }
        dialog.show()
    }

    // Maps the action to the API's type: "allergy" to "allergies", "dislike" to "unlike", "like"
    // to "like". Any other action leaves type out of the map.
    fun foodAction(postion: Int, action: String, type: String) {
        // These are stored for the APIFOODACTIONDEV response, which finds its row by the food it
        // names, so a second action started before the first response doesn't move it.
        this.postion = postion
        this.type = type
        if (type == "search") {
            if (foodSearch != null) {
                var map = Utils.getMap().apply {
                    // For search rows, fdc_id is the row's id, and for default rows it is the
                    // row's fdc_id. Either way the index must point at a food, not at a null slot.
                    put("fdc_id", "${list[postion]!!.id}")
                    put("user_id", Utils.getUserInfo().id)
                    when (action) {
                        "allergy" -> {
                            put("type", "allergies")
                        }
                        "dislike" -> {
                            put("type", "unlike")

                        }
                        "like" -> {
                            put("type", "like")
                        }
                    }

                }

                apiController.jsonCall(AppConstant.APIFOODACTIONDEV, map)
            }
        } else {

            if (foodSearchDefault != null) {
                var map = Utils.getMap().apply {
                    put("fdc_id", "${listDefault[postion]!!.fdc_id}")
                    put("user_id", Utils.getUserInfo().id)
                    when (action) {
                        "allergy" -> {
                            put("type", "allergies")
                        }
                        "dislike" -> {
                            put("type", "unlike")

                        }
                        "like" -> {
                            put("type", "like")
                        }
                    }

                }

                apiController.jsonCall(AppConstant.APIFOODACTIONDEV, map)

            }
        }

    }


}
