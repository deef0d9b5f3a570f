/*
 * Drives the food screens under Robolectric against the test server. Each test signs in a new
 * parent with one selected child through login, launches a screen with an intent from meal, acts
 * on its views, and then checks the toast, the next started intent and the records the server
 * holds. Robolectric does not open a started activity by itself. So a flow that spans screens
 * reads the intent with nextStarted and launches it again. The camera, the barcode processor and
 * the photo picker are reached through shadows, MediaStore and reflection.
 */
package com.bridavik.nutrition

import android.Manifest
import android.app.Dialog
import android.content.ContentValues
import android.content.Intent
import android.hardware.Camera
import android.provider.MediaStore
import android.util.SparseArray
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.ui.activities.ActivityAddFood
import com.bridavik.nutrition.ui.activities.ActivityAddProductDetail
import com.bridavik.nutrition.ui.activities.ActivityProductDetail
import com.bridavik.nutrition.ui.activities.ActivityReferFood
import com.bridavik.nutrition.ui.activities.ActivitySuggested
import com.bridavik.nutrition.ui.activities.BarcodeScannerActivity
import com.bridavik.nutrition.utils.PrefManager
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate
import kotlin.concurrent.thread

/** The food jobs J25-J30: custom food and its photo, barcode scan, refer a food, rate prompt, suggested intake. */
class FoodMoreJobsTest : AppTest() {
    /**
     * The selected child's id is empty until login runs, and meal reads it at call time, so every
     * test calls login before it builds a meal intent.
     */
    private var child = ""

    /** A new parent, signed in, with one child, Leo, selected; returns the parent's id. */
    private fun login(): String {
        val user = signIn().id
        child = addChild("Leo", select = true)
        return user
    }

    private fun meal(title: String = "Breakfast") = Intent().putExtra("title", title).putExtra("child_id", child)

    /**
     * Gives the newest dialog that is still showing and holds a view with this id, or null. The
     * tests use the null both to prove that a dialog has closed and that it never appeared.
     */
    private fun shownDialog(id: Int): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    @Test
    fun createCustomFoodAndLogIt() {
        login()
        val form = launch(ActivityAddFood::class.java, meal()).get()
        // All ten fields are filled, since customFoodWithABlankFieldIsNotSent shows that one blank
        // field stops the form before anything is sent.
        type(
            form, R.id.etAddFood to "Pumpkin mash", R.id.etAddDescription to "Home made", R.id.etCalories to "80",
            R.id.etProtein to "2", R.id.etCarbohydrate to "15", R.id.etFat to "1", R.id.etSugar to "5",
            R.id.etFiber to "3", R.id.etCalcium to "30", R.id.etIron to "1"
        )
        form.findViewById<Button>(R.id.btnAddFood).performClick()
        waitFor { form.isFinishing }
        val food = server.foods().last()
        assertEquals("Pumpkin mash" to 80.0, food.name to food.nutrients["energy"])
        // Saving finishes the form and starts the detail screen with the new food's id as fdc_id.
        // Launching that intent carries on the flow.
        val next = nextStarted(form)!!
        assertEquals(ActivityAddProductDetail::class.java.name to food.id, next.component!!.className to next.getStringExtra("fdc_id"))

        val detail = launch(ActivityAddProductDetail::class.java, next).get()
        waitFor { text(detail, R.id.tvFoodName) == "Pumpkin mash" }
        assertEquals("80 kcal", text(detail, R.id.tvTotalCal))
        detail.findViewById<Button>(R.id.btnAdd).performClick()
        waitFor { detail.isFinishing }
        assertEquals("Food added to Leo's Breakfast", lastToast())
        val entry = server.entries(child).last()
        // The entry goes to Breakfast, is marked manual with 1, and keeps the typed 15 of
        // carbohydrate as 15.0.
        assertEquals(listOf(food.id, "Breakfast", "1", "15.0"), listOf(entry.fdcId, entry.type, entry.isManual, entry.intake("carb").toString()))
    }

