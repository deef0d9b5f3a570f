/*
 * Exercises the meal food list and the food detail screens under Robolectric for a signed-in
 * parent whose child is created and selected first. Diary entries and like, dislike or allergy
 * reactions are seeded through the server API, then FoodsActivity, ActivityProductDetail or
 * ActivityAddProductDetail is launched with the meal title, child id and a food id, barcode or
 * recipe in its intent. Lists are measured and laid out explicitly before rows are read, and
 * waitFor lets the asynchronous responses land before assertions. Results are checked both on
 * screen and in the server's stored entries and reactions.
 */
package com.bridavik.nutrition

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import backend.recommended
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.ui.activities.ActivityAddProductDetail
import com.bridavik.nutrition.ui.activities.ActivityDetailArticles
import com.bridavik.nutrition.ui.activities.ActivityProductDetail
import com.bridavik.nutrition.ui.activities.AddChildActivity
import com.bridavik.nutrition.ui.activities.FoodsActivity
import com.bridavik.nutrition.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import kotlin.math.roundToInt

/** The food jobs (J18-J24): a signed-in parent with a child, on the meal's food list and a food's details. */
class FoodJobsTest : AppTest() {
    /** A new parent, signed in, with a child selected as the diary does; returns the child's id. */
    private fun parent(): String {
        signIn()
        // select = true stores the child as the selected one, as the diary's pager would, since
        // the food screens read it from there.
        return addChild("Leo", select = true)
    }

    /**
     * Every seeded entry is a 100 g Breakfast portion, so shown per-100 g values equal the logged
     * amounts.
     */
    private fun log(child: String, fdcId: String) =
        post(AppConstant.APIADDNUTRITIONDEV, "child_id" to child, "fdc_id" to fdcId, "type" to "Breakfast", "amount" to "100")

    /**
     * Reactions are stored per user and food, not per child; the type is the string the server
     * records, such as like, unlike or allergies.
     */
    private fun react(fdcId: String, type: String) =
        post(AppConstant.APIFOODACTIONDEV, "fdc_id" to fdcId, "user_id" to Utils.getUserInfo().id, "type" to type)

    /**
     * The meal list reads its meal and child from the intent extras, not from the selected child,
     * which lets a test open another child's meal.
     */
    private fun meal(child: String): FoodsActivity =
        launch(FoodsActivity::class.java, Intent().putExtra("title", "Breakfast").putExtra("child_id", child)).get()

    private fun laidOut(rv: RecyclerView): RecyclerView {
        // An exact 1080 by 4000 px measure and layout makes the RecyclerView bind enough holders;
        // without a layout pass findViewHolderForAdapterPosition returns null and texts sees no
        // rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return rv
    }

    /**
     * Drops the Delete label each row carries for the swipe action, leaving two texts per food:
     * its name and its description.
     */
    private fun rows(rv: RecyclerView): List<String> = texts(laidOut(rv)).filter { it != "Delete" }

    private fun list(a: android.app.Activity): RecyclerView = a.findViewById(R.id.rvFood)

    private fun row(rv: RecyclerView, position: Int): View = laidOut(rv).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Compares the drawable by the resource it was created from, which tells the active and
     * inactive icons apart.
     */
    private fun icon(row: View, id: Int): Int = shadowOf(row.findViewById<ImageView>(id).drawable).createdFromResId

    private fun search(a: FoodsActivity, text: String) {
        type(a, R.id.etSearch to text)
        // Sends the IME search action the activity listens for; typing alone leaves the list as it
        // is.
        a.findViewById<EditText>(R.id.etSearch).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /** Searches the meal list for banana, opens the first match and presses Add; returns the detail screen. */
    private fun addFoundBanana(meal: FoodsActivity): ActivityProductDetail {
        search(meal, "banana")
        waitFor { rows(list(meal)).contains("Banana") }
        // Position 1 is the first food row in the search results; its detail area opens the
        // product screen.
        list(meal).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.clDetail).performClick()
        val a = launch(ActivityProductDetail::class.java, nextStarted(meal)).get()
        // The detail's portion field starts with the default "1 medium" portion, whose grams are
        // what Add logs.
        waitFor { text(a, R.id.etGm).startsWith("1 medium") }
        a.findViewById<View>(R.id.btnAdd).performClick()
        return a
    }

