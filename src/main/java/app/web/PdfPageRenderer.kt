/*
 * Renders single PDF pages to bitmaps on the IO dispatcher, and closes the renderer without racing
 * a render. One mutex guards both the renderer and the closed flag, so renderPage and close never
 * overlap. close waits for any render that holds the lock.
 */
package app.web

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.Closeable
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** The pages of a PDF file through the platform's PdfRenderer, which renders one page at a time. */
class PdfPageRenderer(file: File) : Closeable {
    // PdfRenderer owns the descriptor once made
    private val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    /**
     * If PdfRenderer throws while opening the file, the descriptor is closed here before the
     * exception leaves the constructor.
     */
    private val renderer = try {
        PdfRenderer(descriptor)
    } catch (e: Exception) {
        descriptor.close()
        throw e
    }
    private val mutex = Mutex()
    private var closed = false

    val pageCount: Int get() = renderer.pageCount

    /** Page [index] drawn on white, [width] pixels wide at the page's aspect ratio; null once closed. */
    suspend fun renderPage(index: Int, width: Int): Bitmap? = withContext(Dispatchers.IO) {
        // Locked and unlocked on the IO thread, so close() on the main thread cannot wait on itself.
        mutex.withLock {
            if (closed || index !in 0 until renderer.pageCount) return@withLock null
            // use closes the page even when rendering throws, and the mutex keeps a second page
            // from being opened meanwhile.
            renderer.openPage(index).use { page ->
                val w = width.coerceAtLeast(1)
                // Height keeps the page's ratio and is computed in Long so large widths cannot
                // overflow Int. For example, a 612 by 792 page at width 1080 gives 1080 * 792 /
                // 612 = 1397, truncated.
                val h = (w.toLong() * page.height / page.width.coerceAtLeast(1)).toInt().coerceAtLeast(1)
                Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also {
                    it.eraseColor(Color.WHITE)
                    page.render(it, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                }
            }
        }
    }

    /** Waits for a page being drawn, then closes the renderer (which closes its file) once. */
    override fun close() = runBlocking {
        mutex.withLock {
            // A second close finds closed set and does nothing.
            if (!closed) {
                closed = true
                renderer.close()
            }
        }
    }
}
