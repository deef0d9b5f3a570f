/*
 * Serves as the base for activities that supply their layout through getLayoutView. onCreate first
 * applies a font theme chosen from the stored textfont preference. It then wraps the subclass
 * layout in a full-screen RelativeLayout and lays a home button over the bottom end corner.
 * Subclass views exist only after super.onCreate returns, so subclasses touch their views after
 * that call.
 */
package com.bridavik.nutrition.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.bridavik.nutrition.R
import com.bridavik.nutrition.utils.PrefManager

abstract class BaseActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {



        // setTheme has to come before super.onCreate to affect the views inflated later; a value
        // matching none of the eight names keeps the manifest theme.
        if (PrefManager.getString("textfont") == "Segoe UI"){
            setTheme(R.style.THEME_segoe)

        }else if (PrefManager.getString("textfont") == "Montserrat"){
            setTheme(R.style.THEME_montserrate)

        }else if (PrefManager.getString("textfont") == "Playfair Display"){
            setTheme(R.style.THEME_playfair)

        }else if (PrefManager.getString("textfont") == "Nunito Sans"){
            setTheme(R.style.THEME_nunito)

        }else if (PrefManager.getString("textfont") == "Proxima Nova"){
            setTheme(R.style.THEME_proxima)

        }else if (PrefManager.getString("textfont") == "Butler"){
            setTheme(R.style.THEME_butler)

        }else if (PrefManager.getString("textfont") == "Consolas"){
            setTheme(R.style.THEME_consolas)

        }else if (PrefManager.getString("textfont") == "Helvetica"){
            setTheme(R.style.THEME_helvetica)
        }

        super.onCreate(savedInstanceState)
        // getLayoutView runs after super.onCreate. Its root is wrapped in a RelativeLayout; only
        // the four root types below are added.
        val view = getLayoutView()
        val relativeLayout = RelativeLayout(this)
        val rlp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        // Margins here are raw pixels, not dp, so the content ends 16 px above the bottom on every
        // screen density.
        rlp.bottomMargin = 16
        relativeLayout.layoutParams = rlp
        // The root is forced to fill the wrapper whichever of the four container types it is.
        if (view is LinearLayout) {
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            view.layoutParams = params
            relativeLayout.addView(view)
        }else if (view is ConstraintLayout){
            val params = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            view.layoutParams = params
            relativeLayout.addView(view)
        }else if (view is RelativeLayout){
            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            view.layoutParams = params
            relativeLayout.addView(view)
        }else if (view is CoordinatorLayout){
            val params = CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            view.layoutParams = params
            relativeLayout.addView(view)
        }

        // home button placed over the content in the bottom end corner
        val frameLayout =
            LayoutInflater.from(this).inflate(R.layout.super_back, null)
        val frameLayoutLp = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // These are also pixel values, so the button sits 16 px from the bottom and end edges.
        frameLayoutLp.setMargins(16, 16, 16, 16)
        frameLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        frameLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_END)
        frameLayout.layoutParams = frameLayoutLp
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity, so HomeActivity is left as the screen to return to.
        frameLayout.setOnClickListener {
            startActivity(
                Intent(
                   this,
                    HomeActivity::class.java
                )
            )
            finishAffinity()

        }
        // It is added after the content so that it is drawn above it.
        relativeLayout.addView(frameLayout)
        setContentView(relativeLayout)

    }
    /**
     * Called once inside onCreate after super.onCreate; the returned view must have no parent,
     * since it is added to the new wrapper.
     */
    abstract  fun getLayoutView():View
}
