package com.lordavan.paedsdoses

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileOutputStream

/**
 * Renders pages of a bundled PDF (assets/<assetName>) to Bitmaps using the
 * platform PdfRenderer. Thread-safe for sequential page rendering behind a lock.
 * One instance stays open until close() is called.
 */
class PdfAsset(context: Context, assetName: String) {
    private val pfd: ParcelFileDescriptor
    private val renderer: PdfRenderer
    val pageCount: Int
    private val lock = Any()

    init {
        // PdfRenderer needs a seekable descriptor, so copy the asset to cache once.
        val out = File(context.cacheDir, assetName)
        // An existing non-empty copy is reused across instances and launches; an empty file is
        // copied again.
        if (!out.exists() || out.length() == 0L) {
            // The copy goes to a side file and is renamed once whole, so a copy cut short is never
            // taken for the cached PDF.
            val part = File(context.cacheDir, "$assetName.part")
            context.assets.open(assetName).use { ins ->
                FileOutputStream(part).use { outStream -> ins.copyTo(outStream) }
            }
            part.renameTo(out)
        }
        // This descriptor stays open for the renderer's lifetime; close() releases both. If the
        // renderer cannot be made, the descriptor is closed at once.
        pfd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_ONLY)
        renderer = try { PdfRenderer(pfd) } catch (e: Exception) { pfd.close(); throw e }
        pageCount = renderer.pageCount
    }

    /** Render page [index] (0-based) scaled to [targetWidthPx], preserving aspect ratio. */
    fun renderPage(index: Int, targetWidthPx: Int): Bitmap = synchronized(lock) {
        // PdfRenderer allows only one open page at a time, which is why rendering runs under the
        // lock.
        val page = renderer.openPage(index)
        // The page is closed even when rendering throws, so later pages can still open.
        try {
            // A 612-wide page rendered at 1224 px gives scale 2.0, so a 792-high page becomes
            // 1584 px.
            val scale = targetWidthPx.toFloat() / page.width
            // createBitmap rejects a zero height.
            val h = (page.height * scale).toInt().coerceAtLeast(1)
            val bmp = Bitmap.createBitmap(targetWidthPx, h, Bitmap.Config.ARGB_8888)
            // Pages with no background would otherwise render onto transparent pixels.
            bmp.eraseColor(android.graphics.Color.WHITE)
            val matrix = Matrix().apply { setScale(scale, scale) }
            page.render(bmp, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            bmp
        } finally {
            page.close()
        }
    }

    fun close() {
        // Each close is guarded separately, so a failure in the renderer still lets the descriptor
        // close.
        try { renderer.close() } catch (_: Exception) {}
        try { pfd.close() } catch (_: Exception) {}
    }
}
