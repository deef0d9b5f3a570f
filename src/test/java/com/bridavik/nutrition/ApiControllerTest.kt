/*
 * Checks which ResponseListener callback ApiController fires for each outcome, running against the
 * shared BackendServer. With no active network, jsonCall reaches onNoConnection. With a port that
 * refuses connections, it reaches onError. A multipart upload reaches onSuccess with a user whose
 * image the server stored. Probe records each callback as one string, and call() idles the main
 * looper until that string arrives.
 */
package com.bridavik.nutrition

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import backend.solidPng
import com.bridavik.nutrition.models.UserBean
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.google.gson.Gson
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket

/** Issue 2 item 8: ApiController's outcomes that no account job reaches (onSuccess/onFailure: AccountJobsTest j4). */
class ApiControllerTest : AppTest() {
    /**
     * Serves as both the Activity and the listener given to ApiController. onSuccess stores the
     * raw response, and every other callback adds a prefix, so a test can tell which one fired.
     */
    class Probe : Activity(), ResponseListener {
        val heard = ArrayList<String>()
        override fun onSuccess(tag: String, response: String) { heard += response }
        override fun onFailure(tag: String, msg: String) { heard += "failure: $msg" }
        override fun onError(tag: String, msg: String) { heard += "error: $msg" }
        override fun onNoConnection(tag: String, msg: String) { heard += "offline: $msg" }
    }

    /**
     * setup() takes the activity through its whole start-up before ApiController receives it.
     */
    private val probe: Probe by lazy { Robolectric.buildActivity(Probe::class.java).setup().get() }

    private fun call(tag: String = AppConstant.APIGETCONTENT): String {
        ApiController(probe, probe).jsonCall(tag, mapOf("name" to ""))
        waitFor { probe.heard.isNotEmpty() }
        // single() fails the test if the one request produced more than one callback.
        return probe.heard.single()
    }

    @Test
    fun offlineGoesToOnNoConnection() {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).setActiveNetworkInfo(null)
        assertEquals("offline: No Internet Connection", call())
    }

    @Test
    fun unreachableServerGoesToOnError() {
        // Binds an ephemeral port and closes it at once, so the number is known but nothing
        // listens there. The error message is expected to name that port.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("nutrition.baseurl", "http://127.0.0.1:$closedPort/")
        try {
            val heard = call()
            assertTrue(heard, heard.startsWith("error: ") && heard.contains("$closedPort"))
        } finally {
            // Restores the shared server's URL even if the assertion fails, because the server
            // publishes it only once per JVM.
            System.setProperty("nutrition.baseurl", server.baseUrl)
        }
    }

    @Test
    fun multipartCallSendsFieldsAndImage() {
        val ann = newUser("ann-mp@example.com", "")
        val png = solidPng(0x3366CC)
        val file = File.createTempFile("photo", ".png").apply { writeBytes(png); deleteOnExit() }
        ApiController(probe, probe).multipartCall(AppConstant.APIUPDATEPROFILEPICTURE, mapOf("id" to ann.id), file)
        waitFor { probe.heard.isNotEmpty() }
        val image = Gson().fromJson(probe.heard.single(), UserBean::class.java).result[0].image
        assertEquals(image, ann.image)
        assertArrayEquals(png, server.uploaded(image))
    }
}
