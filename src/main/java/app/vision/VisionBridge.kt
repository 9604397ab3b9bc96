/*
 * Receives `ocr` commands from a web page, turns the image source into bytes or a picked or
 * scanned content Uri, runs ML Kit text recognition, and reports queued, dismissed, error or
 * success events back to the page as JSON. handleCommand is the entry point: it stores the WebView
 * and activity as weak references, sends a queued status, then either decodes bytes directly (data
 * URI, base64, file, or an HTTP fetch on OkHttp's threads) or launches a picker and parks the
 * request in pendingPicker. The host activity later passes the picked Uri to onPickerResult, or
 * the scanner pages to processScannedPage. Every path goes through runRecognition and
 * normalizeText before sendSuccess. All outgoing events pass through dispatchToWebView.
 */
package app.vision

import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.gms.tasks.TaskExecutors
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import com.google.mlkit.vision.text.devanagari.DevanagariTextRecognizerOptions
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

// On-device OCR bridge for the web view: the page sends an `ocr` command
// (`ocr?id=<id>&src=<...>[&lang=…]`); status and result come back via
// `window.onVisionEvent(<json>)`.
//
// Sources: URL (with the WebView's user agent, and its cookies when the URL is on the page's
// origin), data: URI, raw base64, file path inside the public Downloads folder, or a picker
// token (`@filepicker`, `@imagepicker`, `@documentscanner`).
object VisionBridge {

    // Launchers used by the picker tokens.
    lateinit var filePickerLauncher: ActivityResultLauncher<Array<String>>
    /**
     * Like the other launchers, the host must assign this before a picker token arrives;
     * handleCommand checks isInitialized and answers no_presenter instead of throwing.
     */
    lateinit var imagePickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>
    // Host activity, used to read picked content and to start the scanner.
    var activityRef: WeakReference<ComponentActivity?> = WeakReference(null)

    // Document scanner result launcher.
    lateinit var documentScannerLauncher: ActivityResultLauncher<IntentSenderRequest>

    // Deferred image-pick: the launcher result (a `Uri`) arrives on the Activity,
    // not the webview, so we stash `id` + languages here until
    // `onPickerResult` runs OCR and dispatches to the webview.
    var pendingPicker: PendingPicker? = null


    /**
     * Overwritten on every command. Later events, including those of earlier requests, go to the
     * WebView of the latest command, and they are dropped once it has been collected.
     */
    var webViewRef: WeakReference<WebView?> = WeakReference(null)

    /**
     * Created on the first HTTP source and then shared by all fetches.
     */
    val httpClient: OkHttpClient by lazy { OkHttpClient() }
    val executor: Executor by lazy { Executors.newCachedThreadPool() }

    // Recognized text plus one `{"text": …}` entry per line.
    fun toTextAndLines(result: Text): Pair<String, JSONArray> {
        // Line order follows block order, then line order within each block. A null line text
        // becomes an empty string in both outputs, so texts and line entries stay aligned one to
        // one.
        val lines = JSONArray()
        val texts = ArrayList<String>()
        for (block in result.textBlocks) {
            val blockLines = synchronized(block) { block.lines }
            for (line in blockLines) {
                lines.put(JSONObject().put("text", line.text ?: ""))
                texts.add(line.text ?: "")
            }
        }
        // Example: blocks [A: "Hi", "there"] and [B: "x"] give the text "Hi\nthere\nx" and three
        // line entries.
        return Pair(texts.joinToString("\n"), lines)
    }

