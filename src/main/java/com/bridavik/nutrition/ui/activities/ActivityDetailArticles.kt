/*
 * The like control appears only for a signed-in user and an article that has an id. A tap posts
 * the ids, and each reply redraws the count and icon and marks the screen's result.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.LikeArticalBean
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.Utils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_detail_articles.*

/**
 * Reads one article from its extras (id, image, title, content, time, like, is_like). Its like toggles through
 * APILIKEARTICAL; a changed like returns RESULT_OK so the article list reloads.
 */
class ActivityDetailArticles : BaseActivity(), ResponseListener {
    lateinit var apiController: ApiController

    // Supplies the content view; this class never calls setContentView, so the synthetic views
    // below depend on it.
    override fun getLayoutView(): View =
        LayoutInflater.from(this).inflate(R.layout.activity_detail_articles, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme_NoActionBar)
        Utils.changeColor(this, "#FFFFFF", true)
        // The activity serves both as the context and as the listener for replies.
        apiController = ApiController(this, this)
        ivBack.setOnClickListener { onBackPressed() }
        tvTitle.text = extra("title")
        tvTime.text = extra("time")
        Utils.loadHtml(tvContent, extra("content"))
        Utils.loadImage(this, AppConstant.IMAGEBASEURL + extra("image"), ivArticle)
        // The first state shown comes from the extras, before any reply arrives.
        showLike(extra("like"), extra("is_like"))
        // Callers that send no article id (the reports teaser) and guests get no like control.
        if (extra("id").isEmpty() || !PrefManager.getBoolean(AppConstant.SESSION)) {
            ivLike.visibility = View.GONE
        }
        // Only the two ids are sent, no like state, and the reply carries the new count and flag.
        ivLike.setOnClickListener {
            val param = Utils.getMap()
            param["user_id"] = Utils.getUserInfo().id
            param["articale_id"] = extra("id")
            apiController.jsonCall(AppConstant.APILIKEARTICAL, param)
        }
    }

    // Any extra type is turned into text, and a missing one becomes empty; for example an Int
    // extra 12 gives "12".
    private fun extra(key: String): String = intent.extras?.get(key)?.toString() ?: ""

    // Only the exact text "1" shows the liked icon; "0", "true" or an empty string show the
    // unliked one.
    private fun showLike(count: String, isLiked: String) {
        tvLike.text = count
        ivLike.setImageResource(if (isLiked == "1") R.drawable.ic_artical_liked else R.drawable.ic_like_white)
    }

    override fun onSuccess(tag: String, response: String) {
        val bean = Gson().fromJson(response, LikeArticalBean::class.java)
        showLike(bean.result[0].like_count.toString(), bean.result[0].is_liked)
        // Set after every successful reply, even one that returns to the first state, so the
        // caller reloads whenever a toggle went through.
        setResult(Activity.RESULT_OK)
    }

    override fun onFailure(tag: String, msg: String) {
        Utils.showToast(this, msg, AppConstant.ERROR)
    }

    override fun onError(tag: String, msg: String) {
        Utils.showToast(this, msg, AppConstant.ERROR)
    }

    override fun onNoConnection(tag: String, msg: String) {
        Utils.noInternetConnection(this)
    }

    // The controller's subscriptions end together with the screen.
    override fun onDestroy() {
        super.onDestroy()
        apiController.unSubscribe()
    }
}