    @Test
    fun mealListShowsTodaysFoodsAndReloadsOnRefresh() {
        val child = parent()
        log(child, "101")
        val a = meal(child)
        waitFor { rows(list(a)).isNotEmpty() }
        assertEquals(listOf("Apple", "Apple, raw, with skin"), rows(list(a)))
        // A single meal suggests a quarter of the child's daily energy recommendation, rounded to
        // the nearest kcal; 1390 kcal a day gives 347.5, shown as 348.
        val rec = recommended(server.children().first { it.id == child }, LocalDate.now()).getValue("energy") * 0.25
        assertEquals("Suggested : ${rec.roundToInt()}  Kcal", text(a, R.id.tvSuggested))
        log(child, "102")
        // The meal list reloads its entries when it receives this local broadcast.
        LocalBroadcastManager.getInstance(a).sendBroadcast(Intent(AppConstant.REFRESH))
        waitFor { rows(list(a)).contains("Banana") }
    }

    @Test
    fun filterShowsLikedOrDislikedFoods() {
        val child = parent()
        log(child, "101"); log(child, "102"); log(child, "104")
        react("101", "like"); react("102", "unlike")
        val a = meal(child)
        // Three logged foods at two texts per row give six.
        waitFor { rows(list(a)).size == 6 }
        a.findViewById<View>(R.id.ivFilter).performClick()
        val filters = laidOut(shadowOf(a.application).latestPopupWindow.contentView.findViewById(R.id.rvFilters))
        // Filter 0 keeps liked foods (101, Apple) and filter 1 keeps disliked ones (102, Banana);
        // food 104 has no reaction and appears in neither.
        filters.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvTitle).performClick()
        waitFor { rows(list(a)) == listOf("Apple", "Apple, raw, with skin") }
        filters.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.tvTitle).performClick()
        waitFor { rows(list(a)) == listOf("Banana", "Banana, raw") }
    }

    @Test
    fun searchListsMatchesAndEmptySearchRestoresTheMeal() {
        val child = parent()
        log(child, "101")
        val a = meal(child)
        waitFor { rows(list(a)).isNotEmpty() }
        a.findViewById<View>(R.id.llSearch).performClick()
        search(a, "chick")
        waitFor { rows(list(a)) == listOf("Chicken breast", "Chicken breast, roasted") }
        // An empty search restores the meal's own logged foods instead of listing every food.
        search(a, "")
        waitFor { rows(list(a)) == listOf("Apple", "Apple, raw, with skin") }
        search(a, "pizza")
        // A search with no match shows a toast and clears the search field.
        waitFor { lastToast() == "No food found" }
        assertEquals("", text(a, R.id.etSearch))
    }

    @Test
    fun likeDislikeAndAllergyIconsFollowTheServer() {
        val child = parent()
        log(child, "105")
        val a = meal(child)
        waitFor { rows(list(a)).isNotEmpty() }
        row(list(a), 1).findViewById<View>(R.id.ivLikeImage).performClick()
        // Each icon changes only after the server answers, so the wait reflects the stored state.
        waitFor { icon(row(list(a), 1), R.id.ivLikeImage) == R.drawable.like_act }
        row(list(a), 1).findViewById<View>(R.id.ivDislikeImage).performClick()
        waitFor { icon(row(list(a), 1), R.id.ivDislikeImage) == R.drawable.dislike_act }
        // Liking and disliking exclude each other: the dislike turns the like icon back to
        // inactive, and the server keeps only unlike and allergies.
        assertEquals(R.drawable.like, icon(row(list(a), 1), R.id.ivLikeImage))
        row(list(a), 1).findViewById<View>(R.id.ivAlrImage).performClick()
        waitFor { icon(row(list(a), 1), R.id.ivAlrImage) == R.drawable.ic_vomit_act }
        assertEquals(setOf("unlike", "allergies"), server.reactions(Utils.getUserInfo().id, "105"))
    }

    @Test
    fun swipeRemovesThatFoodFromTheMeal() {
        val child = parent()
        log(child, "101"); log(child, "102")
        val a = meal(child)
        waitFor { rows(list(a)).size == 4 }
        // Position 2 is the second food row, the banana; only leftward swipes are allowed on food
        // rows.
        val banana = laidOut(list(a)).findViewHolderForAdapterPosition(2)!!
        assertEquals(ItemTouchHelper.LEFT, a.itemTouchHelperCallback!!.getSwipeDirs(list(a), banana))
        a.itemTouchHelperCallback!!.onSwiped(banana, ItemTouchHelper.LEFT)
        waitFor { lastToast() == "Food removed" }
        assertEquals(listOf("Apple", "Apple, raw, with skin"), rows(list(a)))
        // The swipe deletes the server entry as well, leaving only food 101.
        assertEquals(listOf("101"), server.entries(child).map { it.fdcId })
    }

    @Test
    fun detailsShowFoodPortionsNutrientsAndArticle() {
        val child = parent()
        log(child, "101")
        val meal = meal(child)
        waitFor { rows(list(meal)).isNotEmpty() }
        row(list(meal), 1).performClick()
        val a = launch(ActivityProductDetail::class.java, nextStarted(meal)).get()
        waitFor { text(a, R.id.tvTotalCal) == "52.0 kcal" }
        assertEquals("Apple, raw, with skin", text(a, R.id.tvFoodName))
        // The portion label includes grams with one decimal, and the calories use the default
        // portion's 182 g.
        assertEquals("1 medium (182.0g)", text(a, R.id.etGm))
        assertTrue(rows(a.findViewById(R.id.rvNarrations)).containsAll(listOf("Protein", "0.26 g", "Iron", "0.12 mg")))
        a.findViewById<View>(R.id.etGm).performClick()
        tap(laidOut(ShadowDialog.getLatestDialog().findViewById(R.id.rvItems)), 1)
        assertEquals("1 cup, sliced (109.0g)", text(a, R.id.etGm))
        // Changing the portion rescales calories from the per-100 g value: 52 / 100 * 109 = 56.68
        // kcal, printed as the Float's string.
        assertEquals("${52f / 100 * 109} Kcal", text(a, R.id.tvTotalCal))
        a.findViewById<View>(R.id.llArticalData).performClick()
        val article = nextStarted(a)!!
        assertEquals(ActivityDetailArticles::class.java.name, article.component!!.className)
        assertEquals("Five a day for little ones", article.getStringExtra("title"))
    }

    @Test
    fun databaseFoodShowsThePickedPortionsWeight() {
        val a = launch(ActivityAddProductDetail::class.java, Intent().putExtra("title", "Breakfast").putExtra("child_id", parent()).putExtra("fdc_id", "101")).get()
        waitFor { text(a, R.id.etGm) == "1 medium" }
        a.findViewById<View>(R.id.etGm).performClick()
        tap(laidOut(ShadowDialog.getLatestDialog().findViewById(R.id.rvItems)), 1)
        // The database-food screen formats the portion weight as whole grams with a capital G,
        // unlike the product detail screen.
        assertEquals("1 cup, sliced (109G)", text(a, R.id.etGm))
    }

    @Test
    fun barcodeAndRecipeModesScaleNutrientsToThePortion() {
        val child = parent()
        val base = Intent().putExtra("title", "Breakfast").putExtra("child_id", child)
        // The upc extra makes the screen look the food up by barcode instead of by fdc id.
        val a = launch(ActivityProductDetail::class.java, Intent(base).putExtra("upc", "4000000000031")).get()
        waitFor { text(a, R.id.tvFoodName) == "Whole milk" }
        a.findViewById<View>(R.id.etGm).performClick()
        tap(laidOut(ShadowDialog.getLatestDialog().findViewById(R.id.rvItems)), 0)
        // Whole milk at 61 kcal/100 g with the first portion of 244 g gives 61 / 100 * 244 =
        // 148.84 kcal.
        assertEquals("${61f / 100 * 244} Kcal", text(a, R.id.tvTotalCal))
        assertTrue(rows(a.findViewById(R.id.rvNarrations)).contains("7.69 g"))
        val r = launch(ActivityProductDetail::class.java, Intent(base).putExtra("recipe", "recipe").putExtra("fdc_id", "301")).get()
        waitFor { text(r, R.id.tvFoodName) == "Banana oat pancakes" }
        r.findViewById<View>(R.id.btnAdd).performClick()
        waitFor { server.entries(child).isNotEmpty() }
        // A recipe is logged with its own portion weight, 60 g, not the 100 g per-100 values use.
        assertEquals(60.0, server.entries(child).single().grams, 0.0)
    }

    @Test
    fun tapsBeforeTheDetailsArriveDoNothing() {
        val food = Intent().putExtra("title", "Breakfast").putExtra("child_id", parent()).putExtra("fdc_id", "101")
        for ((screen, intent) in listOf(ActivityProductDetail::class.java to food, ActivityProductDetail::class.java to Intent(food).putExtra("recipe", "recipe"),
                ActivityAddProductDetail::class.java to food)) unanswered(screen, intent) { a ->
            for (id in listOf(R.id.etGm, R.id.btnAdd, R.id.ivLike, R.id.ivDislike, R.id.ivAligence, R.id.llArticalData)) a.findViewById<View>(id).performClick()
            assertEquals(null, nextStarted(a))
        }
    }

    @Test
    fun loggingAFoundFoodPutsItInTheMealList() {
        val child = parent()
        val meal = meal(child)
        waitFor { meal.findViewById<View>(R.id.rvFood).visibility == View.VISIBLE }
        val a = addFoundBanana(meal)
        waitFor { lastToast() == "Food added to Leo's Breakfast" }
        assertTrue(a.isFinishing)
        // The food is logged at the grams of the default "1 medium" portion, 118 g, under the meal
        // the list was opened for.
        assertEquals(listOf("Breakfast" to 118.0), server.entries(child).map { it.type to it.grams })
        waitFor { rows(list(meal)) == listOf("Banana", "Banana, raw") }
    }

    @Test
    fun foodFromAnotherChildsMealListGoesIntoThatChildsDiary() {
        val leo = parent()
        val ava = addChild("Ava")
        log(ava, "101")
        val meal = meal(ava)
        waitFor { rows(list(meal)).isNotEmpty() }
        row(list(meal), 1).performClick()
        assertEquals(ava, nextStarted(meal)!!.getStringExtra("child_id"))
        addFoundBanana(meal)
        waitFor { lastToast() == "Food added to Ava's Breakfast" }
        // Ava has the seeded apple and the added banana; Leo, though selected, gets nothing,
        // because the child id is carried through the intents.
        assertEquals(listOf(2, 0), listOf(ava, leo).map { server.entries(it).size })
    }

    @Test
    fun loggingWithoutAChildAsksToAddOne() {
        signIn()
        // An empty child id makes Add ask for a child first instead of logging.
        val a = launch(ActivityProductDetail::class.java, Intent().putExtra("title", "Breakfast").putExtra("fdc_id", "104").putExtra("child_id", "")).get()
        waitFor { text(a, R.id.tvTotalCal) == "71.0 kcal" }
        a.findViewById<View>(R.id.btnAdd).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvAdd).performClick()
        val addChild = nextStarted(a)!!
        assertEquals(AddChildActivity::class.java.name, addChild.component!!.className)
        assertEquals("add", addChild.getStringExtra("type"))
        val id = addChild("Ida", "female")
        // The new child's id comes back in the result, and the next Add logs for that child.
        shadowOf(a).receiveResult(addChild, android.app.Activity.RESULT_OK, Intent().putExtra("child_id", id))
        a.findViewById<View>(R.id.btnAdd).performClick()
        waitFor { server.entries(id).isNotEmpty() }
    }
}
