/*
 * Counts PDF pages in tests by shadowing PdfDocument's native calls. Each started page draws on a
 * real bitmap canvas, and each finished page bumps a counter. Writing the document emits a header
 * line followed by one page line per counted page.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric has no native PDF writer: this stands in for PdfDocument's native side, drawing each
 * page on a bitmap canvas and writing one "/Type /Page" line per finished page.
 */
@Implements(PdfDocument::class)
class PageCountingPdfDocument {
    private var pages = 0
    @Implementation protected fun nativeCreateDocument(): Long = 1
    @Implementation protected fun nativeFinishPage(doc: Long) { pages++ }
    @Implementation protected fun nativeWriteTo(doc: Long, out: OutputStream, chunk: ByteArray) =
        out.write("%PDF\n${"/Type /Page\n".repeat(pages)}".toByteArray())
    @Implementation protected fun nativeClose(doc: Long) {}

    companion object {
        /** The pages' canvases, kept while their native ids are drawn on. */
        private val canvases = mutableListOf<Canvas>()

        @JvmStatic @Implementation
        protected fun nativeStartPage(doc: Long, width: Int, height: Int, l: Int, t: Int, r: Int, b: Int): Long {
            val canvas = Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)).also { canvases += it }
            // Hands back the bitmap canvas's native handle through reflection, so the page's
            // Canvas draws into real memory.
            return Canvas::class.java.getMethod("getNativeCanvasWrapper").invoke(canvas) as Long
        }
    }
}
