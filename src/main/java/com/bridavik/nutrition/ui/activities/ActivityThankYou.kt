/*
 * Shows a thank-you screen whose text and list come from the server. onCreate sends a request for
 * APIGETTHANKYOU through an ApiController that reports back to this activity as its
 * ResponseListener, then animates the thanks image in. onSuccess parses the JSON with Gson and
 * fills the description and the likes list. The error, failure and no-connection callbacks leave
 * the screen unfilled. onDestroy unsubscribes the controller.
 */
package com.bridavik.nutrition.ui.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridavik.nutrition.R
import com.bridavik.nutrition.models.ThankYouBean
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.ui.adapter.AdapterLike
import com.bridavik.nutrition.utils.Utils
import com.github.florent37.viewanimator.AnimationListener
import com.github.florent37.viewanimator.ViewAnimator
import com.google.gson.Gson

import java.util.HashMap

class ActivityThankYou : BaseActivity(), ResponseListener {
    /**
     * This is created in onCreate, and onDestroy depends on it having been set there.
     */
    lateinit var apiController: ApiController
    override fun getLayoutView(): View =
        LayoutInflater.from(this).inflate(R.layout.activity_thank_you, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeColor(this, "#FFFFFF", true)
        setTheme(R.style.AppTheme_NoActionBar)

        apiController = ApiController(this,this)
        // The request takes no parameters, so an empty map is sent.
        val mMap: MutableMap<String, String> = HashMap()
        apiController.jsonCall(AppConstant.APIGETTHANKYOU, mMap)

        findViewById<TextView>(R.id.tvTitle).text = "Thank You"

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }

        })
        // The image is made visible only when the animation starts. It scales from 0 up to 1.1 and
        // settles at 1 over 800 ms.
        ViewAnimator
                .animate(findViewById<ImageView>(R.id.ivThanks))
                .onStart(object : AnimationListener.Start {
                    override fun onStart() {

                        findViewById<ImageView>(R.id.ivThanks).visibility = View.VISIBLE

                    }

                })

                .scale(0f, 1.1f, 1f).duration(800L).start()

    }

    override fun onSuccess(tag: String, response: String) {
        val thankYouBean: ThankYouBean =
            Gson().fromJson(response, ThankYouBean::class.java)


        // Only element 0 of result is used, and it supplies both the HTML description, rendered
        // through Utils.loadHtml, and the likes list.
        Utils.loadHtml(findViewById<TextView>(R.id.tvDis), thankYouBean.result.get(0).content)

        // The layout manager and adapter are both set in this callback, so the list shows nothing
        // until a successful response arrives.
        findViewById<RecyclerView>(R.id.rvLikes).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.rvLikes).adapter =
            AdapterLike(this, thankYouBean.result.get(0).likes)

    }

    override fun onError(tag: String, msg: String) {

    }

    override fun onFailure(tag: String, msg: String) {


    }

    override fun onNoConnection(tag: String, msg: String) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // This releases the controller's subscription when the screen is destroyed.
        apiController.unSubscribe()
    }
}
