/*
 * Runs the file viewer's two steps as one Runnable chosen by kind. Kind 3 downloads over
 * HttpURLConnection, saves the body into the cache, settles a MIME type and posts a kind 4 task to
 * the UI thread. Kind 4 hides the progress bar and opens FilePreviewSheet. The two steps fail
 * differently: a download error is logged and posts UiActionRunnable, while a preview error shows
 * a toast.
 */
package app.web

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast

import com.pelnorex.leaguesheet.MainActivity
import com.pelnorex.leaguesheet.R

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * The file viewer (fileviewer://): kind 3 downloads [subject] (the URL, with the page's cookie in [detail]
 * and user agent in [extra]) into cacheDir/fileviewer off the UI thread; kind 4, on the UI thread, shows
 * the file [subject] of MIME type [detail], named [extra], in FilePreviewSheet with the [theme].
 */
class FileViewerTask(
    val owner: Any?,
    val subject: Any?,
    val detail: Any?,
    val extra: Any?,
    val theme: String?,
    val kind: Int,
) : Runnable {

    /**
     * Kind 3 is matched explicitly, and every other value, including 4, falls through to
     * the preview branch.
     */
    override fun run() {
        when (kind) {
            3 -> {
                val activity = owner as MainActivity
                val url = subject as String
                val cookie = detail as String?
                val userAgent = extra as String?
                var connection: HttpURLConnection? = null
                try {
                    // A URL that does not open an HTTP connection fails this cast, and the catch
                    // below reports it like any other download failure.
                    connection = URL(url).openConnection() as HttpURLConnection
                    // Connecting and reading each wait at most 30 seconds before throwing, and the
                    // exception lands in the catch below.
                    connection.connectTimeout = 30000
                    connection.readTimeout = 30000
                    connection.instanceFollowRedirects = true
                    // These headers are sent only when a value is present, so a null or empty
                    // cookie or user agent leaves the connection's defaults in place.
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
                    // The extension is guessed from the URL and the stripped Content-Type before
                    // any fallback type is chosen below.
                    val extension: String? = MainActivity.guessExtension(url, contentType)
                    // fileName is only the name shown in the sheet; the file on disk gets its own
                    // name below.
                    val fileName = MainActivity.resolveFileName(
                        connection.getHeaderField("Content-Disposition"),
                        url,
                        extension,
                    )
                    val directory = File(activity.cacheDir, "fileviewer")
                    if (!directory.exists()) {
                        directory.mkdirs()
                    }
                    // Named from the current time in milliseconds plus any extension, as in
                    // fileviewer_<millis>.pdf, so each download normally gets a new file; an
                    // existing file with the same name is deleted first.
                    val file = File(
                        directory,
                        "fileviewer_" + System.currentTimeMillis() +
                            (if (TextUtils.isEmpty(extension)) "" else ".$extension"),
                    )
                    if (file.exists()) {
                        file.delete()
                    }
                    // use closes both streams even when a read or write throws; the loop copies 8
                    // KB at a time until read returns -1 at the end of the stream.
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
                    activity.runOnUiThread(FileViewerTask(activity, file, contentType, fileName, theme, 4))
                } catch (e: Exception) {
                    Log.e(">>>>>>>>>>>", "fileviewer: download failed for $url", e)
                    // The failure is handed to UiActionRunnable on the UI thread; no kind 4 task
                    // is posted, so no sheet opens.
                    activity.runOnUiThread(UiActionRunnable(activity, 6))
                } finally {
                    // Runs after both success and failure, including after the UI callback has
                    // been posted.
                    connection?.disconnect()
                }
            }

            else -> {
                // These casts expect the types the kind 3 branch posts: the activity, the saved
                // File, a non-null MIME string and an optional display name.
                val activity = owner as MainActivity
                val file = subject as File
                val mimeType = detail as String
                val fileName = extra as String?
                activity.progressBar.visibility = View.GONE
                try {
                    // Any exception while building or attaching the sheet is caught here and shown
                    // as the download_noapp toast, so it does not escape the UI thread.
                    FilePreviewSheet.show(activity, file, mimeType, fileName, theme)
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
