/*
 * Maps a file's MIME type and name to one of five preview kinds.
 */
package app.web

import java.util.Locale

/** The preview a file gets in the sheet; [caseIndex] picks it in FileRenderFunction. */
enum class PreviewType(@JvmField val caseIndex: Int) {
    PDF(0), IMAGE(1), CSV(2), MEDIA(4), TEXT(5);

    companion object {
        /** From the MIME type, else the file name's extension; anything else is shown as text. */
        @JvmStatic
        fun of(mime: String?, name: String): PreviewType {
            // A null MIME type becomes empty and matches no MIME test.
            val type = mime.orEmpty().lowercase(Locale.ROOT)
            val ext = name.substringAfterLast('.', "").lowercase(Locale.ROOT)
            // The first matching branch wins, and each branch accepts either source. So MIME
            // "image/png" with name "a.pdf" gives PDF. A name with no dot yields an empty
            // extension, which leaves only the MIME type to decide.
            return when {
                type == "application/pdf" || ext == "pdf" -> PDF
                type.startsWith("image/") || ext in FilePreviews.imageExtensions -> IMAGE
                type == "text/csv" || type == "text/comma-separated-values" || ext == "csv" -> CSV
                type.startsWith("audio/") || type.startsWith("video/") || ext in mediaExtensions -> MEDIA
                else -> TEXT
            }
        }

        private val mediaExtensions = setOf("mp3", "m4a", "aac", "wav", "ogg", "oga", "flac", "mp4", "webm", "3gp", "mkv")
    }
}