    // `ocr?id=<id>&src=<url|datauri|base64|path|picker token>[&lang=en,fr]`.
    fun handleCommand(uri: Uri, webView: WebView, activity: ComponentActivity) {
        // Both references are replaced per command, so a still-pending request reports to
        // whichever WebView and activity issued the most recent command.
        webViewRef = WeakReference(webView)
        this.activityRef = WeakReference(activity)
        when (uri.host?.lowercase()) {
            "ocr" -> {
                // A blank or missing id is replaced by an uppercase random UUID; the page cannot
                // know it in advance, but every event still carries it.
                val id = uri.getQueryParameter("id")
                    ?.trim()?.ifEmpty { null } ?: UUID.randomUUID().toString().uppercase()
                // `lang=en, ,fr` yields [en, fr]. An absent or empty parameter gives an empty
                // list, which makes runRecognition try every script.
                val languages = (uri.getQueryParameter("lang") ?: "")
                    .split(",")
                    .map { it.trim() }
                    .filterTo(ArrayList()) { it.isNotEmpty() }
                val src = uri.getQueryParameter("src")?.trim()?.ifEmpty { null }
                // A missing src is reported before any queued status, so the page sees only the
                // error for that request.
                if (src == null) { sendError(id, "missing_src", "src is required"); return }

                // Sent before branching, so every request with a src reaches the page as queued
                // first, even when it fails synchronously right after.
                sendStatus(id, "queued")
                when {
                    src == "@filepicker" -> {
                        // pendingPicker is the single slot shared by all three picker tokens; a
                        // second request while one is open is refused, so the first request's id
                        // is not overwritten.
                        if (pendingPicker != null) {
                            sendError(id, "picker_busy", "a picker is already open")
                        } else if (!::filePickerLauncher.isInitialized) {
                            sendError(id, "no_presenter", "bridge not registered")
                        } else {
                            // Stored before launching so that onPickerResult finds it; cleared
                            // again if launch throws, so the slot does not stay busy.
                            pendingPicker = PendingPicker(languages = languages, id = id)
                            try {
                                filePickerLauncher.launch(arrayOf("image/*"))
                            } catch (t: Throwable) {
                                pendingPicker = null
                                sendError(id, "no_presenter", t.message ?: "launch failed")
                            }
                        }
                    }
                    src == "@imagepicker" -> {
                        // One picker at a time.
                        if (pendingPicker != null) {
                            sendError(id, "picker_busy", "a picker is already open")
                        } else if (!::imagePickerLauncher.isInitialized) {
                            sendError(id, "no_presenter", "bridge not registered")
                        } else {
                            pendingPicker = PendingPicker(languages = languages, id = id)
                            try {
                                imagePickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                            } catch (t: Throwable) {
                                pendingPicker = null
                                sendError(id, "no_presenter", t.message ?: "launch failed")
                            }
                        }
                    }
                    src == "@documentscanner" -> {
                        // System document scanner; the scanned pages are recognized
                        // once it returns. One picker at a time.
                        if (pendingPicker != null) {
                            sendError(id, "picker_busy", "a picker is already open")
                        } else if (!::documentScannerLauncher.isInitialized) {
                            sendError(id, "no_presenter", "bridge not registered")
                        } else {
                            // The scan intent is requested from the host activity, so that
                            // activity must still be alive.
                            val host = activityRef.get()
                            if (host == null) {
                                sendError(id, "no_presenter", "no host activity")
                            } else {
                                // Gallery import is off and only JPEG pages are requested;
                                // processScannedPage reads each page's imageUri.
                                val options = GmsDocumentScannerOptions.Builder()
                                    .setGalleryImportAllowed(false)
                                    .setResultFormats(GmsDocumentScannerOptions.RESULT_FORMAT_JPEG)
                                    .build()
                                // Set before the asynchronous intent request, so the slot is held
                                // while the scanner is being prepared; both the launch-failure
                                // path and the task-failure path release it.
                                pendingPicker = PendingPicker(languages = languages, id = id)
                                val task = GmsDocumentScanning.getClient(options).getStartScanIntent(host)
                                // The scanner UI is launched from a listener on the main thread
                                // once the intent sender is ready.
                                task.addOnSuccessListener(TaskExecutors.MAIN_THREAD) { intentSender ->
                                    try {
                                        documentScannerLauncher.launch(IntentSenderRequest.Builder(intentSender).build())
                                    } catch (t: Throwable) {
                                        pendingPicker = null
                                        sendError(id, "no_presenter", t.message ?: "launch failed")
                                    }
                                }
                                task.addOnFailureListener { t -> pendingPicker = null; sendError(id, "no_presenter", t.message ?: "scanner failed to start") }
                            }
                        }
                    }
                    // The scheme check is case-insensitive, so `DATA:` also matches.
                    src.lowercase().startsWith("data:") -> {
                        // data:[<mime>][;base64],<data>
                        val comma = src.indexOf(',')
                        // A data URI without a comma has no payload and is reported as
                        // invalid_data_uri.
                        val bytes: ByteArray? = if (comma < 0) {
                            null
                        } else {
                            val meta = src.substring(0, comma)
                            val payload = src.substring(comma + 1)
                            // Example: `data:image/png;base64,<payload>` takes the base64 branch
                            // after whitespace is stripped; `data:text/plain,a%20b` is
                            // percent-decoded to the bytes of "a b".
                            if (meta.endsWith(";base64", ignoreCase = true)) {
                                runCatching { payload.filterNot { it.isWhitespace() }.let { Base64.decode(it, Base64.DEFAULT) } }.getOrNull()
                            } else {
                                // Without `;base64`, the payload is percent-decoded and then
                                // encoded with Kotlin's default UTF-8 charset.
                                runCatching { Uri.decode(payload).toByteArray() }.getOrNull()
                            }
                        }
                        if (bytes == null) { sendError(id, "invalid_data_uri", "could not decode data URI"); return }
                        decodeAndRecognize(id, languages, bytes)
                    }
                    src.lowercase().startsWith("http://") || src.lowercase().startsWith("https://") -> {
                        val req = Request.Builder()
                        req.url(src)
                        // The page origin comes from the WebView's current URL; an empty URL
                        // parses to a Uri with a null scheme and a null host.
                        val page = Uri.parse(webView.url ?: "")
                        val source = Uri.parse(src)
                        runCatching { CookieManager.getInstance().getCookie(src) }.getOrNull()
                            ?.takeIf { it.isNotEmpty() && page.scheme == source.scheme && page.host == source.host && page.port == source.port }
                            ?.let { req.header("Cookie", it) }
                        // Reuses the WebView's user agent, so the server sees the same client
                        // string as for the page's own requests.
                        webViewRef.get()?.settings?.userAgentString
                            ?.takeIf { it.isNotEmpty() }?.let { req.header("User-Agent", it) }
                        // The request is enqueued asynchronously; both callbacks run on OkHttp's
                        // threads, and decodeAndRecognize is called from there.
                        httpClient.newCall(req.build()).enqueue(object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                sendError(id, "fetch_failed", e.message ?: "request failed")
                            }

                            override fun onResponse(call: Call, response: Response) {
                                // The body is read and the response closed in one step. A non-2xx
                                // status and an empty body both end as fetch_failed with the
                                // status code; for example, HTTP 200 with an empty body reports
                                // "HTTP 200".
                                val bytes = response.use { if (it.isSuccessful) it.body?.bytes() else null }
                                if (bytes != null && bytes.isNotEmpty()) {
                                    decodeAndRecognize(id, languages, bytes)
                                } else {
                                    sendError(id, "fetch_failed", "HTTP ${response.code}")
                                }
                            }
                        })
                    }
                    src.lowercase().startsWith("file://") || src.startsWith("/") -> {
                        val path = if (src.startsWith("file://")) Uri.parse(src).path ?: "" else src
                        if (path.isEmpty()) { sendError(id, "file_unreadable", "empty file path"); return }
                        // The trailing separator stops a sibling folder whose name merely begins
                        // with the Downloads folder name from matching the prefix.
                        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).canonicalPath + File.separator
                        // canonicalFile resolves `..` and symlinks before the prefix test, so a
                        // path such as `Download/../x.jpg` falls outside and yields null. That
                        // outcome is reported the same way as a read failure.
                        val bytes = runCatching { File(path).canonicalFile.takeIf { it.path.startsWith(downloads) }?.readBytes() }.getOrNull()
                        if (bytes == null) sendError(id, "file_unreadable", "could not read $path")
                        else decodeAndRecognize(id, languages, bytes)
                    }
                    else -> {
                        // Raw base64 (no data: prefix).
                        val bytes = runCatching { src.filterNot { it.isWhitespace() }.let { Base64.decode(it, Base64.DEFAULT) } }.getOrNull()
                        // Anything else is tried as base64; input that fails to decode, or decodes
                        // to nothing, is reported as invalid_src.
                        if (bytes == null || bytes.isEmpty()) sendError(id, "invalid_src", "src is not a url, picker token, data uri, or base64")
                        else decodeAndRecognize(id, languages, bytes)
                    }
                }
            }
            else -> sendError("", "unknown_command", "unknown vision command: ${uri.host ?: "<none>"}")
        }
    }

    // ========== Picker results ==========

    // Document scanner pages: recognizes page `i` and moves on to the next one;
    // after the last page the collected text (joined by line breaks) and all
    // lines are sent.
    fun processScannedPage(
        i: Int,
        activity: ComponentActivity,
        id: String,
        allPages: ArrayList<String>,
        languages: ArrayList<String>,
        pages: List<GmsDocumentScanningResult.Page>,
        allLines: JSONArray,
    ) {
        // The recursion ends one past the last page. An empty page list sends success with empty
        // text and no lines.
        if (i >= pages.size) {
            sendSuccess(id, normalizeText(allPages.joinToString("\n")), allLines)
            return
        }
        val img: InputImage? = try {
            InputImage.fromFilePath(activity, pages[i].imageUri)
        } catch (_: Throwable) {
            null
        }
        // An unreadable page aborts the whole scan with an error, and the pages already recognized
        // are not sent.
        if (img == null) {
            sendError(id, "ocr_failed", "could not read scanned page $i")
            return
        }
        // A page for which recognition returns null is skipped, not treated as an error. Each next
        // page starts only from this callback, so pages are processed one at a time and in order.
        runRecognition(img, languages) { result ->
            if (result != null) {
                allPages.add(result.first)
                for (j in 0 until result.second.length()) allLines.put(result.second.get(j))
            }
            processScannedPage(i + 1, activity, id, allPages, languages, pages, allLines)
        }
    }

    // Picker result. `uri == null` = dismissed.
    fun onPickerResult(uri: Uri?, errorCode: String) {
        // Without a pending request the result is ignored. The slot is cleared before any work, so
        // a new picker can start even if this one fails.
        val pending = pendingPicker ?: return
        pendingPicker = null
        // A dismissal is reported as a status, not as an error.
        if (uri == null) { sendStatus(pending.id, "dismissed"); return }
        // errorCode is supplied by the caller and used for every failure in this method.
        val activity = activityRef.get() ?: run { sendError(pending.id, errorCode, "no host activity"); return }
        val bytes = runCatching {
            activity.contentResolver.openInputStream(uri)?.use { stream ->
                val out = ByteArrayOutputStream(maxOf(8192, stream.available()))
                stream.copyTo(out)
                out.toByteArray()
            }
        }.getOrNull()
        if (bytes == null || bytes.isEmpty()) sendError(pending.id, errorCode, "could not load image")
        else decodeAndRecognize(pending.id, pending.languages, bytes)
    }

    // ========== Decode + recognize ==========

    fun decodeAndRecognize(id: String, languages: ArrayList<String>, bytes: ByteArray) {
        val bitmap = runCatching { BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }.getOrNull()
        // A null bitmap means the bytes are not an image format that BitmapFactory understands.
        if (bitmap == null) { sendError(id, "decode_failed", "could not decode image"); return }
        // EXIF orientation → rotation degrees (OCR is orientation-sensitive).
        val orientation = runCatching {
            // EXIF is read from the same bytes; if parsing fails, the image is treated as upright.
            ExifInterface(ByteArrayInputStream(bytes))
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)
        // Only pure rotations are mapped, and mirrored or transposed orientations fall to 0.
        // Example: ORIENTATION_ROTATE_90 gives 90, which is passed as the rotation to InputImage.
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
        // Wraps the bitmap with its rotation.
        val image = InputImage.fromBitmap(bitmap, degrees)
        runRecognition(image, languages) { result ->
            if (result == null) sendError(id, "ocr_failed", "text recognition failed")
            else sendSuccess(id, normalizeText(result.first), result.second)
        }
    }

    // Without a language hint every script recognizer (latin, zh, ja, ko, hi) runs
    // in parallel and the results are merged once all of them have finished.
    // Otherwise the first language tag picks one recognizer by prefix; Latin is
    // the fallback. `onDone` gets null when nothing was recognized.
    fun runRecognition(image: InputImage, languages: ArrayList<String>, onDone: (Pair<String, JSONArray>?) -> Unit) {
        // Each of the five recognizers is a separate client, and each is closed when its own task
        // completes.
        if (languages.isEmpty()) {
            val scripts = listOf(
                "latin" to TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS),
                "zh" to TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build()),
                "ja" to TextRecognition.getClient(JapaneseTextRecognizerOptions.Builder().build()),
                "ko" to TextRecognition.getClient(KoreanTextRecognizerOptions.Builder().build()),
                "hi" to TextRecognition.getClient(DevanagariTextRecognizerOptions.Builder().build()),
            )
            val results = ConcurrentHashMap<String, Pair<String, JSONArray>>()
            // Counts down once per completed task, whether it succeeded or failed, so the merge
            // runs exactly once.
            val remaining = AtomicInteger(scripts.size)
            for ((name, recognizer) in scripts) {
                val task = recognizer.process(image)
                // Only successes are stored, keyed by script name; a failing recognizer just
                // counts down.
                task.addOnSuccessListener(TaskExecutors.MAIN_THREAD) { text -> results[name] = toTextAndLines(text) }
                task.addOnCompleteListener {
                    recognizer.close()
                    // The last recognizer to finish merges what the others found.
                    if (remaining.decrementAndGet() == 0) {
                        if (results.isEmpty()) {
                            onDone(null)
                        } else {
                            val texts = ArrayList<String>()
                            val merged = JSONArray()
                            // ConcurrentHashMap gives no fixed iteration order, so the order of
                            // the script texts in the merged result can vary between runs.
                            for ((text, lines) in results.values) {
                                texts.add(text)
                                for (j in 0 until lines.length()) merged.put(lines.get(j))
                            }
                            onDone(Pair(texts.joinToString("\n"), merged))
                        }
                    }
                }
            }
        } else {
            // Only the first tag is used, and it is matched by prefix: `zh-Hant` picks Chinese,
            // `mr` picks Devanagari, and `fr` or an unknown tag picks Latin.
            val hint = languages.first().lowercase()
            val options: TextRecognizerOptionsInterface = when {
                hint.startsWith("zh") -> ChineseTextRecognizerOptions.Builder().build()
                hint.startsWith("ja") -> JapaneseTextRecognizerOptions.Builder().build()
                hint.startsWith("ko") -> KoreanTextRecognizerOptions.Builder().build()
                hint.startsWith("hi") || hint.startsWith("mr") || hint.startsWith("sa")
                    -> DevanagariTextRecognizerOptions.Builder().build()

                else -> TextRecognizerOptions.DEFAULT_OPTIONS
            }
            val recognizer = TextRecognition.getClient(options)
            val task = recognizer.process(image)
            val mainExecutor = TaskExecutors.MAIN_THREAD
            // Success and failure both call onDone on the main thread; the recognizer is closed on
            // completion either way.
            task.addOnSuccessListener(mainExecutor) { text -> onDone(toTextAndLines(text)) }
            task.addOnFailureListener(mainExecutor) { onDone(null) }
            task.addOnCompleteListener { recognizer.close() }
        }
    }

    // ========== Whitespace normalization ==========

    // Lines are trimmed; a single blank line is preserved (paragraph);
    // consecutive blank lines are collapsed to one; the result is trimmed.
    fun normalizeText(s: String): String {
        // Example: "  a \n\n\n b " trims to the lines [a, "", b] and returns "a\n\nb". A leading
        // blank line is kept at first, and the final trim removes leading and trailing blanks.
        val lines = ArrayList<String>()
        for (raw in s.lines()) {
            val line = raw.trim()
            if (line.isEmpty()) {
                if (lines.lastOrNull()?.isEmpty() == true) continue // collapse runs
                lines.add("")
            } else {
                lines.add(line)
            }
        }
        return lines.joinToString("\n").trim()
    }

    // ========== Event dispatch → window.onVisionEvent(<json>) ==========

    fun sendStatus(id: String, status: String) {
        // Status events carry only type, id and status; the page tells them apart from results by
        // the status value.
        dispatchToWebView(JSONObject().put("type", "ocr").put("id", id).put("status", status))
    }

    fun sendError(id: String, code: String, message: String) {
        // Every error is also logged with its id and code, so failures are visible even when no
        // WebView is attached.
        android.util.Log.w("VisionBridge", "ocr id=$id error $code: $message")
        dispatchToWebView(
            JSONObject().put("type", "ocr").put("id", id).put("status", "error")
                .put("error", JSONObject().put("code", code).put("message", message)),
        )
    }

    /**
     * The text is already normalized by the caller, while the line entries keep each line as the
     * recognizer produced it.
     */
    fun sendSuccess(id: String, text: String, lines: JSONArray) {
        dispatchToWebView(
            JSONObject().put("type", "ocr").put("id", id).put("status", "success")
                .put("text", text).put("lines", lines),
        )
    }

    fun dispatchToWebView(event: JSONObject) {
        // With no live WebView, the event is dropped without any error.
        val wv = webViewRef.get() ?: return
        // JSONObject's string form is a valid JavaScript object literal, so the page receives an
        // object. The typeof guard and the try/catch keep a missing or throwing handler from
        // surfacing errors.
        val js = "if(typeof window.onVisionEvent==='function'){try{window.onVisionEvent($event);}catch(e){}}"
        // Callers arrive from OkHttp and Tasks threads, so the call is posted to the WebView's
        // thread, where evaluateJavascript must run.
        wv.post { wv.evaluateJavascript(js, null) }
    }
}
