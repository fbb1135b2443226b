/*
 * Builds MainActivity through its full lifecycle and runs five seconds of main-looper time. It
 * then draws the decor view into an ARGB bitmap and writes it to target/screen.png, relative to
 * the working directory. It asserts nothing, so it passes whichever screen is reached.
 */
package com.quavonix.trackerv2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start, not a test: Robolectric runs MainActivity with App as its application, lets the
 * splash route, and saves the screen it reached as a PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Advances the paused main looper's clock by five seconds, running tasks posted with
        // delays up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val view = activity.window.decorView
        // The bitmap gets real pixels only because the class runs in NATIVE graphics mode.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The screen the app reached: ${file.absolutePath}")
    }
}
