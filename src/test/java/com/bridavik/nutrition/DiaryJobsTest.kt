/*
 * Drives the diary screens end to end under Robolectric: the parent signs in, children and logged
 * foods are seeded through the server API, and HomeActivity's diary fragment is opened and checked
 * against what the server holds. Screens started for a result are never opened by the system here;
 * follow reads the pending intent from the shadow of the starting activity and launches the
 * target, and receiveResult later hands the answer back. After each click, settle or waitFor lets
 * the main looper run so that dialogs, pagers and lists have laid out before they are inspected.
 * The Photos provider and the photo file feed the image picker in the edit test, and the shared
 * server state is asserted after each save or delete.
 */
package com.bridavik.nutrition

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.asksira.bsimagepicker.BSImagePicker
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.ui.activities.ActivityChildDetail
import com.bridavik.nutrition.ui.activities.ActivitySuggested
import com.bridavik.nutrition.ui.activities.AddChildActivity
import com.bridavik.nutrition.ui.activities.HomeActivity
import com.bridavik.nutrition.ui.fragments.DairyFragment
import com.bridavik.nutrition.utils.PrefManager
import com.github.mikephil.charting.charts.BarChart
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import java.io.File
import java.time.Duration
import java.util.Locale

/** The diary and children jobs (J12-J17), run from HomeActivity by a signed-in parent against the backend stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DiaryJobsTest : AppTest() {
    /** The device's photo library as MediaStore answers the image picker: one photo. */
    class Photos : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the uri, projection and selection and always answers with a single row whose
         * DATA column holds the path of the temporary photo, so the picker's grid has exactly one
         * image at position 0.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(android.provider.MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(photo.path)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    companion object {
        /**
         * Created once per test class, as a 200 px square PNG; the edit test later checks that the
         * uploaded image decodes to that width.
         */
        val photo: File = File.createTempFile("photo", ".png").apply { writeBytes(backend.solidPng(0x3366CC, 200)) }
    }

    /** Logs a food (per-100 g values from the server's food list) for a child's meal today. */
    private fun eat(child: String, meal: String, food: String, grams: String) {
        // The amount is sent in grams as a string, and the server scales the food's per-100 g
        // values by it, so 200 g of a 52 kcal/100 g food logs 104 kcal.
        post(AppConstant.APIADDNUTRITIONDEV, "child_id" to child, "fdc_id" to food, "type" to meal, "amount" to grams)
    }

    /**
     * Launches HomeActivity and digs the diary fragment out of the nav host's child fragment
     * manager; the cast fails if the start destination is another fragment.
     */
    private fun openDiary(): Pair<HomeActivity, DairyFragment> {
        val home = launch(HomeActivity::class.java).get()
        val diary = home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.first() as DairyFragment
        // homebean is filled only when the dashboard response arrives, so waiting on it guarantees
        // the pager, chart and meal list have data before any assertion.
        waitFor("the dashboard") { diary.homebean != null }
        return home to diary
    }

    /** The screen the activity started for a result, opened as the system would. */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): Pair<T, Intent> {
        // Consumes the oldest pending started-for-result intent, so calls must follow the order in
        // which the screens were started; the request intent is returned so the caller can later
        // answer it with receiveResult.
        val started = shadowOf(from).nextStartedActivityForResult.intent
        assertEquals(cls.name, started.component!!.className)
        return launch(cls, started).get() to started
    }

    /** Lets the main looper's clock run on, so dialogs and lists get laid out. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * Lets the expected view type be inferred at the call site instead of spelling it in a type
     * argument.
     */
    private fun <T : View> View.find(id: Int): T = findViewById(id)

    /** Picks the item from the latest bottom-sheet list, as the add-child form's pickers show it. */
    private fun pick(activity: AddChildActivity, field: Int, title: String, item: String) {
        // Opens the bottom sheet for the field, then checks its title so the wrong picker (year vs
        // month, height vs weight unit) fails fast.
        activity.findViewById<View>(field).performClick()
        settle()
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(title, sheet.findViewById<TextView>(R.id.tvTitle).text.toString())
        val list = sheet.findViewById<RecyclerView>(R.id.rvItems)
        // Matches a row only when its texts are exactly the single item, and throws
        // NoSuchElementException if no bound row matches, so the item must be among the rows laid
        // out after settle.
        val position = (0 until list.adapter!!.itemCount).first {
            texts(list.findViewHolderForAdapterPosition(it)!!.itemView) == listOf(item)
        }
        tap(list, position)
        settle()
    }

    /**
     * Reads the y value of every entry in the chart's first data set, one bar per nutrient in the
     * order the dashboard draws them.
     */
    private fun bars(diary: DairyFragment): List<Float> =
        diary.requireView().find<BarChart>(R.id.chart).data.dataSets[0].entries.map { it.y }

    private fun View.withText(text: String): View {
        // Flattens the tree depth-first with the root first, so first returns the
        // outermost-earliest TextView showing that exact text.
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        return all(this).first { it is TextView && it.text.toString() == text }
    }

    /** Opens the current child's card in the diary; returns the child detail screen and the request. */
    private fun openChild(home: HomeActivity, diary: DairyFragment): Pair<ActivityChildDetail, Intent> {
        // ViewPager2 keeps its pages in an internal RecyclerView at child 0; clicking the view
        // holder at currentItem taps the card of the child that is shown.
        val pager = diary.requireView().find<ViewPager2>(R.id.VPager)
        (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView.performClick()
        val (detail, asked) = follow(home, ActivityChildDetail::class.java)
        // The child's name is empty until the detail response binds, so this wait marks the point
        // where the screen's fields can be read.
        waitFor("the child's day") { text(detail, R.id.tvName).isNotEmpty() }
        settle()
        return detail to asked
    }

    @Test
    fun dashboardShowsEachChildsDayAndTheMeals() {
        val user = signIn("ada").id
        val mia = addChild("Mia", "female")
        val leo = addChild("Leo")
        eat(mia, "Breakfast", "101", "200")
        val (home, diary) = openDiary()
        val view = diary.requireView()
        assertEquals("Hello, Ada", text(view, R.id.tvTitles))
        assertEquals(R.id.navigation_dairy, home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
        val pager = view.find<ViewPager2>(R.id.VPager)
        assertEquals(2, pager.adapter!!.itemCount)
        assertTrue(texts(pager).toString(), texts(pager).containsAll(listOf("Mia", "Girl", "Weight : 22 (KG)", "Height : 120 (CM)")))
        assertEquals(mia, PrefManager.getString(AppConstant.selectedChildId))
        // Asks the dashboard endpoint directly for today's first child card so the expected bar
        // heights come from the same numbers the app received.
        val card = post(AppConstant.APIHOME, "user_id" to user, "date" to LocalDate.now().toString())
            .getAsJsonArray("child_data")[0].asJsonObject
        val shares = listOf("protein", "carb", "fat", "sugar", "fiber", "calcium", "iron")
            .map { minOf(100.0, 100 * card["intake_$it"].asDouble / card["rec_$it"].asDouble).toFloat() }
        assertEquals(shares, bars(diary))
        assertEquals("0%", text(view, R.id.tvFluidIntakePercentage))
        val meals = view.find<RecyclerView>(R.id.rvDiary)
        assertEquals(listOf("Add Breakfast", "Add Mains", "Add Snacks", "Add Dinner", "Add Dessert"), texts(meals))
        // A parent who has not subscribed gets the premium sheet over the diary on first open.
        assertTrue("unpaid: the premium sheet", ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.btnSubscribed) != null })
        // Switching pages must also switch the selected child in preferences, and Leo has logged
        // nothing, so every bar drops to 0.
        pager.currentItem = 1
        settle()
        assertEquals(leo, PrefManager.getString(AppConstant.selectedChildId))
        assertTrue(bars(diary).all { it == 0f })
        // Position 5 is the Dessert row; the food list is started for that meal title and the
        // currently selected child.
        meals.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<View>(R.id.rootDairyItem).performClick()
        val foods = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(listOf("Dessert", leo), listOf(foods.getStringExtra("title"), foods.getStringExtra("child_id")))
    }

    @Test
    fun diaryForAnotherDayShowsThatDay() {
        signIn("cal")
        eat(addChild("Mia", "female"), "Breakfast", "101", "200")
        val (home, diary) = openDiary()
        assertTrue(bars(diary).any { it > 0f })
        val date = diary.requireView().find<TextView>(R.id.tvDateCurrent)
        date.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val calendar = dialog.findViewById<MaterialCalendarView>(R.id.calendarView)
        assertEquals(CalendarDay.today(), calendar.selectedDate)
        // Finds the calendar's arrow buttons by their glyphs; the forward one is disabled while
        // today is selected, so days after today cannot be reached.
        assertFalse(calendar.withText("\u203A").isEnabled)
        // The day picked below is the 15th of the previous month: one back-arrow tap, then the day
        // cell labelled 15.
        val day = LocalDate.now().minusMonths(1).withDayOfMonth(15)
        calendar.withText("\u2039").performClick()
        calendar.withText("15").performClick()
        dialog.findViewById<View>(R.id.btnOkay).performClick()
        // The meal was logged only today, so all-zero bars show that the dashboard was reloaded
        // for the picked day.
        waitFor("that day's dashboard") { bars(diary).all { it == 0f } }
        assertEquals(day.format(DateTimeFormatter.ofPattern("EEEE, dd MMM", Locale.getDefault())), date.text.toString())
        val (_, asked) = openChild(home, diary)
        // Clearing homebean makes the following wait observe a fresh load triggered by the
        // returned result instead of the earlier one.
        diary.homebean = null
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, null)
        waitFor("the reload") { diary.homebean != null }
        // The reload after the child detail screen returns must keep the picked day instead of
        // falling back to today.
        assertTrue(bars(diary).all { it == 0f }) // still the picked day
    }

    @Test
    fun addingAChildShowsItInTheDiary() {
        val user = signIn("dan").id
        val (home, diary) = openDiary()
        val view = diary.requireView()
        // With no children the diary shows the add-child prompt in place of the children pager.
        assertEquals(View.VISIBLE, view.find<View>(R.id.llAddChild).visibility)
        assertEquals(View.GONE, view.find<View>(R.id.VPager).visibility)
        view.find<View>(R.id.btnAddChild).performClick()
        val (form, asked) = follow(home, AddChildActivity::class.java)
        type(form, R.id.etName to "Nora")
        // Year and month come only from the bottom-sheet pickers, and each pick checks the sheet's
        // title first.
        pick(form, R.id.rltMain, "Select Year", "2019")
        pick(form, R.id.rltSecond, "Select Month", "07")
        form.findViewById<View>(R.id.rltFemale).performClick()
        type(form, R.id.etHeight to "104")
        pick(form, R.id.rltCm, "Height Unit", "CM")
        type(form, R.id.etWeight to "35")
        pick(form, R.id.rltKg, "Weight Unit", "LBS")
        form.findViewById<View>(R.id.llImage).performClick()
        settle()
        val avatars = ShadowDialog.getLatestDialog()
        // Picks the avatar at position 3 of the built-in image list, then confirms with the
        // dialog's button; the profile image becomes a BitmapDrawable once it is set.
        avatars.findViewById<RecyclerView>(R.id.rvImages).findViewHolderForAdapterPosition(3)!!
            .itemView.findViewById<View>(R.id.ivImage).performClick()
        avatars.findViewById<View>(R.id.btnSignUp).performClick()
        waitFor("the avatar") { form.findViewById<ImageView>(R.id.ivProfile).drawable is BitmapDrawable }
        form.findViewById<View>(R.id.btnAddChildInfo).performClick()
        // The form finishes only after the server has accepted the child, so the server check
        // below sees the saved record.
        waitFor("the new child") { form.isFinishing }
        val child = server.children(user).single()
        // Every field typed or picked on the form is stored as the chosen string, including units,
        // so 35 with LBS is not converted to kilograms.
        assertEquals(listOf("Nora", "2019", "07", "female", "104", "CM", "35", "LBS"),
            listOf(child.name, child.birthYear, child.birthMonth, child.gender, child.height, child.heightUnit, child.weight, child.weightUnit))
        assertTrue(server.uploaded(child.image)!!.let { BitmapFactory.decodeByteArray(it, 0, it.size) } != null)
        assertEquals("Child added successfully", lastToast())
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        assertEquals(child.id, shadowOf(form).resultIntent.getStringExtra("child_id"))
        // Passing the form's own result intent back lets the diary select the new child by the
        // returned id.
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, shadowOf(form).resultIntent)
        waitFor("the diary with Nora") { texts(view.find(R.id.VPager)).contains("Nora") }
        waitFor("Nora's avatar, served back") { view.find<ImageView>(R.id.ivImageProfile).drawable != null }
        assertEquals(View.GONE, view.find<View>(R.id.llAddChild).visibility)
        assertEquals(child.id, PrefManager.getString(AppConstant.selectedChildId))
    }

    @Test
    fun editingAChildWithAPickedPhotoUpdatesIt() {
        val user = signIn("eve").id
        addChild("Mia", "female")
        val (home, diary) = openDiary()
        val (detail, asked) = openChild(home, diary)
        detail.findViewById<View>(R.id.ivEdit).performClick()
        val (form, askedEdit) = follow(detail, AddChildActivity::class.java)
        // In edit mode the form is prefilled from the existing child, the values addChild seeds:
        // born 2018-03, 120 cm, 22 kg.
        assertEquals(listOf("Mia", "2018", "03", "120", "CM", "22", "KG"),
            listOf(R.id.etName, R.id.tvBirth, R.id.tvMonth, R.id.etHeight, R.id.tvCm, R.id.etWeight, R.id.tvKg).map { text(form, it) })
        type(form, R.id.etName to "Mila")
        // Registers Photos under the media authority so the picker's MediaStore query is answered
        // from it; the read permission is granted so the picker does not stop to ask.
        Robolectric.setupContentProvider(Photos::class.java, "media")
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        form.findViewById<View>(R.id.llImage).performClick()
        settle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rltUploadBtn).performClick()
        settle()
        val picker = form.supportFragmentManager.findFragmentByTag("picker") as BSImagePicker
        // The picker's grid is taken as the third child of its root view, so this lookup depends
        // on the library's layout order.
        val grid = (picker.requireView() as ViewGroup).getChildAt(2) as RecyclerView
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("the photo") { form.findViewById<ImageView>(R.id.ivProfile).drawable is BitmapDrawable }
        form.findViewById<View>(R.id.btnAddChildInfo).performClick()
        waitFor("the update") { form.isFinishing }
        val child = server.children(user).single()
        assertEquals("Mila", child.name)
        // The uploaded image decodes to 200 px wide, the size of the temporary photo, so the
        // picked file itself was sent and not the avatar.
        assertEquals(200, server.uploaded(child.image)!!.let { BitmapFactory.decodeByteArray(it, 0, it.size) }.width)
        shadowOf(detail).receiveResult(askedEdit, Activity.RESULT_OK, null)
        waitFor("the edited child and photo") {
            text(detail, R.id.tvName) == "Mila" && detail.findViewById<ImageView>(R.id.ivIcGroup).drawable != null
        }
        // Backing out of the detail screen after an edit still reports RESULT_OK, which tells the
        // diary to reload and show the new name.
        detail.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, null)
        waitFor("the diary with Mila") { texts(diary.requireView().find(R.id.VPager)).contains("Mila") }
    }

    @Test
    fun deletingAChildRemovesItFromTheDiary() {
        val user = signIn("fay").id
        val mia = addChild("Mia", "female")
        eat(mia, "Breakfast", "101", "100")
        val (home, diary) = openDiary()
        val (detail, asked) = openChild(home, diary)
        detail.findViewById<View>(R.id.ivDelete).performClick()
        val confirm = ShadowDialog.getLatestDialog()
        // The confirmation text contains a line break, so the comparison must include it.
        assertEquals("Are you sure you want to delete\nthis child.", confirm.findViewById<TextView>(R.id.dgSure).text.toString())
        confirm.findViewById<View>(R.id.tvYes).performClick()
        waitFor("the deletion") { detail.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        // Deleting a child removes both the child record and its diary entries on the server.
        assertTrue(server.children(user).isEmpty() && server.entries(mia).isEmpty())
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, null)
        waitFor("the diary without Mia") { diary.requireView().find<View>(R.id.llAddChild).visibility == View.VISIBLE }
        // With no children left the selected child id in preferences is cleared to an empty
        // string.
        assertEquals("", PrefManager.getString(AppConstant.selectedChildId))
    }

    @Test
    fun childDetailShowsTheDaysNutrition() {
        signIn("gus")
        val leo = addChild("Leo")
        eat(leo, "Breakfast", "101", "200")
        eat(leo, "Dinner", "106", "100")
        val (home, diary) = openDiary()
        val (detail, _) = openChild(home, diary)
        val today = LocalDate.now()
        // The expected recommendation and growth values come from the same nutrition-details
        // endpoint the screen reads.
        val day = post(AppConstant.APIGETNUTRITIONDETAILS, "child_id" to leo, "date" to today.toString())
            .getAsJsonArray("result")[0].asJsonObject
        val rec = day["rec_cal"].asInt
        // Age in whole years from whole months since March 2018: if today is February, seven years
        // after the birth year, that is 7 * 12 - 1 = 83 months, and 83 / 12 = 6.
        val age = (today.year * 12 + today.monthValue - 2018 * 12 - 3) / 12
        // 356.0 eaten is 200 g of food 101 at 52 kcal/100 g (104) plus 100 g of food 106 (252),
        // and what is left is the recommendation minus 356.
        assertEquals(listOf("Leo", "Boy", "$age Year", "356.0", "${rec - 356}", "Weight : 22 (KG)", "Height : 120 (CM)", "${day["growth"].asDouble}%"),
            listOf(R.id.tvName, R.id.tvNameBoy, R.id.tvPlanTitle, R.id.tvNameEat, R.id.tvNameLeft, R.id.tvWeight, R.id.tvHeightUser, R.id.tvTime)
                .map { text(detail, it) })
        val rows = detail.findViewById<RecyclerView>(R.id.rvCategoryChild)
        // Each meal row shows its title, subtitle and calories; the final Suggested row carries
        // the whole day's recommendation.
        assertEquals(listOf("Breakfast", "Start the day with energy", "104 Kcal", "Dinner", "The evening meal", "252 Kcal",
            "Suggested", "Suggested food for Leo", "$rec Kcal"), texts(rows))
        // Row 2 is the Suggested row, which starts ActivitySuggested for the shown date and child.
        tap(rows, 2)
        settle()
        val suggested = shadowOf(detail).nextStartedActivity
        assertEquals(ActivitySuggested::class.java.name, suggested.component!!.className)
        assertEquals(listOf(today.toString(), leo), listOf(suggested.getStringExtra("date"), suggested.getStringExtra("child_id")))
        detail.findViewById<View>(R.id.llDate).performClick() // a past day, then back from Edit with a change
        ShadowDialog.getLatestDialog().findViewById<MaterialCalendarView>(R.id.calendarView).setSelectedDate(today.minusDays(1))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOkay).performClick()
        waitFor { text(detail, R.id.tvNameEat) == "0.0" }
        // Adds a Lunch entry of 100 g of food 101 for yesterday straight into the server's list,
        // under its monitor, so the screen can only show it after a reload.
        synchronized(server) { server.entryList.add(backend.Entry("y", leo, "Lunch", java.time.LocalDate.now().minusDays(1), "101", "", "", "", "", "g", 100.0, server.foodMap["101"]!!.nutrients, "2")) }
        detail.findViewById<View>(R.id.ivEdit).performClick()
        // Drains the started-for-result queue until the request with code 404, which is the edit
        // screen; first throws if no such request was started.
        shadowOf(detail).receiveResult(generateSequence { shadowOf(detail).nextStartedActivityForResult }.first { it.requestCode == 404 }.intent, Activity.RESULT_OK, null)
        waitFor { text(detail, R.id.tvNameEat) != "0.0" }
        // The reload after Edit keeps yesterday as the day, so it shows only the added 100 g of
        // food 101, which is 52 kcal.
        assertEquals("52.0", text(detail, R.id.tvNameEat))
    }

    @Test
    fun childDetailTapOnTheAdSlotOpensNothing() {
        signIn("hal")
        val leo = addChild("Leo")
        for (meal in listOf("Breakfast", "Mains", "Dinner")) eat(leo, meal, "101", "100")
        val (home, diary) = openDiary()
        val (detail, _) = openChild(home, diary)
        val rows = detail.findViewById<RecyclerView>(R.id.rvCategoryChild)
        (rows.findViewHolderForAdapterPosition(3)!!.itemView as ViewGroup).addView(View(detail), ViewGroup.LayoutParams.MATCH_PARENT, 100) // an ad shown
        settle()
        // Clears any activity started earlier so the null check below concerns only this tap.
        shadowOf(detail).clearNextStartedActivities()
        tap(rows, 3)
        assertEquals(null, shadowOf(detail).nextStartedActivity)
    }

    @Test
    fun addingAChildWithoutBirthYearSendsNothing() {
        val user = signIn("bea").id
        val form = launch(AddChildActivity::class.java, Intent().putExtra("type", "add")).get()
        type(form, R.id.etName to "Tom")
        form.findViewById<View>(R.id.rltMale).performClick()
        form.findViewById<View>(R.id.btnAddChildInfo).performClick()
        // Validation runs on the client before any request, so the server has no child for this
        // user.
        assertEquals("Please choose child birth year", lastToast())
        assertTrue(server.children(user).isEmpty())
    }
}
