/*
 * Shows the onboarding pager: intro pages with a dot indicator whose selected color changes per
 * page, a Skip link, and a Next button that advances one page or, on the last one, leaves. Skip
 * and Next on the last page both go through gotoNext, which opens the auth screen and clears the
 * task so back cannot return to the intro. When the stored session flag is true, the home screen
 * is started instead and the task is cleared.
 */
package com.bridavik.nutrition.ui.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.bridavik.nutrition.R
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.ui.adapter.IntroPagerAdapter
import com.bridavik.nutrition.utils.PageTransformer
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.Utils
import com.rd.PageIndicatorView

class IntroActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme_NoActionBar)

        setContentView(R.layout.activity_intro)

        if (PrefManager.getBoolean(AppConstant.SESSION)) {
            finishAffinity()
            startActivity(Intent(this@IntroActivity, HomeActivity::class.java))
        }

        Utils.transparentStatusBar(this)



        val adapter = IntroPagerAdapter(this)
        findViewById<ViewPager>(R.id.introPager).adapter = adapter
        // Passing true asks the pager to draw pages from last to first; the transformer is given
        // the id of a view inside each page.
        findViewById<ViewPager>(R.id.introPager).setPageTransformer(
            true,
            PageTransformer(R.id.ivSource)
        )
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setViewPager(
            findViewById<ViewPager>(
                R.id.introPager
            )
        )

        findViewById<TextView>(R.id.tvSkip).setOnClickListener {

            gotoNext()
        }
        findViewById<ViewPager>(R.id.introPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Positions 0 to 3 each get their own selected-dot color; any other position
                // leaves the previous color in place. The pager does not fire this for the first
                // page at startup, so the first color is set only after a selection.
                override fun onPageSelected(position: Int) {
                    when (position) {
                        0 -> findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelectedColor(
                            Color.parseColor(
                                "#A7D706"
                            )
                        );
                        1 -> findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelectedColor(
                            Color.parseColor(
                                "#A45F19"
                            )
                        );
                        2 -> findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelectedColor(
                            Color.parseColor(
                                "#9A08AC"
                            )
                        );
                        3 -> findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelectedColor(
                            Color.parseColor(
                                "#02CBF6"
                            )
                        );
                    }

                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })

        // Position 3 is treated as the last page, so with four pages the button leaves the intro
        // there; on earlier pages it animates to the next page. An IndexOutOfBoundsException from
        // the pager is caught and only logged.
        findViewById<TextView>(R.id.tvNext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    if (findViewById<ViewPager>(R.id.introPager).currentItem == 3) {
                        gotoNext()
                    } else {
                        findViewById<ViewPager>(R.id.introPager).setCurrentItem(
                            findViewById<ViewPager>(
                                R.id.introPager
                            ).currentItem + 1, true
                        )

                    }
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }

            }
        })


    }

    /**
     * Opens the auth screen through the shared routing helper and then clears the whole task, so
     * back from auth does not return to the intro.
     */
    private fun gotoNext() {
        Utils.routeToActivity(Intent(this, AuthActivity::class.java), this)
        finishAffinity()
    }


}
