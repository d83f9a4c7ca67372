// Stand-in for the device's PDF engine under Robolectric: on SDK 35 PdfRenderer hands its work to the
// hidden android.graphics.pdf.PdfProcessor, whose native library Robolectric lacks. This shadow hands
// that work to PDFBox, so the real PdfRenderer, PdfAsset and PdfScreen run on real pages.
// Registered for every run in src/test/resources/robolectric.properties.
package com.lordavan.paedsdoses.stubs

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.LoadParams
import android.graphics.pdf.RenderParams
import android.os.ParcelFileDescriptor
import java.awt.Color
import java.awt.geom.AffineTransform
import java.awt.image.BufferedImage
import java.io.FileInputStream
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false, minSdk = 35)
class ShadowPdfProcessor {
    private var document: PDDocument? = null

    private fun doc() = document ?: throw IllegalStateException("PDF document is closed")

    /** Replaces the constructor, which loads the native library. */
    @Implementation
    protected fun __constructor__() {}

    @Implementation
    protected fun create(input: ParcelFileDescriptor, params: LoadParams?) {
        // params is ignored, so a password carried in LoadParams is never used to open the
        // document.
        ensurePdfDestroyed()
        // The descriptor belongs to the caller, so the stream is read from the start and left open.
        val stream = FileInputStream(input.fileDescriptor)
        stream.channel.position(0)
        document = Loader.loadPDF(stream.readAllBytes())
    }

    @Implementation
    protected fun getNumPages(): Int = doc().numberOfPages

    @Implementation
    protected fun getPageWidth(page: Int): Int = doc().getPage(page).cropBox.width.toInt()

    @Implementation
    protected fun getPageHeight(page: Int): Int = doc().getPage(page).cropBox.height.toInt()

    @Implementation
    protected fun retainPage(page: Int) {}

    @Implementation
    protected fun releasePage(page: Int) {}

    /** Draws the page, in points moved by [transform], over the bitmap's pixels. */
    @Implementation
    protected fun renderPage(page: Int, bitmap: Bitmap, clip: Rect?, transform: Matrix?, params: RenderParams?, forms: Boolean) {
        // clip, params and forms go unused, so the whole page is always drawn, unlike the platform
        // renderer, which limits drawing to the clip and honours the render mode.
        val w = bitmap.width
        val h = bitmap.height
        // PDFBox clears the page area with the background colour, so the page is drawn on a clear
        // layer of its own and then laid over the bitmap's pixels.
        val layer = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        val graphics = layer.createGraphics()
        graphics.background = Color(0, true)
        if (transform != null) {
            val v = FloatArray(9).also { transform.getValues(it) }
            graphics.transform(AffineTransform(
                v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], v[Matrix.MSKEW_X], v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]))
        }
        PDFRenderer(doc()).renderPageToGraphics(page, graphics, 1f)
        graphics.dispose()
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        image.setRGB(0, 0, w, h, pixels, 0, w)
        image.createGraphics().run { drawImage(layer, 0, 0, null); dispose() }
        image.getRGB(0, 0, w, h, pixels, 0, w)
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
    }

    @Implementation
    protected fun ensurePdfDestroyed() {
        document?.close()
        document = null
    }
}
