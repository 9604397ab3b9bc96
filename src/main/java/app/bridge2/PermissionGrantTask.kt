/*
 * Turns a base64 data URL into a file in the public Downloads folder and then opens it. runTask
 * switches on the tag set at construction and reads the two untyped slots, so the caller must fill
 * first and second with the types that tag expects. The MIME table picks both the extension and
 * the exact prefix stripped before decoding. A failed write shows a toast, and any file that
 * exists afterwards goes to DownloadHelper.openFile.
 */
package app.bridge2

import android.content.Context
import android.os.Environment
import android.util.Base64
import android.widget.Toast
import com.pelnorex.leaguesheet.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** What runs once Dexter has the permissions asked for (MultiplePermissionHandler); [tag] picks it. */
class PermissionGrantTask(@JvmField val tag: Int, @JvmField var first: Any?, @JvmField var second: Any?) {
    /**
     * Tag 0: first is a data URL and second is a Context. The first MIME prefix found picks the
     * extension; a type not in the table gets none. The file goes to the public Downloads folder as TMB_ followed by a
     * yyyyMMdd_HHmmss timestamp and that extension.
     */
    fun runTask() {
        // Only tag 0 has a branch; any other tag returns without doing anything.
        when (tag) {
            0 -> {
                // The casts throw ClassCastException if first is not a String or second is not a
                // Context.
                val context = this.second as Context
                val dataUrl = this.first as String

                // The name has second resolution, so two saves within the same second get the same
                // name.
                val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Calendar.getInstance().time)
                // Some types share an extension: application/zip and application/x-zip-compressed
                // both give .zip, and video/avi and video/x-msvideo both give .avi.
                val mimeMap = hashMapOf(
                    "application/pdf" to ".pdf",
                    "image/jpeg" to ".jpg",
                    "image/png" to ".png",
                    "text/plain" to ".txt",
                    "application/msword" to ".doc",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document" to ".docx",
                    "application/vnd.ms-excel" to ".xls",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" to ".xlsx",
                    "application/zip" to ".zip",
                    "application/x-zip-compressed" to ".zip",
                    "audio/mpeg" to ".mp3",
                    "text/html" to ".html",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation" to ".pptx",
                    "video/mp4" to ".mp4",
                    "application/json" to ".json",
                    "image/gif" to ".gif",
                    "application/xml" to ".xml",
                    "image/bmp" to ".bmp",
                    "audio/wav" to ".wav",
                    "video/avi" to ".avi",
                    "application/epub+zip" to ".epub",
                    "application/x-7z-compressed" to ".7z",
                    "application/x-rar-compressed" to ".rar",
                    "application/x-tar" to ".tar",
                    "audio/ogg" to ".ogg",
                    "video/quicktime" to ".mov",
                    "application/x-msdownload" to ".exe",
                    "video/x-msvideo" to ".avi",
                    "application/x-shockwave-flash" to ".swf",
                    "application/rtf" to ".rtf",
                    "application/x-bzip2" to ".bz2",
                    "text/csv" to ".csv",
                    "application/x-gzip" to ".gz",
                    "audio/x-flac" to ".flac",
                    "image/svg+xml" to ".svg",
                    "application/vnd.ms-powerpoint" to ".ppt",
                    "application/vnd.oasis.opendocument.text" to ".odt",
                    "application/vnd.oasis.opendocument.spreadsheet" to ".ods",
                    "application/vnd.oasis.opendocument.presentation" to ".odp",
                    "application/x-font-ttf" to ".ttf",
                    "application/x-font-otf" to ".otf",
                    "application/vnd.google-earth.kml+xml" to ".kml",
                    "application/vnd.google-earth.kmz" to ".kmz",
                    "application/x-latex" to ".latex",
                    "application/x-lua-bytecode" to ".luac",
                    "text/vtt" to ".vtt",
                    "application/x-yaml" to ".yaml",
                    "application/vnd.apple.keynote" to ".key",
                    "application/x-dvi" to ".dvi",
                    "application/vnd.adobe.photoshop" to ".psd"
                )

                var extension = ""
                var decodedBytes: ByteArray? = null

                for ((mime, ext) in mimeMap) {
                    // The whole "data:<mime>;base64," text must appear, so
                    // "data:image/png;charset=x;base64,..." matches no entry and takes the
                    // fallback below with no extension.
                    if (dataUrl.contains("data:$mime;base64,")) {
                        extension = ext
                        val base64Data = dataUrl.replaceFirst("data:$mime;base64,", "")
                        decodedBytes = Base64.decode(base64Data, Base64.DEFAULT)
                        break
                    }
                }
                // For an unlisted type such as application/octet-stream, everything after the
                // first comma is decoded and the name gets no extension; a string with no comma is
                // decoded whole, because substringAfter then returns the input.
                if (decodedBytes == null) decodedBytes = Base64.decode(dataUrl.substringAfter(","), Base64.DEFAULT)

                val name = "TMB_$timeStamp$extension"
                val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name)

                try {
                    // With append set to false an existing file of that name is truncated, so a
                    // second save in the same second replaces the first.
                    FileOutputStream(file, false).use { os ->
                        os.write(decodedBytes!!)
                        os.flush()
                    }
                } catch (e: IOException) {
                    // Only IOException is caught here, and the toast shows the no-permission
                    // message for any write failure.
                    Toast.makeText(context, context.resources.getString(R.string.download_no_permission), Toast.LENGTH_LONG).show()
                }

                // An IOException thrown while opening the file is ignored, so the user sees no
                // message for it.
                if (file.exists()) {
                    try {
                        DownloadHelper.openFile(context, file)
                    } catch (e: IOException) {
                    }
                }
                return
            }
        }
    }
}
