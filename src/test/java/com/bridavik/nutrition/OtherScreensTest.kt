/*
 * Launches screens directly, putting any data they need in the intent, and checks what they show:
 * the likers list, the quiz pages, the meal breakdown, the web page and the fixed pages. The web
 * test also drives the screen's network polling through the shadow ConnectivityManager. It then
 * checks that the polling thread ends once the screen is destroyed.
 */
package com.bridavik.nutrition

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bridavik.nutrition.models.ChildDetailsNewBean
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.ui.activities.ActivityAboutUs
import com.bridavik.nutrition.ui.activities.ActivityBreakfast
import com.bridavik.nutrition.ui.activities.ActivityChildQuestion
import com.bridavik.nutrition.ui.activities.ActivityDetailGrowth
import com.bridavik.nutrition.ui.activities.ActivityPrivacyPolicy
import com.bridavik.nutrition.ui.activities.ActivityQuestionAnswer
import com.bridavik.nutrition.ui.activities.ActivityQuiz
import com.bridavik.nutrition.ui.activities.ActivityTermsCondition
import com.bridavik.nutrition.ui.activities.ActivityThankYou
import com.bridavik.nutrition.ui.activities.ActivityWinning
import com.bridavik.nutrition.ui.activities.RedirectLink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/** Jobs J53–J57: the screens nothing in the app opens, each started by its intent. */
class OtherScreensTest : AppTest() {
    @Test
    fun thankYouPageListsWhoLikedArticles() {
        // A name unique to this run, so the liker row it produces can be told apart from any
        // other.
        val name = "Fan${System.nanoTime()}"
        val user = signIn(name).id
        post(AppConstant.APILIKEARTICAL, "user_id" to user, "articale_id" to "401")
        val a = launch(ActivityThankYou::class.java).get()
        val likes = a.v<RecyclerView>(R.id.rvLikes)
        waitFor { likes.childCount > 0 }
        assertTrue(a.v<TextView>(R.id.tvDis).text.contains("Thank you to every parent"))
        // Each liker row reads the name, a comma and today's date.
        assertTrue(texts(likes).contains("$name, ${LocalDate.now()}"))
    }

    @Test
    fun quizScreensShow() {
        val quiz = launch(ActivityQuiz::class.java).get()
        waitFor("the animation") { texts(quiz.window.decorView).containsAll(listOf("Quiz", "Ready for a quiz?", "Play")) }
        val questions = launch(ActivityQuestionAnswer::class.java).get()
        assertEquals(1, questions.v<ViewPager>(R.id.vwwPager).adapter!!.count)
        waitFor("the question page") { questions.findViewById<View>(R.id.btnNext) != null }
        listOf(R.id.etOne, R.id.etTwo, R.id.etThree, R.id.etFour).forEach { assertTrue(questions.findViewById<View>(it).isShown) }
        val win = launch(ActivityWinning::class.java).get()
        waitFor("the win card") { texts(win.window.decorView).contains("Congratulations!") }
        val why = launch(ActivityChildQuestion::class.java).get()
        assertTrue(texts(why.window.decorView).contains("Why do we ask this?"))
    }

    @Test
    fun growthBreakdownShowsEachMealsShare() {
        fun meal(name: String, kcal: Int, color: String) =
            ChildDetailsNewBean.CategoryBean().also { it.name = name; it.kcal = kcal; it.color = color }
        // Breakfast 150 and Lunch 50 out of the Total 200 give 75% and 25%. The Total item gets no
        // row of its own, which is why two rows are expected.
        val data = arrayListOf(meal("Breakfast", 150, "#F4A261"), meal("Lunch", 50, "#2A9D8F"), meal("Total", 200, "#264653"))
        val intent = Intent(app, ActivityDetailGrowth::class.java).putExtra("data", data).putExtra("growth", "45.5")
        val a = launch(ActivityDetailGrowth::class.java, intent).get()
        val rows = a.v<RecyclerView>(R.id.rvItems)
        waitFor("the rows") { rows.childCount == 2 }
        assertEquals(listOf("Breakfast", "75%", "Lunch", "25%"), texts(rows))
        // The growth extra 45.5 is shown with a percent sign added.
        assertEquals("45.5%", text(a, R.id.tvTime))
    }

    @Test
    fun webPageLoadsAndReloadsWhenTheNetworkReturns() {
        val link = server.baseUrl + "images/seed/page.png"
        val screen = launch(RedirectLink::class.java, Intent(app, RedirectLink::class.java).putExtra("weblink", link))
        val a = screen.get()
        val web = a.v<WebView>(R.id.webView)
        assertEquals(link, shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // No active network reads as offline, so the screen shows its notice and hides the web
        // view.
        network.setActiveNetworkInfo(null)
        waitFor("the offline notice") { a.v<View>(R.id.no_internet).visibility == View.VISIBLE }
        assertEquals(View.GONE, web.visibility)
        // Loading a blank page first means the next check on lastLoadedUrl can only pass through a
        // fresh reload of the link.
        web.loadUrl("about:blank")
        network.setActiveNetworkInfo(online)
        waitFor("the reload") { shadowOf(web).lastLoadedUrl == link }
        assertEquals(View.VISIBLE, web.visibility)
        // Destroying the screen should end its polling thread, and the join waits up to 3 s for
        // that.
        screen.pause().stop().destroy()
        a.thread.join(3000)
        assertFalse("the polling stops with the screen", a.thread.isAlive)
    }

    @Test
    fun staticPagesShowTheirTitles() {
        assertTrue(texts(launch(ActivityAboutUs::class.java).get().window.decorView).contains("About us"))
        assertTrue(texts(launch(ActivityTermsCondition::class.java).get().window.decorView).contains("Terms & Condition"))
        assertTrue(texts(launch(ActivityPrivacyPolicy::class.java).get().window.decorView).contains("Privacy Policy"))
        val breakfast = launch(ActivityBreakfast::class.java).get()
        val list = breakfast.v<RecyclerView>(R.id.rvBreakfast)
        assertTrue(list.layoutManager is LinearLayoutManager)
        // The breakfast list has a layout manager but no adapter, so it shows no rows.
        assertNull(list.adapter)
    }
}
