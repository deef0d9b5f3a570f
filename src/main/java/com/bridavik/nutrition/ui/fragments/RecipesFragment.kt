/*
 * Loads recipe categories from the API when the view is created and shows them in a vertical list.
 * onViewCreated sends the request through ApiController with this fragment as listener. onSuccess
 * parses the reply with Gson and hands it to setUpBean, which gives each category a background
 * drawable and builds addList with null slots before handing it to the adapter. The adapter calls
 * back into itemClick with a position in addList, which either opens ActivityRecipes or asks
 * HomeActivity for a login dialog. The controller is created in onViewCreated and unsubscribed in
 * onDestroyView.
 */
package com.bridavik.nutrition.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.RecipesCategoryBean
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.ui.activities.ActivityRecipes
import com.bridavik.nutrition.ui.activities.HomeActivity
import com.bridavik.nutrition.ui.adapter.AdapterRecipesType
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.Utils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_recipes.*

class RecipesFragment : Fragment(),
    ResponseListener {
    lateinit var apiController: ApiController
    lateinit var list: ArrayList<RecipesCategoryBean.ResultBean>
    var position: Int = 0
    // Holds what the adapter shows; adapter positions, and the position stored by itemClick, index
    // this list rather than list.
    var addList = ArrayList<RecipesCategoryBean.ResultBean?>()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recipes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created per view here, so onDestroyView depends on this having run: reading the lateinit
        // field before it is assigned throws.
        apiController = ApiController(requireActivity(), this)
        apiController.jsonCall(AppConstant.APIRECIPECATEGORY, Utils.getMap())
        tvRecipes.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
                Utils.getSize(tvRecipes, activity)
            )

    }

    // Only the session flag picks the branch; the else path needs the host activity to be a
    // HomeActivity, or the cast throws ClassCastException.
    fun itemClick(position: Int) {
        this.position = position
        if (PrefManager.getBoolean(AppConstant.SESSION)) {
            var intent = Intent(requireActivity().applicationContext, ActivityRecipes::class.java)
            intent.putExtra("title",addList[position]!!.name)
            intent.putExtra("id",addList[position]!!.id)
            Utils.routeToActivity(intent, activity as Activity)
        } else {
            (activity as HomeActivity).loginDialog()
        }
    }

    private fun setUpBean(bean: RecipesCategoryBean) {

        // Fallback pool for category names missing from hashMap below; random() may pick a
        // different drawable on each load.
        var bgs = arrayListOf(
            R.drawable.ic_receipesone,
            R.drawable.ic_bg_radial,
            R.drawable.ic_bg_snacks,
            R.drawable.ic_recepiedfour,
            R.drawable.ic_rexcepiesthree
        )


        list = ArrayList()
        list.addAll(bean.result)

        var hashMap : HashMap<String, Int?> = HashMap()
        hashMap["Breakfast"] = R.drawable.ic_receipesone
        hashMap["Lunch"] = R.drawable.ic_bg_radial
        hashMap["Snacks"] = R.drawable.ic_bg_snacks
        hashMap["Dinner"] = R.drawable.ic_recepiedfour
        hashMap["Dessert"] = R.drawable.ic_rexcepiesthree

        // known categories get a fixed background, others a random one
        for (i in list) {

            // Lookup is by exact, case-sensitive name, so "breakfast" falls to the random branch.
            if (hashMap.containsKey(i.name)) {
                i.setBg(hashMap[i.name]!!)

            }else{
                i.setBg(
                    bgs.random()
                )

            }
        }


        // a null slot is inserted before every third item
        addList = ArrayList()
        // Example: seven categories at indices 0..6 give [c0, c1, c2, null, c3, c4, c5, null, c6],
        // nine slots; index 0 is skipped so the list never starts with null.
        for (i in 0 until list.size) {
            if (i > 0)
                if (i % 3 == 0) {
                    addList.add(null)
                }
            addList.add(list.get(i))
        }


        rvRecipes.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rvRecipes.adapter =
            AdapterRecipesType(
                requireActivity(), addList,
                this
            )
    }

    // The tag is not checked, because this fragment sends only one request.
    override fun onSuccess(tag: String, response: String) {
        val bean: RecipesCategoryBean = Gson().fromJson(
            response,
            RecipesCategoryBean::class.java
        )
        setUpBean(bean)

    }

    override fun onFailure(tag: String, msg: String) {
        Utils.showToast(activity as Activity, msg, AppConstant.ERROR)
    }

    override fun onError(tag: String, msg: String) {
        Utils.showToast(activity as Activity, msg, AppConstant.ERROR)
    }

    // The message is not used here.
    override fun onNoConnection(tag: String, msg: String) {
        Utils.noInternetConnection(activity as Activity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        apiController.unSubscribe()
    }
}
