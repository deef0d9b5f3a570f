/*
 * Hosts a ViewPager whose ViewPagerAdapter holds a single page, a QuizQuestionFragment, so the
 * screen has only that one question view.
 */
package com.bridavik.nutrition.ui.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.bridavik.nutrition.R
import com.bridavik.nutrition.ui.adapter.ViewPagerAdapter
import com.bridavik.nutrition.ui.fragments.QuizQuestionFragment
import kotlinx.android.synthetic.main.activity_question_answer.*

class ActivityQuestionAnswer: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme_NoActionBar)

        // vwwPager comes from the layout that getLayoutView inflates.
        setupViewPager(vwwPager)
    }

    private fun setupViewPager(vwwPager: ViewPager?) {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(QuizQuestionFragment())
        // The !! throws if the pager is absent from the inflated layout.
        vwwPager!!.adapter = adapter
    }

    override fun getLayoutView(): View {
        return LayoutInflater.from(this).inflate(R.layout.activity_question_answer, null)
    }
}
