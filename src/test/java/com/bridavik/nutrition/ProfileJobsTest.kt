/*
 * Runs the profile and settings screens under Robolectric against the test server. Each test signs
 * in where it needs a user, launches a screen and acts on its views. It then checks the server's
 * record, the user cached by Utils.getUserInfo, PrefManager values or the next started intent.
 * Font and text size choices are checked by launching a later screen and reading its theme or
 * label size. Premium is checked by passing a purchase straight to the plans screen's history
 * callback. The info sheet is checked by clicking the spans in its HTML text.
 */
package com.bridavik.nutrition

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import backend.solidPng
import com.android.billingclient.api.Purchase
import com.bridavik.nutrition.ui.activities.ActivityContactUs
import com.bridavik.nutrition.ui.activities.ActivityEditProfile
import com.bridavik.nutrition.ui.activities.ActivityFont
import com.bridavik.nutrition.ui.activities.ActivityNotification
import com.bridavik.nutrition.ui.activities.ActivityPlans
import com.bridavik.nutrition.ui.activities.ActivityProfile
import com.bridavik.nutrition.ui.activities.ActivitySetting
import com.bridavik.nutrition.ui.activities.ActivityTextSize
import com.bridavik.nutrition.ui.activities.ChangePasswordActivity
import com.bridavik.nutrition.ui.activities.HomeActivity
import com.bridavik.nutrition.ui.activities.PolicyActivity
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.RecyclerItemTouchHelper
import com.bridavik.nutrition.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs J41–J52: profile, settings, premium and the info sheet, run from their screens. */
class ProfileJobsTest : AppTest() {
    @Test
    fun profileShowsUserAndChildrenAndOpensPremium() {
        // The demo account comes with a child named Mia, whose name is expected on the profile.
        signIn(email = "demo@example.com", password = "demo12345")
        val a = launch(ActivityProfile::class.java).get()
        val chips = a.v<RecyclerView>(R.id.rvProfile)
        waitFor { chips.childCount > 0 }
        val user = Utils.getUserInfo()
        assertTrue(texts(a.window.decorView).containsAll(listOf(user.name, user.email, "Mia")))
        a.v<View>(R.id.rltProfile).performClick()
        assertEquals(ActivityPlans::class.java.name, nextStarted(a)?.component?.className)
    }

    @Test
    fun editNameAndMobile() {
        val email = signIn().email
        val a = launch(ActivityEditProfile::class.java).get()
        type(a, R.id.etEditName to "Ann Lee", R.id.etNumber to "0123456789")
        a.v<View>(R.id.btnUpdate).performClick()
        waitFor { a.isFinishing }
        // The edit screen returns RESULT_OK, and the new name reaches both the server and the
        // cached user.
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val stored = server.userByEmail(email)!!
        assertEquals(listOf("Ann Lee", "0123456789"), listOf(stored.name, stored.mobile))
        assertEquals("Ann Lee", Utils.getUserInfo().name)
    }

