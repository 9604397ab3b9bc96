package app.web

import j2.s1_2
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * FilePreviewLoader is constructed on the IO dispatcher, and setValue runs back on the caller's
 * context.
 */
suspend fun s1_2.loadFile(file: File, mode: Int): Unit = setValue(
    withContext(Dispatchers.IO) { FilePreviewLoader(file, mode) }
)
