/*
 * Runs the report, recipe and article screens end to end. Each test signs in and seeds the
 * BackendServer, either over HTTP or by editing its maps directly under its lock. It then opens a
 * screen or a HomeActivity tab and checks the shown texts, the started intents, the toasts and
 * what the server recorded. Robolectric records started activities without running them, so a test
 * reads nextStarted, launches the target itself and hands results back with receiveResult. Lists
 * are scrolled with row() before a holder is read, and every server answer is awaited with
 * waitFor.
 */
package com.bridavik.nutrition

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.Entry
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.ui.activities.ActivityDetailArticles
import com.bridavik.nutrition.ui.activities.ActivityProductDetail
import com.bridavik.nutrition.ui.activities.ActivityRecipes
import com.bridavik.nutrition.ui.activities.ActivityRecipesDetail
import com.bridavik.nutrition.ui.activities.ActivityRecipesSuggestion
import com.bridavik.nutrition.ui.activities.ActivitySuggested
import com.bridavik.nutrition.ui.activities.HomeActivity
import com.bridavik.nutrition.utils.Utils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Jobs J31-J40: reports, recipes and articles, run from their screens against the backend stand-in. */
class ContentJobsTest : AppTest() {
    /** 100 g of a seeded food in the child's diary, some days ago. */
    private fun ate(child: String, food: String, daysAgo: Long) = synchronized(server) {
        // Copies the nutrients of the seeded food, so a food id missing from foodMap fails here
        // with a null pointer. The entry's date is today minus daysAgo, which decides the report
        // periods that include it.
        server.entryList.add(Entry("e$child-$food", child, "Lunch", java.time.LocalDate.now().minusDays(daysAgo), food, "", "", "", "", "g", 100.0, server.foodMap[food]!!.nutrients, "2"))
    }

    /** Home with one bottom-navigation tab chosen; its fragment. */
    private fun tab(id: Int): Pair<HomeActivity, Fragment> {
        // Launches a fresh HomeActivity on every call, so a second tab() gives a new home and
        // fragment. The fragment is read after the looper has run the navigation to the chosen
        // tab.
        val home = launch(HomeActivity::class.java).get()
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = id
        ShadowLooper.idleMainLooper()
        return home to home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.last()
    }