    @Test
    fun changeProfilePhoto() {
        val email = signIn().email
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val a = launch(ActivityEditProfile::class.java).get()
        // A picture in the device's gallery.
        val values = ContentValues().apply { put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png"); put(MediaStore.Images.Media.MIME_TYPE, "image/png") }
        val uri = a.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        a.contentResolver.openOutputStream(uri)!!.use { it.write(solidPng(0x3366CC)) }
        a.v<View>(R.id.cvEditProfile).performClick()
        // The picker's view exists only once the fragment tagged picker has been created.
        waitFor("the picker") { a.supportFragmentManager.findFragmentByTag("picker")?.view != null }
        val picker = a.supportFragmentManager.findFragmentByTag("picker") as DialogFragment
        // Child 2 of the picker's root is its grid, which comes after the title and the message.
        val grid = (picker.requireView() as ViewGroup).getChildAt(2) as RecyclerView
        waitFor("the images") { grid.childCount > 0 }
        // Tapping the first image passes its Uri to the edit screen, which uploads it and
        // finishes.
        grid.getChildAt(0).performClick()
        waitFor { a.isFinishing }
        val image = server.userByEmail(email)!!.image
        assertNotNull(server.uploaded(image))
        assertEquals(image, Utils.getUserInfo().image)
    }

    @Test
    fun chosenFontThemesTheNextScreens() {
        val a = launch(ActivityFont::class.java).get()
        assertEquals("Montserrat", PrefManager.getString("textfont"))
        val list = a.v<RecyclerView>(R.id.rvFontList)
        waitFor("the fonts") { list.childCount > 3 }
        // The fourth row is Nunito Sans. Tapping it saves the choice and closes the screen.
        tap(list, 3)
        assertEquals("Nunito Sans", PrefManager.getString("textfont"))
        assertTrue(a.isFinishing)
        val next = launch(ActivitySetting::class.java).get()
        // The next screen's theme resolves fontFamily to the Nunito Sans regular font, so the
        // choice applies to screens started afterwards.
        val font = TypedValue().also { next.theme.resolveAttribute(android.R.attr.fontFamily, it, true) }
        assertEquals(R.font.nunitosansr, font.resourceId)
        // Leaving by back keeps the font already saved.
        launch(ActivityFont::class.java).get().v<View>(R.id.ivBack).performClick()
        assertEquals("Nunito Sans", PrefManager.getString("textfont"))
    }

    @Test
    fun chosenTextSizeScalesTheNextScreens() {
        // The label's size before any choice is made, kept as the baseline.
        val large = launch(ActivitySetting::class.java).get().v<TextView>(R.id.tvFont).textSize
        val a = launch(ActivityTextSize::class.java).get()
        assertEquals(View.VISIBLE, a.v<View>(R.id.ivImageThree).visibility)
        a.v<View>(R.id.tvSmall).performClick()
        assertEquals("small", PrefManager.getString("sizes"))
        assertTrue(a.isFinishing)
        val small = launch(ActivitySetting::class.java).get().v<TextView>(R.id.tvFont).textSize
        // Small is 0.8 of the baseline: a 20 px label becomes 16 px, within 0.01.
        assertEquals(large * 0.8f, small, 0.01f)
    }

    @Test
    fun notificationSwitchIsSavedOnServerAndUser() {
        val email = signIn().email
        val a = launch(ActivityNotification::class.java).get()
        val sound = a.v<ImageView>(R.id.ivImageSix)
        // Sound starts on. One tap turns it off, sends the change and closes the screen.
        assertTrue(sound.isSelected)
        sound.performClick()
        waitFor { a.isFinishing }
        val flags = server.userByEmail(email)!!.flags
        // Only is_sound changes, to 0; is_vibration stays 1 on the server.
        assertEquals(listOf("0", "1"), listOf(flags["is_sound"], flags["is_vibration"]))
        assertEquals("0", Utils.getUserInfo().is_sound)
    }

    /**
     * Types the same new password into both the new and the confirm fields, so only the old
     * password and the length are under test.
     */
    private fun changePassword(a: Activity, old: String, new: String) {
        type(a, R.id.etOldPassword to old, R.id.etNewPassword to new, R.id.etConfirmPassword to new)
        a.v<View>(R.id.btnChangePassword).performClick()
    }

    @Test
    fun changePasswordChecksTheOldOne() {
        val email = signIn().email
        val a = launch(ChangePasswordActivity::class.java).get()
        // A wrong old password gets a toast and leaves the screen open. The right one is then
        // tried on the same screen.
        changePassword(a, "wrongpass", "newsecret1")
        waitFor { lastToast() == "Old password is incorrect" }
        // secret123 is the password the default sign-in gives, as the final check on the stored
        // password also shows.
        changePassword(a, "secret123", "newsecret1")
        waitFor { a.isFinishing }
        assertEquals("Password updated successfully", lastToast())
        assertEquals("newsecret1", server.userByEmail(email)!!.password)
    }

    @Test
    fun shortNewPasswordIsRefusedAndNotSent() {
        val email = signIn().email
        val a = launch(ChangePasswordActivity::class.java).get()
        // short1 has 6 characters, under the 8 required.
        changePassword(a, "secret123", "short1")
        assertEquals("AtLeast password 8 character required", lastToast())
        // The refusal comes as a toast alone, with no dialog shown. The stored password stays as
        // it was.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        assertEquals("secret123", server.userByEmail(email)!!.password)
    }

    @Test
    fun privacyPolicyFromSettingsShowsServerContent() {
        val settings = launch(ActivitySetting::class.java).get()
        settings.v<View>(R.id.rlPrivacyPolicy).performClick()
        // The intent started by the settings row is launched here, and the page's title and text
        // come from the server.
        val a = launch(PolicyActivity::class.java, nextStarted(settings)).get()
        waitFor { a.v<TextView>(R.id.tvTitle).text == "Privacy Policy" }
        assertTrue(a.v<TextView>(R.id.textHtml).text.contains("We keep your account"))
    }

    @Test
    fun contactSupportSendsTheMessage() {
        val email = signIn().email
        val a = launch(ActivityContactUs::class.java).get()
        assertEquals(email, text(a, R.id.etEmail))
        type(a, R.id.etYourMessage to "How much milk at age 3?")
        a.v<View>(R.id.btnSend).performClick()
        waitFor { a.isFinishing }
        assertEquals("Thank you, we will get back to you soon", lastToast())
        assertTrue(server.supportMessages().any { it.email == email && it.message == "How much milk at age 3?" })
    }

    @Test
    fun socialLinksOpenThePages() {
        val a = launch(ActivitySetting::class.java).get()
        a.v<View>(R.id.ivFacebook).performClick()
        a.v<View>(R.id.insta).performClick()
        // The asserted order shows nextStarted giving the newest intent first, so reversed() puts
        // the two in click order.
        val opened = List(2) { nextStarted(a)!! }.reversed()
        assertEquals(listOf(Intent.ACTION_VIEW, Intent.ACTION_VIEW), opened.map { it.action })
        assertEquals(listOf("www.facebook.com", "www.instagram.com"), opened.map { it.data?.host })
    }

    @Test
    fun premiumStaysLockedUntilAPurchaseIsReported() {
        signIn(email = "demo@example.com", password = "demo12345")
        launch(HomeActivity::class.java)
        // The diary offers the upgrade to a user who has not bought premium.
        waitFor("the diary's upgrade offer") { ShadowDialog.getShownDialogs().any { it.findViewById<View>(R.id.btnSubscribed) != null } }
        val a = launch(ActivityPlans::class.java).get()
        val plans = a.v<RecyclerView>(R.id.rvPlans)
        waitFor("the store's answer") { plans.adapter != null }
        // With no plans from the store, the list is empty, the plan card is hidden and purchased
        // is still false.
        assertEquals(0, plans.adapter!!.itemCount)
        assertEquals(View.GONE, a.v<View>(R.id.clPlanOne).visibility)
        assertFalse(PrefManager.getBoolean("purchased"))
        // The test's own stand-in for a purchase the store would report.
        val time = System.currentTimeMillis()
        // A purchase made just now, with purchase state 0 and an empty signature, is enough for
        // the next plans screen to show the plan card.
        a.onPurchasehistoryResponse(listOf(Purchase("""{"orderId":"GPA.1","productId":"minimealtimessubsribtion","purchaseTime":$time,"purchaseState":0,"purchaseToken":"t1"}""", "")))
        val again = launch(ActivityPlans::class.java).get()
        waitFor("the plan card") { again.v<View>(R.id.clPlanOne).visibility == View.VISIBLE }
        // The plan bought now shows 364 or 365 days left.
        assertTrue(text(again, R.id.tvRemainingPlanDays).toInt() in 364..365)
    }

    @Test
    fun infoSheetLinksOpenArticlesAndPolicies() {
        signIn(email = "demo@example.com", password = "demo12345")
        val home = launch(HomeActivity::class.java).get()
        // Drains the intents the home screen started on launch, so the three read below come only
        // from the link clicks.
        while (nextStarted(home) != null) Unit
        home.v<View>(R.id.ivInfo).performClick()
        val html = ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(R.id.html) }.last()
        val text = html.text as Spanned
        // Sorting the spans by their start puts them in the order of the text.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(listOf("articles", "Terms and conditions", "privacy policy"),
            links.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        links.forEach { it.onClick(html) }
        // Newest comes first, so reversed() gives the click order: articles, then terms, then
        // privacy policy.
        val started = List(3) { nextStarted(home)!! }.reversed()
        assertEquals("articles", started[0].getStringExtra("articles"))
        assertTrue(started[1].getBooleanExtra("T&C", false) && started[2].getBooleanExtra("Privacy Policy", false))
    }

    @Test
    fun rowsSwipeOnlyWhileAllowed() {
        val row = FrameLayout(app).apply { addView(View(app).apply { id = R.id.viewForeground }) }
        val holder = object : RecyclerView.ViewHolder(row) {}
        // Allows a left swipe only, with no drag direction. The callback does nothing here.
        val helper = RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT) { _, _, _ -> }
        helper.setCanMove(false)
        // While moving is off, no swipe direction is allowed. Once it is on, left comes back.
        assertEquals(0, helper.getSwipeDirs(RecyclerView(app), holder))
        helper.setCanMove(true)
        assertEquals(ItemTouchHelper.LEFT, helper.getSwipeDirs(RecyclerView(app), holder))
    }
}
