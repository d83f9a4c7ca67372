/*
 * Renders the first screen to a PNG: Ui.launch brings MainActivity to rest, then the window's
 * decor view is drawn into a bitmap of its own size and compressed at full quality.
 */
package com.lordavan.paedsdoses

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start here, not a test: launches MainActivity under Robolectric, prints the texts the
 * first screen shows and saves it as target/start.png. Run alone with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val ui = Ui.launch()
        ui.texts().filter { it.isNotBlank() }.forEach { println("  $it") }
        val view = ui.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // outputStream fails if the target directory does not exist, as nothing here creates it.
        val file = File("target/start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
