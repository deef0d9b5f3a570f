/*
 * Launches IntroActivity and prints the server's base URL and the texts it shows. It then draws
 * the screen into target/launcher.png and checks that the intro text is there.
 */
package com.bridavik.nutrition

import android.graphics.Bitmap
import android.graphics.Canvas
import com.bridavik.nutrition.ui.activities.IntroActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: the app from its launcher, against the backend stand-in; prints the screen and saves a screenshot. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest : AppTest() {
    @Test
    fun launcherShowsIntro() {
        val activity = launch(IntroActivity::class.java).get()
        val root = activity.window.decorView
        val shown = texts(root)
        println("Backend stand-in: ${server.baseUrl}")
        println("Launcher screen (IntroActivity) shows: $shown")
        // Native graphics mode, set on the class, is what lets draw fill the bitmap with real
        // pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/launcher.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(shown.contains("Track every meal"))
    }
}
