package app.web

import androidx.compose.runtime.ProduceStateScope
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * FilePreviewLoader runs on the IO dispatcher, and the value is set back on the caller's
 * context.
 */
@Suppress("UNCHECKED_CAST")
suspend fun ProduceStateScope<Any?>.loadFile(file: File, mode: Int): Unit {
    value = withContext(Dispatchers.IO, FilePreviewLoader(file, null, mode) as suspend CoroutineScope.() -> Any?)
}
