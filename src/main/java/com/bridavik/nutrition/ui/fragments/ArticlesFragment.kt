/*
 * Shows articles as two lists: a horizontal, snapping row of featured articles and a vertical
 * category list with null slots mixed in. When the view is created, a logged-out user gets the
 * home activity's login dialog; otherwise the article list is requested, and onSuccess hands the
 * reply to setupRv, which rebuilds both lists and their adapters. The adapters receive this
 * fragment, and itemClick and like take a row index and a type (1 for featured, anything else for
 * the category list). itemClick and like read lists that exist only after the first load, and a
 * like reply updates its article in place and refreshes that row.
 */
package com.bridavik.nutrition.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.ArticalBean
import com.bridavik.nutrition.models.LikeArticalBean
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.ui.activities.ActivityDetailArticles
import com.bridavik.nutrition.ui.activities.HomeActivity
import com.bridavik.nutrition.ui.adapter.AdapterArticlesCategory
import com.bridavik.nutrition.ui.adapter.AdapterFeaturedArticles
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.Utils
import com.google.gson.Gson

import java.util.ArrayList
import java.util.HashMap

class ArticlesFragment : Fragment(), ResponseListener {

    /**
     * Created in onViewCreated with this fragment as listener, so replies come back through
     * onSuccess and the other callbacks, told apart by request tag.
     */
    lateinit var apiController: ApiController
    lateinit var featuredBean: MutableList<ArticalBean.FeaturedArticalesBean>
    lateinit var nonFeaturedBean: MutableList<ArticalBean.NonFeaturedBean>
    /**
     * Rows of the category adapter: the same objects as nonFeaturedBean plus null slots, so its
     * indices run ahead of nonFeaturedBean's.
     */
    var list: ArrayList<ArticalBean.NonFeaturedBean?> = arrayListOf()
    /**
     * Last tapped row and list kind; onSuccess works both out again from the like reply's article
     * id.
     */
    var position = 0
    var type = 1
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_articals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        apiController = ApiController(requireActivity(), this)
        // Only the logged-in branch requests data, so for a logged-out user the lateinit lists
        // stay unset.
        if (!PrefManager.getBoolean(AppConstant.SESSION)) {

            (requireActivity() as HomeActivity).loginDialog()
        } else {
            val param = HashMap<String, String>()
            param["user_id"] = Utils.getUserInfo().id.toString()
            apiController.jsonCall(AppConstant.APIGETARTICAL, param)
        }
        // Sized at runtime from Utils.getSize, given in sp units.
        requireView().findViewById<TextView>(R.id.tvArticles)
            .setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                Utils.getSize(requireView().findViewById(R.id.tvArticles), requireActivity())
            )

    }


    /**
     * For type 1 the index is into featuredBean; otherwise it is into list directly, slots
     * included, and the !! expects an article at that row.
     */
    fun itemClick(position: Int, type: Int) {
        this.position = position
        val intent = Intent(requireActivity(), ActivityDetailArticles::class.java)
        if (type == 1) {
            intent.putExtra("id", featuredBean[position].id)
            intent.putExtra(
                "image",
                featuredBean[position].image
            )
            intent.putExtra("title", featuredBean[position].title)
            intent.putExtra("content", featuredBean[position].content)
            Log.e("bvdfbdfbf", featuredBean[position].content)
            intent.putExtra(
                "time", featuredBean[position].created
            )
            intent.putExtra(
                "like", featuredBean[position].like_count
            )
            intent.putExtra(
                "is_like", featuredBean[position].is_liked
            )
        } else {
            intent.putExtra("id", list[position]!!.id)
            intent.putExtra(
                "image",
                list[position]!!.image
            )
            intent.putExtra("title", list[position]!!.title)
            intent.putExtra("content", list[position]!!.content)
            intent.putExtra(
                "time", list[position]!!.created
            )
            intent.putExtra(
                "like", list[position]!!.like_count
            )
            intent.putExtra(
                "is_like", list[position]!!.is_liked
            )
        }
        // Request code 404 pairs with onActivityResult, which reloads every article on RESULT_OK.
        startActivityForResult(intent, 404)
    }

    override fun onSuccess(tag: String, response: String) {
        // Replies are routed by the tag the request was sent with.
        if (tag.equals(AppConstant.APIGETARTICAL)) {
            val bean = Gson().fromJson(response, ArticalBean::class.java)
            setupRv(bean)
        } else if (tag.equals(AppConstant.APILIKEARTICAL)) {
            val bean = Gson().fromJson(response, LikeArticalBean::class.java)
            // The response names its article, so its row is found by id: a later tap may have
            // changed position and type before it came.
            type = if (featuredBean.any { it.id == bean.result[0].id }) 1 else 2
            // Example: if the returned id is not among the featured articles, type becomes 2 and
            // its index is searched in nonFeaturedBean.
            position = if (type == 1) featuredBean.indexOfFirst { it.id == bean.result[0].id }
            else nonFeaturedBean.indexOfFirst { it.id == bean.result[0].id }
            // Fields are copied into the existing object from result[0] alone, because the
            // adapters hold these same lists and read the change after notifyItemChanged.
            if (type == 1) {
                featuredBean[position].id = bean.result[0].id
                featuredBean[position].image = bean.result[0].image
                featuredBean[position].title = bean.result[0].title
                featuredBean[position].content = bean.result[0].content
                featuredBean[position].category_name = bean.result[0].category_name
                featuredBean[position].is_featured = bean.result[0].is_featured
                featuredBean[position].created = bean.result[0].created
                featuredBean[position].like_count = bean.result[0].like_count
                featuredBean[position].is_liked = bean.result[0].is_liked
                requireView().findViewById<RecyclerView>(R.id.rvArticles).adapter!!.notifyItemChanged(
                    position
                )

            } else {
                nonFeaturedBean[position].id = bean.result[0].id
                nonFeaturedBean[position].image = bean.result[0].image
                nonFeaturedBean[position].title = bean.result[0].title
                nonFeaturedBean[position].content = bean.result[0].content
                nonFeaturedBean[position].category_name = bean.result[0].category_name
                nonFeaturedBean[position].is_featured = bean.result[0].is_featured
                nonFeaturedBean[position].created = bean.result[0].created
                nonFeaturedBean[position].like_count = bean.result[0].like_count
                nonFeaturedBean[position].is_liked = bean.result[0].is_liked
                // The adapter counts slots, so the row comes from list: nonFeaturedBean index 3
                // sits at list row 4, after the slot before it.
                requireView().findViewById<RecyclerView>(R.id.rvArticlesCategory).adapter!!.notifyItemChanged(
                    list.indexOf(nonFeaturedBean[position])
                )

            }

        }

    }

    /**
     * Each load makes fresh lists and new adapters, which replaces whatever an earlier load
     * showed.
     */
    private fun setupRv(bean: ArticalBean) {
        featuredBean = arrayListOf()
        nonFeaturedBean = arrayListOf()
        featuredBean.addAll(bean.featured_articales)
        nonFeaturedBean.addAll(bean.non_featured)
        val snapHelper: SnapHelper = LinearSnapHelper()

        requireView().findViewById<RecyclerView>(R.id.rvArticles).layoutManager = LinearLayoutManager(
            requireActivity(),
            RecyclerView.HORIZONTAL,
            false
        )
        requireView().findViewById<RecyclerView>(R.id.rvArticles).adapter =
            AdapterFeaturedArticles(requireActivity(), featuredBean, this)
        // SnapHelper.attachToRecyclerView throws if a fling listener is already set, as one is
        // after a reload, so it is cleared first.
        requireView().findViewById<RecyclerView>(R.id.rvArticles).onFlingListener = null
        snapHelper.attachToRecyclerView(requireView().findViewById(R.id.rvArticles))
        list = arrayListOf()
        // Example with 7 articles a0 to a6: a0 a1 a2 null a3 a4 a5 null a6, giving 9 rows.
        for (i in nonFeaturedBean.indices) {
            // a null placeholder entry precedes every third article after the first
            if (i > 0 && i % 3 == 0) {
                list.add(null)
            }
            list.add(nonFeaturedBean[i])
        }
        requireView().findViewById<RecyclerView>(R.id.rvArticlesCategory).layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvArticlesCategory).adapter =
            AdapterArticlesCategory(requireActivity(), list, this)

    }

    /**
     * Failures and errors both show the message as an error toast.
     */
    override fun onFailure(tag: String, msg: String) {
        Utils.showToast(requireActivity(), msg, AppConstant.ERROR)
    }

    override fun onError(tag: String, msg: String) {
        Utils.showToast(requireActivity(), msg, AppConstant.ERROR)

    }

    /**
     * No message is shown from msg; Utils handles the lost-connection case.
     */
    override fun onNoConnection(tag: String, msg: String) {
        Utils.noInternetConnection(requireActivity())

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The callbacks call requireView, which throws once the fragment has no view, so the
        // controller's subscription ends with the view.
        apiController.unSubscribe()
    }

    /**
     * Remembers the row so onSuccess has a fallback, then sends the user id and the article id to
     * the like endpoint.
     */
    fun like(position: Int, type: Int) {
        // The tapped row of `list`, which holds the ad slots, is mapped to its article in
        // nonFeaturedBean.
        this.position = if (type == 1) position else nonFeaturedBean.indexOf(list[position])
        this.type = type
        val param = Utils.getMap()
        val userInfo = Utils.getUserInfo()

        param["user_id"] = userInfo.id.toString()
        if (type == 1) {
            // For type 1 the parameter and this.position are the same featured index.
            param["articale_id"] = featuredBean[position].id.toString()
        } else {
            param["articale_id"] = nonFeaturedBean[this.position].id.toString()
        }
        apiController.jsonCall(AppConstant.APILIKEARTICAL, param)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK return from the detail screen started by itemClick triggers the reload.
        if ((requestCode == 404) && (resultCode == Activity.RESULT_OK)) {
            val param = HashMap<String, String>()
            param["user_id"] = Utils.getUserInfo().id.toString()
            apiController.jsonCall(AppConstant.APIGETARTICAL, param)
        }
    }
}
