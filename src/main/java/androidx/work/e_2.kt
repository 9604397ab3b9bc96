package androidx.work

import android.os.Trace
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast

import androidx.concurrent.futures.k_2
import androidx.lifecycle.e0_2

import com.pelnorex.leaguesheet.MainActivity
import com.pelnorex.leaguesheet.R
import com.pelnorex.leaguesheet.videoplayer.NativeVideoActivity

import fonts.FontResolver

import geometry.Direction
import geometry.PixelDensity

import lists.EmptyItems

import operations.OperationBlock

import paragraph.ParagraphMeasurer

import snapshots.MutableStateSnapshot
import snapshots.SnapshotRegistry
import snapshots.StateSnapshot

import systembars.BarStyle
import systembars.BarStyleApplier

import text.TextStyling
import text.TextStylings

import app.web.FilePreviewSheet
import app.web.UiActionRunnable

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * Runnable shared by several small tasks; [kind] selects which one runs.
 */
class e_2(
    val owner: Any?,
    val subject: Any?,
    val detail: Any?,
    val extra: Any?,
    val last: Any?,
    val kind: Int,
) : Runnable {

    /**
     * A String? third argument makes Kotlin pick this constructor over the primary one, so that
     * argument lands in subject and the second one in detail. Kind 4 relies on this to find the
     * File in detail and the MIME type in subject.
     */
    constructor(owner: Any?, detail: Any?, subject: String?, extra: Any?, last: Any?, kind: Int) :
        this(owner, subject, detail, extra, last, kind)

    /**
     * Kinds 0 to 3 are matched explicitly, and every other value, including 4, falls through to
     * the preview branch.
     */
    override fun run() {
        when (kind) {
            0 -> OperationKt.b(
                owner as Tracer,
                subject as String,
                detail as OperationBlock,
                extra as e0_2,
                last as k_2,
            )

            1 -> {
                val style = owner as TextStyling
                val direction = detail as Direction
                val text = subject as String
                val density = extra as PixelDensity
                val fontResolver = last as FontResolver
                Trace.beginSection("BackgroundTextMeasurement")
                try {
                    val current = SnapshotRegistry.current()
                    // Throws when the current snapshot is read-only, so the measurement always
                    // runs inside a nested mutable snapshot.
                    val mutable = (current as? MutableStateSnapshot)?.takeNested(null, null)
                        ?: throw IllegalStateException("Cannot create a mutable snapshot of an read-only snapshot")
                    try {
                        val previous = mutable.enter()
                        try {
                            val resolved = TextStylings.withDirection(style, direction)
                            val measurer = ParagraphMeasurer(
                                text,
                                resolved,
                                EmptyItems.INSTANCE,
                                EmptyItems.INSTANCE,
                                fontResolver,
                                density,
                            )
                            measurer.computeMaxWidth()
                            measurer.computeMinWidth()
                        } finally {
                            // The previous snapshot is restored before any commit or dispose, even
                            // when measurement throws.
                            StateSnapshot.restore(previous)
                        }
                    } catch (e: Throwable) {
                        // A failure inside the snapshot disposes it and rethrows, so the commit
                        // below never runs.
                        mutable.dispose()
                        throw e
                    }
                    // A failed commit check leaves the snapshot undisposed.
                    mutable.commit().verify()
                    mutable.dispose()
                } finally {
                    // Pairs with beginSection on every path, including exceptions.
                    Trace.endSection()
                }
            }

            2 -> {
                val applier = owner as BarStyleApplier
                val statusStyle = subject as BarStyle
                val navigationStyle = detail as BarStyle
                val activity = extra as NativeVideoActivity
                val view = last as View
                val window = activity.window
                val statusDark = statusStyle.resolver.invoke(view.resources) as Boolean
                applier.applyStyles(
                    statusStyle,
                    navigationStyle,
                    window,
                    view,
                    statusDark,
                    navigationStyle.resolver.invoke(view.resources) as Boolean,
                )
            }

            3 -> {
                val activity = owner as MainActivity
                val url = subject as String
                val cookie = detail as String?
                val userAgent = extra as String?
                val label = last as String?
                var connection: HttpURLConnection? = null
                try {
                    // A URL that does not open an HTTP connection fails this cast, and the catch
                    // below reports it like any other download failure.
                    connection = URL(url).openConnection() as HttpURLConnection
                    connection.connectTimeout = 30000
                    connection.readTimeout = 30000
                    connection.instanceFollowRedirects = true
                    if (!TextUtils.isEmpty(cookie)) {
                        connection.setRequestProperty("Cookie", cookie)
                    }
                    if (!TextUtils.isEmpty(userAgent)) {
                        connection.setRequestProperty("User-Agent", userAgent)
                    }
                    connection.connect()
                    val responseCode = connection.responseCode
                    // Redirects are followed, so this checks the final response, and only 2xx
                    // counts as success.
                    if (responseCode < 200 || responseCode >= 300) {
                        throw IOException("Unexpected HTTP status $responseCode")
                    }
                    var contentType: String? = connection.contentType
                    if (contentType != null) {
                        // Drop parameters such as "; charset=..."
                        val separator = contentType.indexOf(';')
                        // For example, "application/pdf; charset=binary" becomes
                        // "application/pdf". A ';' at index 0 leaves the value unchanged.
                        if (separator > 0) {
                            contentType = contentType.substring(0, separator).trim()
                        }
                    }
                    val extension: String? = MainActivity.guessExtension(url, contentType)
                    val fileName = MainActivity.resolveFileName(
                        connection.getHeaderField("Content-Disposition"),
                        url,
                        extension,
                    )
                    val directory = File(activity.cacheDir, "fileviewer")
                    if (!directory.exists()) {
                        directory.mkdirs()
                    }
                    val file = File(
                        directory,
                        "fileviewer_" + System.currentTimeMillis() +
                            (if (TextUtils.isEmpty(extension)) "" else ".$extension"),
                    )
                    if (file.exists()) {
                        file.delete()
                    }
                    connection.inputStream.use { input ->
                        FileOutputStream(file).use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val read = input.read(buffer)
                                if (read == -1) {
                                    break
                                }
                                output.write(buffer, 0, read)
                            }
                            output.flush()
                        }
                    }
                    if (TextUtils.isEmpty(contentType)) {
                        if (!extension.isNullOrEmpty()) {
                            contentType = MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(extension.lowercase(Locale.getDefault()))
                            if (TextUtils.isEmpty(contentType)) {
                                contentType = "*/*"
                            }
                        } else {
                            contentType = "*/*"
                        }
                    }
                    // Kind 4 runs the else branch on the UI thread. contentType cannot be null
                    // here, because an empty value was replaced above.
                    activity.runOnUiThread(e_2(activity, file, contentType, fileName, label, 4))
                } catch (e: Exception) {
                    Log.e(">>>>>>>>>>>", "fileviewer: download failed for $url", e)
                    activity.runOnUiThread(UiActionRunnable(activity, 6))
                } finally {
                    // Runs after both success and failure, including after the UI callback has
                    // been posted.
                    connection?.disconnect()
                }
            }

            else -> {
                val activity = owner as MainActivity
                val file = detail as File
                val mimeType = subject as String
                val fileName = extra as String?
                val label = last as String?
                activity.loadingView.visibility = View.GONE
                try {
                    FilePreviewSheet.show(activity, file, mimeType, fileName, label)
                } catch (e: Exception) {
                    Log.e(">>>>>>>>>>>", "fileviewer: preview failed", e)
                    Toast.makeText(
                        activity,
                        activity.resources.getString(R.string.download_noapp),
                        Toast.LENGTH_LONG,
                    ).show()
                }
            }
        }
    }
}
