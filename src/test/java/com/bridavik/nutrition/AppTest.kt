/*
 * Base class for the Robolectric screen tests. It starts one BackendServer lazily for the whole
 * JVM and points the app at it through the nutrition.baseurl system property. Before each test it
 * clears the stored preferences and the process-wide LocalBroadcastManager, so every test starts
 * signed out. Its helpers seed accounts and children over HTTP, drive views and touch, and idle
 * the main looper until the server's answer, delivered on another thread, shows up.
 */
package com.bridavik.nutrition

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.User
import com.bridavik.nutrition.models.UserBean
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.Utils
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** Base of the screen tests: one backend stand-in for the test JVM, the app's settings and broadcast receivers cleared before each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        /**
         * Held in the companion object so every test class in the JVM shares it. The lazy
         * initializer starts the server once and publishes its URL before app code reads the
         * property.
         */
        val server: BackendServer by lazy {
            BackendServer().also { it.start(); System.setProperty("nutrition.baseurl", it.baseUrl) }
        }
    }

    @Before
    fun startServer() {
        // Reading baseUrl forces the lazy server to start before any test body runs.
        server.baseUrl
        PrefManager.clear()
        // LocalBroadcastManager is one per process: drop the receivers of screens that earlier tests left open.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    /** The application under test. */
    val app get() = RuntimeEnvironment.getApplication()

    /** Posts the fields as JSON to the backend stand-in, as the app calls it, and returns its answer. */
    fun post(tag: String, vararg fields: Pair<String, String>): JsonObject {
        val c = URL(server.baseUrl + tag).openConnection() as HttpURLConnection
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(Gson().toJson(mapOf(*fields)).toByteArray()) }
        // Reading inputStream sends the request. The body must parse as a JSON object, and an
        // error status or a non-object answer throws.
        return Gson().fromJson(c.inputStream.reader().readText(), JsonObject::class.java)
    }

    /** Signs in as LoginActivity stores it (SESSION, USER = the answer): logs in a known account, else signs up a new one. */
    fun signIn(name: String = "Pat Doe", email: String = "parent${System.nanoTime()}@example.com", password: String = "secret123"): UserBean.ResultBean {
        // Asks the server directly whether the email exists, so a second signIn with the same
        // email logs into the same account instead of signing up again. The default email uses
        // nanoTime, so each default call gets a fresh account.
        val tag = if (server.userByEmail(email) != null) AppConstant.APILOGIN else AppConstant.APISIGNUP
        val answer = post(tag, "name" to name, "email" to email, "password" to password)
        PrefManager.putBoolean(AppConstant.SESSION, true)
        PrefManager.putString(AppConstant.USER, answer.toString())
        return Utils.getUserInfo()
    }

    /** Adds a child (born 03/2018, 120 CM, 22 KG) to the signed-in parent, selected if asked; returns its id. */
    fun addChild(name: String, gender: String = "male", select: Boolean = false): String {
        // Takes user_id from the stored session, so signIn must run first. The child's id is read
        // from the first element of the answer's child_data array.
        val id = post(AppConstant.APICREATECHILD, "user_id" to Utils.getUserInfo().id, "name" to name, "birthYear" to "2018", "birthMonth" to "03",
            "gender" to gender, "height" to "120", "height_unit" to "CM", "weight" to "22", "weight_unit" to "KG")
            .getAsJsonArray("child_data")[0].asJsonObject["id"].asString
        if (select) PrefManager.putString(AppConstant.selectedChildId, id)
        return id
    }

    /** A user put straight into the backend stand-in. */
    fun newUser(email: String, password: String = "old-pass1"): User = synchronized(server) {
        // Holds the server's lock while adding, the same lock the tests take around every direct
        // change to the server's maps.
        User(server.newId(), "Ann", email, password).also { server.userMap[it.id] = it }
    }

    /** A finger tap on the list's row at this adapter position, as RecyclerTouchListener sees it. */
    fun tap(list: RecyclerView, position: Int) {
        // The !! fails if the row is not laid out, for example when it is scrolled off screen. The
        // touch lands at the row's centre in the list's coordinates.
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // DOWN and UP share one timestamp, so the gesture reads as a tap and not a long press.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.left + row.width / 2f, row.top + row.height / 2f, 0))
        // Runs the handlers the tap posted before the test goes on.
        ShadowLooper.idleMainLooper()
    }

    /** The text of the TextView with this id under the view (or in the activity). */
    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()
    fun text(activity: Activity, id: Int): String = text(activity.window.decorView, id)

    /** Types each text into the activity's EditText of that id. */
    fun type(activity: Activity, vararg fields: Pair<Int, String>) = fields.forEach { activity.findViewById<EditText>(it.first).setText(it.second) }

    /** The activity's view with this id, as the type asked for. */
    fun <T : View> Activity.v(id: Int): T = findViewById(id)

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        (if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)).setup()

    /** Opens the screen while its first requests go to a port that never answers (a slow network), runs the block on it, then closes it. */
    fun <T : Activity> unanswered(cls: Class<T>, intent: Intent, block: (T) -> Unit) = java.net.ServerSocket(0).use { silent ->
        System.setProperty("nutrition.baseurl", "http://127.0.0.1:${silent.localPort}/")
        // The property is restored right after setup, so only requests sent during launch go to
        // the silent port. The socket stays bound until the block ends, so those connections stay
        // open and never get an answer.
        val screen = try { launch(cls, intent) } finally { System.setProperty("nutrition.baseurl", server.baseUrl) }
        block(screen.get())
        // Destroyed while the socket is still bound, so the screen goes away with its requests
        // still pending.
        screen.destroy()
    }

    /** Runs the main looper until the condition holds (the server answers on another thread). */
    fun waitFor(what: String = "the server's answer", condition: () -> Boolean) {
        // Polls for at most ten seconds. Each round idles the main looper so callbacks posted from
        // the server's thread get delivered, and the 20 ms sleep gives that thread time to work.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** Every visible text under the view, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // Blank texts are dropped. A view that is not VISIBLE hides its whole subtree.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
