/*
 * Shows the recipes of the category named by the "title" intent extra in a two-column grid, and
 * opens a recipe's detail screen on tap. It requests APIRECIPEBYCATEGORY through ApiController in
 * onCreate, again after every edit of the search box, and again when the detail screen returns
 * RESULT_OK. Each matching response reaches onSuccess, which rebuilds list and installs a fresh
 * adapter. apiController is created in onCreate and unsubscribed in onDestroy.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.RecipesBean
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.ui.adapter.AdapterRecipes
import com.bridavik.nutrition.utils.RecyclerTouchListener
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_recipes.*

import java.util.ArrayList

class ActivityRecipes : BaseActivity(), ResponseListener {
    private val activity: Activity = this
    /**
     * Recipes with null slots between them, in the same order the adapter shows. It is replaced as
     * a whole on each response, so click positions always index the list the current adapter was
     * given.
     */
    var list: ArrayList<RecipesBean.ResultBean?> = ArrayList()
    /**
     * Assigned only in onSuccess. It holds the parsed recipes without any null slots.
     */
    lateinit var result: MutableList<RecipesBean.ResultBean>

    lateinit var apiController: ApiController
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeColor(activity, "#FFFFFF", true)

        // Passing this as the listener routes every response for these requests back to onSuccess,
        // onFailure, onError or onNoConnection below.
        apiController = ApiController(activity, this)
        setTheme(R.style.AppTheme_NoActionBar)

        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

        tvTitle.text = intent.getStringExtra("title")

        var params = Utils.getMap()
        // "Mains" recipes are stored under the "lunch" category
        if (intent.getStringExtra("title") == "Mains") {
            params.put("category_name", "lunch")
        } else {
            params.put("category_name", intent.getStringExtra("title"))

        }
        // An empty search asks for the whole category.
        params.put("search", "")
        params.put("user_id", Utils.getUserInfo().id)
        apiController.jsonCall(AppConstant.APIRECIPEBYCATEGORY, params)

        rltSearch.background=RoundView(Color.parseColor("#F6F6F6"), Utils.getRadius(100f))
        rvBreakfast.addOnItemTouchListener(
            RecyclerTouchListener(activity, rvBreakfast, object : RecyclerTouchListener.ClickListener {
                override fun onClick(view: View?, position: Int) {

                     // position is an index into list, not result, because the adapter is given
                     // list with its null slots included. A null slot holds an ad and opens nothing.
                     if (list[position] == null) return
                     // Request code 404 is the value onActivityResult checks before reloading the
                     // list.
                     activity.startActivityForResult(Intent(
                         activity,
                         ActivityRecipesDetail::class.java
                     ).putExtra("fdc_id", list[position]!!.fdc_id.toString())
                         .putExtra("title", intent.getStringExtra("title")),
                         404
                     )
                }
            })
        )
        etSearch.addTextChangedListener(object : TextWatcher {
            // Runs on every edit, so each keystroke sends a request with the box's current text,
            // through jsonCallSilent rather than jsonCall.
            override fun afterTextChanged(s: Editable?) {

                var params = Utils.getMap()
                params.put("category_name", if (intent.getStringExtra("title") == "Mains") "lunch" else intent.getStringExtra("title"))
                params.put("search", etSearch.text.toString())
                params.put("user_id", Utils.getUserInfo().id)
                apiController.jsonCallSilent(AppConstant.APIRECIPEBYCATEGORY, params)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    override fun getLayoutView(): View {
        return LayoutInflater.from(this).inflate(R.layout.activity_recipes, null)

    }

    override fun onSuccess(tag: String, response: String) {
        if (tag.equals(AppConstant.APIRECIPEBYCATEGORY)) {

            // Each response starts from new collections, so recipes from an earlier response or
            // search never carry over.
            result = ArrayList<RecipesBean.ResultBean>()


            val model = Gson().fromJson(response, RecipesBean::class.java)
            result.addAll(model.result)
            list = ArrayList()
            // a null slot is inserted before every fifth recipe
            for (i in 0..result.size - 1) {
                if (i > 0) {
                    if (i % 5 == 0) list.add(null)
                }
                list.add(result.get(i))


            }

            // The layout manager and the adapter are both set again on every response.
            rvBreakfast.layoutManager = GridLayoutManager(
                activity,
                2
            )
            rvBreakfast.adapter = AdapterRecipes(this@ActivityRecipes, list)


        }
    }

    override fun onFailure(tag: String, msg: String) {
        // Failures and errors are handled alike: the message is shown as an error toast and the
        // current list stays.
        Utils.showToast(this, msg, AppConstant.ERROR)
    }

    override fun onError(tag: String, msg: String) {
        Utils.showToast(this, msg, AppConstant.ERROR)

    }

    override fun onNoConnection(tag: String, msg: String) {
        Utils.noInternetConnection(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending requests so that no callback reaches this activity after it is destroyed.
        apiController.unSubscribe()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 404 && resultCode == RESULT_OK) {
            // The reload uses an empty search, so the full category comes back even if etSearch
            // still holds text.
            var params = Utils.getMap()
            params.put("category_name", if (intent.getStringExtra("title") == "Mains") "lunch" else intent.getStringExtra("title"))
            params.put("search", "")
            params.put("user_id", Utils.getUserInfo().id)
            apiController.jsonCall(AppConstant.APIRECIPEBYCATEGORY, params)
        }
    }
}