    @Test
    fun customFoodGetsAPhoto() {
        val userId = login()
        val foodId = post(AppConstant.APICREATEFOOD, "user_id" to userId, "name" to "Rice cake", "nutri_data" to "[]")["food_id"].asString
        // This is the permission the picker checks on SDK 33 and up. With it granted, the picker
        // queries MediaStore at once instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val detail = launch(ActivityAddProductDetail::class.java, meal().putExtra("fdc_id", foodId)).get()
        waitFor { text(detail, R.id.tvFoodName) == "Rice cake" }
        val photos = detail.contentResolver
        // Exactly one image goes into MediaStore, so the picker's grid has one row to wait for and
        // tap.
        val photo = photos.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaStore.Images.Media.DISPLAY_NAME, "rice.png") })!!
        photos.openOutputStream(photo)!!.use { it.write(backend.solidPng(0x3366CC)) }
        detail.findViewById<View>(R.id.ivAddImage).performClick()
        var grid: RecyclerView? = null
        waitFor("the picker's grid") {
            grid = ShadowDialog.getShownDialogs().lastOrNull()?.window?.decorView?.let { find(it) }
            grid?.childCount == 1
        }
        grid!!.getChildAt(0).performClick()
        waitFor { lastToast() == "Food picture updated successfully" }
        val image = server.foods().first { it.id == foodId }.image
        assertTrue(image.startsWith("foods/") && server.uploaded(image)!!.isNotEmpty())
    }

    /**
     * Searches depth-first in child order. It returns v itself if v is a RecyclerView, otherwise
     * the first one among its descendants, or null if there is none.
     */
    private fun find(v: View): RecyclerView? = v as? RecyclerView
        ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    @Test
    fun scanABarcode() {
        login()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val scanner = launch(BarcodeScannerActivity::class.java, meal()).get()
        val preview = scanner.findViewById<SurfaceView>(R.id.qrdecoderview)
        // Robolectric's fake surface is never created on its own, so the callbacks are fired by
        // hand. That is what opens the camera checked on the next line.
        shadowOf(preview).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(preview.holder) }
        assertEquals(0, ShadowCamera.getLastOpenedCameraId())
        // Reflection reads the screen's barcodeDetector, then the Detector field whose type is
        // Detector.Processor, so the test can deliver detections without any camera frames.
        val detector = BarcodeScannerActivity::class.java.getDeclaredField("barcodeDetector").apply { isAccessible = true }.get(scanner)
        @Suppress("UNCHECKED_CAST")
        val processor = Detector::class.java.declaredFields.first { it.type == Detector.Processor::class.java }
            .apply { isAccessible = true }.get(detector) as Detector.Processor<Barcode>
        fun show(code: String) = processor.receiveDetections(
            Detector.Detections(SparseArray<Barcode>().apply { put(0, Barcode().apply { displayValue = code }) }, Frame.Metadata(), true)
        )

        show("4000000000099")
        waitFor("the not-found dialog") { shownDialog(R.id.tvNO) != null }
        shownDialog(R.id.tvNO)!!.findViewById<View>(R.id.tvNO).performClick()
        // The same known code arrives twice from a background thread. The join makes both
        // deliveries finish before the checks run.
        thread { repeat(2) { show("4000000000017") } }.join()
        waitFor { scanner.isFinishing }
        val next = nextStarted(scanner)!!
        assertEquals(ActivityProductDetail::class.java.name, next.component!!.className)
        assertEquals(listOf("4000000000017", child, "Breakfast"), listOf("upc", "child_id", "title").map { next.getStringExtra(it) })
        // After 300 ms and an idle main looper, no second activity has started, so the repeated
        // code opens nothing more.
        Thread.sleep(300); ShadowLooper.idleMainLooper()
        assertEquals(null, nextStarted(scanner))
        val product = launch(ActivityProductDetail::class.java, next).get()
        waitFor { text(product, R.id.tvFoodName) == "Apple" }
        // With the camera permission denied, tapping flash on a fresh scanner must not throw.
        // Nothing else is asserted.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        launch(BarcodeScannerActivity::class.java, meal()).get().findViewById<View>(R.id.ivFlash).performClick()
    }

    @Test
    fun referAFood() {
        login()
        val screen = launch(ActivityReferFood::class.java).get()
        type(screen, R.id.etReferFood to "Quinoa puffs", R.id.etFoodDisc to "Sold in the organic aisle")
        screen.findViewById<Button>(R.id.btnReferFood).performClick()
        waitFor { screen.isFinishing }
        assertEquals("Thank you, we will look at adding this food", lastToast())
        val s = server.suggestions().last()
        assertEquals(listOf("food", "Quinoa puffs", "Sold in the organic aisle"), listOf(s.kind, s.name, s.text))
    }

    @Test
    fun ratePromptSkipWaitsThreeDays() {
        login()
        val product = meal().putExtra("fdc_id", "104")
        launch(ActivityProductDetail::class.java, product)
        shownDialog(R.id.tvSkip)!!.findViewById<View>(R.id.tvSkip).performClick()
        // Skip stores the current time under the time key and closes the prompt.
        assertTrue(PrefManager.getString("time").isNotEmpty() && shownDialog(R.id.tvSkip) == null)
        launch(ActivityProductDetail::class.java, product)
        assertEquals(null, shownDialog(R.id.tvSkip))
        // Setting the skip time four days back (4 × 86,400,000 = 345,600,000 ms earlier) makes the
        // prompt show again.
        PrefManager.putString("time", (System.currentTimeMillis() - 4 * 86_400_000L).toString())
        launch(ActivityProductDetail::class.java, product)
        assertNotNull(shownDialog(R.id.tvSkip))
    }

    @Test
    fun suggestedVersusActualIntake() {
        login()
        fun eat(meal: String, nutrients: String) = post(
            AppConstant.APIADDNUTRITIONDEV, "child_id" to child, "fdc_id" to "104", "type" to meal, "amount" to "100", "nutri_data" to nutrients
        )
        eat("Breakfast", """[{"name":"Carbohydrate","amount":"30"},{"name":"Fat","amount":"10"}]""")
        eat("Dinner", """[{"name":"Protein","amount":"20"}]""")
        val screen = launch(ActivitySuggested::class.java, Intent().putExtra("child_id", child).putExtra("date", LocalDate.now().toString())).get()
        val list = screen.findViewById<RecyclerView>(R.id.rvIntake)
        val chips = screen.findViewById<View>(R.id.flowLayout)
        waitFor { list.childCount == 7 }
        assertEquals(listOf("Carbohydrate", "30 GM", "Fat", "10 GM", "Protein", "20 GM"), texts(list).take(6))
        // Of 60 g in all, carbohydrate 30 gives 50 % and fat 10 gives 16.67 %. Protein 20 is about
        // a third, shown as 33.34 %.
        assertTrue(texts(chips).containsAll(listOf("Carbs: 50 %", "Fat: 16.67 %", "Protein: 33.34 %")))
        assertEquals(180f, list.getChildAt(0).findViewById<ImageView>(R.id.icon).rotation)

        // Breakfast alone holds 30 carbohydrate and 10 fat, so carbohydrate is 30 of 40, which is
        // 75 %. The Dinner protein row drops to 0 GM.
        screen.findViewById<RadioButton>(R.id.rbBreakFast).performClick()
        waitFor { texts(chips).contains("Carbs: 75 %") }
        assertEquals("0 GM", texts(list)[5])
        screen.findViewById<RadioButton>(R.id.rbSuggestIntake).performClick()
        waitFor { texts(list).getOrNull(1).let { it != null && it != "30 GM" } }
        val rec = post(AppConstant.APINUTRITIONSUGGESTION, "child_id" to child, "type" to "Breakfast")
            .getAsJsonArray("result")[0].asJsonObject["rec_carb"].asString
        assertEquals("$rec GM", texts(list)[1])
    }

    @Test
    fun customFoodWithABlankFieldIsNotSent() {
        login()
        val before = server.foods().size
        val form = launch(ActivityAddFood::class.java, meal()).get()
        type(form, R.id.etAddFood to "Soup", R.id.etAddDescription to "Leek", R.id.etCalories to "40", R.id.etProtein to "1", R.id.etCarbohydrate to "6")
        form.findViewById<Button>(R.id.btnAddFood).performClick()
        assertEquals("Please enter food fat", lastToast())
        // The pause gives any request time to reach the server before the food count is compared.
        Thread.sleep(300)
        assertEquals(before, server.foods().size)
    }
}