    private fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, String>): T =
        launch(cls, Intent(app, cls).apply { extras.forEach { putExtra(it.first, it.second) } }).get()

    /**
     * Scrolls first because a holder is found only for a row that is laid out. The looper idle
     * lets that layout pass run.
     */
    private fun row(rv: RecyclerView, position: Int): View {
        rv.scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun j31ReportsFollowPeriodDateAndChild() {
        signIn()
        // Before any child exists, the report tab shows only the add-child message.
        val noChild = tab(R.id.navigation_reports).second.requireView()
        waitFor { texts(noChild.findViewById(R.id.tvNoReportMsg)) == listOf(app.getString(R.string.thisreportAddChild)) }
        val leo = addChild("Leo", select = true)
        val ava = addChild("Ava")
        // Meals today, 3 days back and 10 days back, so the daily, weekly and monthly periods each
        // cover a different set.
        ate(leo, "103", 0); ate(leo, "105", 3); ate(leo, "108", 10)
        val (home, reports) = tab(R.id.navigation_reports)
        val v = reports.requireView()
        val legend = { texts(v.findViewById(R.id.flowLayout)) }
        // Seven legend entries mean the first report has loaded.
        waitFor { legend().size == 7 }
        assertEquals(listOf("Leo", "Ava"), texts(v.findViewById(R.id.rvReport)))
        assertEquals(listOf("0", "0%"), listOf(text(v, R.id.tvTime), text(v, R.id.tvFluidIntakePercentage)))
        var shown = legend()
        for (period in listOf(R.id.rbWeekly, R.id.rbMontly)) { // each longer period takes in an older meal
            v.findViewById<View>(period).performClick()
            // Each wait needs the legend to change, so a period that took in no new meal would
            // time out here.
            waitFor { legend() != shown }
            shown = legend()
        }
        v.findViewById<View>(R.id.llDate).performClick()
        val calendar = ShadowDialog.getLatestDialog()
        // The calendar uses threetenbp's LocalDate, while the entries use java.time. Both name the
        // same day 10 days back, the date of the oldest meal.
        calendar.findViewById<MaterialCalendarView>(R.id.calendarView).setSelectedDate(org.threeten.bp.LocalDate.now().minusDays(10))
        calendar.findViewById<View>(R.id.btnOkay).performClick()
        waitFor { legend() != shown }
        assertEquals("Protein: 61.22 %", legend()[2]) // the chicken alone: 31 of 50.64 g
        // Tapping the second row selects the other child, who has no meals, so only the add-food
        // message shows.
        tap(v.findViewById(R.id.rvReport), 1)
        assertEquals(listOf(app.getString(R.string.thisreportAddFood)), texts(v.findViewById(R.id.tvNoReportMsg)))
        v.findViewById<View>(R.id.btnSuggested).performClick()
        val suggested = nextStarted(home)!!
        assertEquals(ActivitySuggested::class.java.name, suggested.component!!.className)
        // The intent carries the tapped child, the last chosen period and the picked date, so the
        // screen must keep all three across the changes above.
        assertEquals(listOf(ava, "monthly", java.time.LocalDate.now().minusDays(10).toString()),
            listOf("child_id", "filter", "date").map { suggested.getStringExtra(it) })
        assertEquals(app.getString(R.string.Recommended_Intake_Values), text(launch(ActivitySuggested::class.java, suggested).get(), R.id.tvIntakeValueTitle))
        v.findViewById<View>(R.id.tvReadArticle).performClick()
        val article = launch(ActivityDetailArticles::class.java, nextStarted(home)).get()
        assertTrue(texts(article.window.decorView).contains("Five a day for little ones"))
        assertEquals(View.GONE, article.findViewById<View>(R.id.ivLike).visibility) // the teaser names no article id
        post(AppConstant.APIDELTECHILD, "id" to ava, "user_id" to Utils.getUserInfo().id) // the tapped child goes, e.g. on another phone
        // Switching to today reloads the list without the deleted child. The message then hides
        // because the remaining child has a meal today.
        v.findViewById<View>(R.id.rbToday).performClick()
        waitFor { texts(v.findViewById(R.id.rvReport)) == listOf("Leo") }
        assertEquals(View.GONE, v.findViewById<View>(R.id.tvNoReportMsg).visibility) // Leo's meal of that day
    }

    @Test
    fun j32RecipeCategoriesOpenTheirRecipes() {
        signIn()
        val (home, recipes) = tab(R.id.navigation_recipes)
        val rv = recipes.requireView().findViewById<RecyclerView>(R.id.rvRecipes)
        waitFor { rv.adapter != null }
        assertTrue(texts(rv).containsAll(listOf("Breakfast", "Good mornings", "Lunch", "Snacks")))
        row(rv, 4).findViewById<View>(R.id.rltImages).performClick() // the row after the ad slot
        val started = nextStarted(home)!!
        assertEquals(ActivityRecipes::class.java.name, started.component!!.className)
        // The intent passes the category's title and id, which ActivityRecipes loads from.
        assertEquals(listOf("Dinner", "204"), listOf(started.getStringExtra("title"), started.getStringExtra("id")))
    }

    @Test
    fun recipeCategoryReachedByAFlingShowsWithinASecond() {
        signIn()
        val rv = tab(R.id.navigation_recipes).second.requireView().findViewById<RecyclerView>(R.id.rvRecipes)
        waitFor { rv.adapter != null }
        ShadowChoreographer.setPaused(true) // animation frames follow the clock, so start delays count
        rv.fling(0, 3000)
        // Twenty steps of 50 ms move the clock one second in all. The row at position 4 must be
        // fully opaque by then, so any fade-in has to finish within that second.
        repeat(20) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS) }
        assertEquals(1f, rv.findViewHolderForAdapterPosition(4)!!.itemView.alpha)
    }

    @Test
    fun j33RecipesOfACategoryAndTheirSearch() {
        signIn()
        // Opens a category directly with the two extras ActivityRecipes reads.
        val recipes = open(ActivityRecipes::class.java, "title" to "Breakfast", "id" to "201")
        val grid = recipes.findViewById<RecyclerView>(R.id.rvBreakfast)
        waitFor { grid.adapter != null }
        assertEquals(listOf("Banana oat pancakes"), texts(grid))
        // A search with no match empties the grid, and the later search in capitals still finds
        // one recipe, so matching ignores case.
        type(recipes, R.id.etSearch to "omelette")
        waitFor { grid.adapter!!.itemCount == 0 }
        type(recipes, R.id.etSearch to "PANCAKE")
        waitFor { grid.adapter!!.itemCount == 1 }
        // The tapped recipe's id travels as fdc_id together with the category title.
        tap(grid, 0)
        val detail = nextStarted(recipes)!!
        assertEquals(ActivityRecipesDetail::class.java.name, detail.component!!.className)
        assertEquals(listOf("301", "Breakfast"), listOf(detail.getStringExtra("fdc_id"), detail.getStringExtra("title")))
    }

    @Test
    fun recipeGridTapOnAnAdSlotOpensNothing() {
        signIn()
        // Six recipes in a new category give the grid enough items to include an ad slot.
        synchronized(server) { for (i in 1..6) server.foodMap["pic$i"] = backend.Food("pic$i", "Picnic $i", "").apply { recipeCategory = "Picnic" } }
        val recipes = open(ActivityRecipes::class.java, "title" to "Picnic", "id" to "206")
        val grid = recipes.findViewById<RecyclerView>(R.id.rvBreakfast)
        waitFor { grid.adapter?.itemCount == 7 } // the ad slot before the sixth recipe
        row(grid, 5) // scrolled into view
        tap(grid, 5)
        // Tapping the ad slot must not start any activity.
        assertEquals(null, nextStarted(recipes))
    }

    @Test
    fun j34RecipeShowsAndTakesLikeAndDislike() {
        val user = signIn().id
        val detail = open(ActivityRecipesDetail::class.java, "fdc_id" to "302", "title" to "Lunch")
        val v = detail.window.decorView
        // Waits on the title because the recipe loads asynchronously; the ingredient and method
        // texts come from the same answer.
        waitFor { text(v, R.id.tvTitle) == "Chicken and carrot rice" }
        assertTrue(text(v, R.id.tvIngredientsText).contains("80 g chicken breast"))
        assertTrue(text(v, R.id.tvMethodText).contains("Cook the rice."))
        detail.findViewById<View>(R.id.ivLike).performClick()
        waitFor { text(v, R.id.tvLikeCount) == "1" }
        // After each tap the user's reaction set on the server holds exactly one value. A dislike
        // therefore replaces the like rather than adding to it, and the like count falls back to
        // zero.
        assertEquals(setOf("like"), server.reactions(user, "302"))
        detail.findViewById<View>(R.id.ivDislike).performClick()
        waitFor { text(v, R.id.tvDislikeCount) == "1" }
        assertEquals("0", text(v, R.id.tvLikeCount))
        assertEquals(setOf("unlike"), server.reactions(user, "302"))
    }

    @Test
    fun j35HiddenRecipeLeavesTheGrid() {
        val user = signIn().id
        val recipes = open(ActivityRecipes::class.java, "title" to "Snacks", "id" to "203")
        val grid = recipes.findViewById<RecyclerView>(R.id.rvBreakfast)
        waitFor { grid.adapter != null }
        tap(grid, 0)
        val request = nextStarted(recipes)!!
        // The recorded intent is launched by hand so the test can later hand its result back to
        // the grid.
        val detail = launch(ActivityRecipesDetail::class.java, request).get()
        waitFor { text(detail.window.decorView, R.id.tvTitle) == "Apple slices with yoghurt dip" }
        detail.findViewById<View>(R.id.ivDelete).performClick()
        // Confirms the delete dialog. The screen finishes only after the server has the recipe
        // hidden for this user.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvYes).performClick()
        waitFor { detail.isFinishing }
        assertEquals("Recipe removed from your list", lastToast())
        assertEquals(setOf("303"), server.hiddenRecipes(user))
        // Hands the detail's result code to the grid screen, which reloads without the hidden
        // recipe.
        shadowOf(recipes).receiveResult(request, shadowOf(detail).resultCode, null)
        waitFor { grid.adapter!!.itemCount == 0 }
    }

    @Test
    fun deleteBeforeTheRecipeArrivesDoesNothing() {
        signIn()
        // Launch requests go to a silent port, so the recipe never arrives. Delete and confirm
        // must then leave the screen open, and ?. covers a latest dialog that has no confirm view.
        unanswered(ActivityRecipesDetail::class.java, Intent(app, ActivityRecipesDetail::class.java).putExtra("fdc_id", "303")) { detail ->
            detail.findViewById<View>(R.id.ivDelete).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvYes)?.performClick()
            assertFalse(detail.isFinishing)
        }
    }

    @Test
    fun j36RecipeGoesIntoTheDiary() {
        signIn()
        val child = addChild("Leo", select = true)
        val detail = open(ActivityRecipesDetail::class.java, "fdc_id" to "305", "title" to "Dinner")
        waitFor { text(detail.window.decorView, R.id.tvTitle) == "Vegetable omelette" }
        detail.findViewById<View>(R.id.btnAddFood).performClick()
        // The add-food button starts the product screen for this recipe. Adding there finishes it
        // and writes one diary entry for the selected child.
        val product = launch(ActivityProductDetail::class.java, nextStarted(detail)).get()
        waitFor { text(product.window.decorView, R.id.tvFoodName) == "Vegetable omelette" }
        product.findViewById<View>(R.id.btnAdd).performClick()
        waitFor { product.isFinishing }
        assertEquals("Food added to Leo's Dinner", lastToast())
        val entry = server.entries(child).single()
        // The single entry keeps the recipe id, the meal type passed as title, and the gram amount
        // sent from the product screen.
        assertEquals(listOf("305", "Dinner", 170.0), listOf(entry.fdcId, entry.type, entry.grams))
    }

    @Test
    fun j37RecipeSuggestionIsSent() {
        val user = signIn("Sam Lee").id
        val detail = open(ActivityRecipesDetail::class.java, "fdc_id" to "301", "title" to "Breakfast")
        detail.findViewById<View>(R.id.tvRecipeSuggestion).performClick()
        val form = launch(ActivityRecipesSuggestion::class.java, nextStarted(detail)).get()
        // The form fills the name field with the signed-in user's name before anything is typed.
        assertEquals("Sam Lee", text(form.window.decorView, R.id.etFoodDisc))
        type(form, R.id.etReferFood to "Lentil soup", R.id.etSuggestion to "Red lentils with carrot")
        form.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor { form.isFinishing }
        assertEquals("Thank you for your recipe suggestion", lastToast())
        val s = server.suggestions().last()
        // Checks the newest stored suggestion field by field: kind, user id, food, text and author
        // name.
        assertEquals(listOf("recipe", user, "Lentil soup", "Red lentils with carrot", "Sam Lee"), listOf(s.kind, s.userId, s.name, s.text, s.by))
    }

    @Test
    fun recipeSuggestionWithAnEmptyFieldSendsNothing() {
        signIn()
        val before = server.suggestions().size
        val form = open(ActivityRecipesSuggestion::class.java)
        type(form, R.id.etReferFood to "Lentil soup")
        form.findViewById<View>(R.id.btnSubmit).performClick()
        // Sleeps and then idles, so any request the click might have sent would reach the server
        // before the count is compared.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals("Enter food suggestion", lastToast())
        assertFalse(form.isFinishing)
        assertEquals(before, server.suggestions().size)
    }

    @Test
    fun j38ArticlesShowFeaturedAndOthers() {
        signIn()
        // The articles extra makes HomeActivity open on the articles screen without a tab being
        // chosen.
        val home = launch(HomeActivity::class.java, Intent(app, HomeActivity::class.java).putExtra("articles", "articles")).get()
        val v = home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.last().requireView()
        val list = v.findViewById<RecyclerView>(R.id.rvArticlesCategory)
        waitFor { list.adapter != null }
        // The featured list holds two items, and the category list holds four articles plus an ad
        // slot.
        assertEquals(2, v.findViewById<RecyclerView>(R.id.rvArticles).adapter!!.itemCount)
        assertTrue(texts(v.findViewById(R.id.rvArticles)).contains("Five a day for little ones"))
        assertEquals(5, list.adapter!!.itemCount) // four articles and an ad slot after the third
        assertTrue(texts(list).containsAll(listOf("Smart snacking", "Meal ideas", "5 May 2024", "Picky eaters")))
    }

    @Test
    fun j39LikeMarksTheTappedArticleAlsoAfterAnAdSlot() {
        val user = signIn().id
        val (_, articles) = tab(R.id.navigation_articles)
        val featured = articles.requireView().findViewById<RecyclerView>(R.id.rvArticles)
        val list = articles.requireView().findViewById<RecyclerView>(R.id.rvArticlesCategory)
        waitFor { list.adapter != null }
        val first = row(list, 0).findViewById<View>(R.id.tvName)
        assertEquals("Picky eaters", text(row(list, 4), R.id.tvName))
        row(list, 4).findViewById<View>(R.id.ivCategoryLike).performClick()
        first.performClick() // another article opened before the like's answer
        // The server must record the like for the article in row 4, past the ad slot, even though
        // another article was opened in between.
        waitFor { user in server.articleLikes("406") }
        waitFor { text(row(list, 4), R.id.tvCategoryLike) == server.articleLikes("406").size.toString() }
        // The like must not land on the article next to it.
        assertFalse(user in server.articleLikes("405"))
        // The first row still shows its own article after the like.
        assertEquals("Smart snacking", text(row(list, 0), R.id.tvName))
        // The same like check, this time on the featured list's second item.
        row(featured, 1).findViewById<View>(R.id.ivLike).performClick()
        waitFor { user in server.articleLikes("402") }
        waitFor { text(row(featured, 1), R.id.tvLike) == server.articleLikes("402").size.toString() }
    }

    @Test
    fun j40ArticleReadAndLikedFromTheListAndFromAFood() {
        val user = signIn().id
        val (home, articles) = tab(R.id.navigation_articles)
        val list = articles.requireView().findViewById<RecyclerView>(R.id.rvArticlesCategory)
        waitFor { list.adapter != null }
        row(list, 0).findViewById<View>(R.id.tvName).performClick()
        val request = nextStarted(home)!!
        val detail = launch(ActivityDetailArticles::class.java, request).get()
        val shown = texts(detail.window.decorView)
        // The detail shows the title, the date and a body starting with the expected text.
        assertTrue(shown.containsAll(listOf("Smart snacking", "5 May 2024")) && shown.any { it.startsWith("Plan snacks") })
        detail.findViewById<View>(R.id.ivLike).performClick()
        waitFor { user in server.articleLikes("403") }
        val count = server.articleLikes("403").size.toString()
        waitFor { text(detail.window.decorView, R.id.tvLike) == count }
        // Handing the result back to home updates the row's like count to the server's total.
        shadowOf(home).receiveResult(request, shadowOf(detail).resultCode, null)
        waitFor { text(row(list, 0), R.id.tvCategoryLike) == count }
        val food = open(ActivityProductDetail::class.java, "fdc_id" to "101", "title" to "Breakfast")
        waitFor { text(food.window.decorView, R.id.tvFoodName).isNotEmpty() }
        // The product screen links an article, and opening it shows the featured article's text.
        food.findViewById<View>(R.id.llArticalData).performClick()
        val fromFood = launch(ActivityDetailArticles::class.java, nextStarted(food)).get()
        assertTrue(texts(fromFood.window.decorView).contains("Five a day for little ones"))
    }
}
