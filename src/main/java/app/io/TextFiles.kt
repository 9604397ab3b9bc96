package app.io

import java.io.File

object TextFiles {
    /** The whole file as UTF-8 text. */
    @JvmStatic
    fun readText(file: File): String = file.readText(Charsets.UTF_8)
}
