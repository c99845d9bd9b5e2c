/*
 * Runs the device start path with native graphics, so drawing produces real pixels. The splash
 * activity runs first, and the intent it starts is replayed into MainActivity. The start screen's
 * defaults are then checked before the decor view is drawn to a PNG.
 */
package com.d.jigsaw

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a device does and writes a screenshot of the start screen to
 * target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun splashHandsOverToTheStartScreen() {
        // Sets up the process lifecycle first, as app start does, since this test does not go
        // through launchMain.
        Robolectric.buildContentProvider(ProcessLifecycleOwnerInitializer::class.java).create()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Runs the splash's posted work, which starts the main activity.
        shadowOf(Looper.getMainLooper()).idle()

        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        // Building MainActivity from the splash's own intent gives it what a device would deliver.
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // A fresh start shows the Auto level and 20 coins.
        assertEquals("Auto", main.findViewById<TextView>(R.id.tvDifficulty).text.toString())
        assertEquals("20", main.findViewById<TextView>(R.id.tvCoins).text.toString())

        val decor = main.window.decorView
        // The bitmap takes the decor view's laid-out size, and drawing into it captures the whole
        // window.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The screenshot.dir system property can move the output directory; mkdirs creates it when
        // absent.
        val file = File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png")
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
