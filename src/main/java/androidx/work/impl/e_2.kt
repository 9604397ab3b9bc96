package androidx.work.impl

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.net.Uri
import android.support.v4.media.session.r_2
import android.text.TextUtils
import android.util.Log
import androidx.work.Configuration
import androidx.work.impl.model.WorkGenerationalId
import app.bridge2.TaggedHolder
import camera.CaptureCallbackWrapper
import capture.CaptureProcessor
import capture.CaptureToken
import com.pelnorex.leaguesheet.MainActivity
import jobs.IndexedTask
import tasks.ScheduledCommand
import app.web.SpeechMessageBridge
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executor
import org.json.JSONObject

/**
 * Runnable that runs one of several unrelated jobs, chosen by taskId. Each branch casts target and
 * the three args to fixed types, so a mismatched pairing fails with ClassCastException only when
 * run() executes.
 */
class e_2(
    @JvmField val taskId: Int,
    @JvmField val target: Any?,
    @JvmField val firstArg: Any?,
    @JvmField val secondArg: Any?,
    @JvmField val thirdArg: Any?
) : Runnable {


    override fun run() {
	        val taskId = taskId
	        val target = target
	        val firstArg = firstArg
	        val secondArg = secondArg
	        val thirdArg = thirdArg
	        // Ids 0 to 5 have their own branch; the track fetch that other ids ran was moved to
	        // audio.player.IoUtils.getNextFeedPage.
	        when (taskId) {
	            0 -> {
	                val schedulers = target as List<Scheduler>
	                val workSpecId = firstArg as WorkGenerationalId
	                val config = secondArg as Configuration
	                val workDatabase = thirdArg as WorkDatabase
	                Schedulers.b(schedulers, workSpecId, config, workDatabase)
	            }
	            1 -> {
	                val holder = target as CaptureCallbackWrapper
	                val session = firstArg as CameraCaptureSession
	                val request = secondArg as CaptureRequest
	                val result = thirdArg as TotalCaptureResult
	                holder.callback.onCaptureCompleted(session, request, result)
	            }
	            2 -> {
	                val holder = target as CaptureCallbackWrapper
	                val session = firstArg as CameraCaptureSession
	                val request = secondArg as CaptureRequest
	                val failure = thirdArg as CaptureFailure
	                holder.callback.onCaptureFailed(session, request, failure)
	            }
	            3 -> {
	                val processor = target as CaptureProcessor
	                val token = firstArg as CaptureToken
	                val allowRunningExecution = secondArg as java.util.concurrent.Executor
	                val callback = thirdArg as r_2
	                processor.register(token, allowRunningExecution, callback)
	            }
	            4 -> {
	                val bridge = target as SpeechMessageBridge
	                val action = firstArg as String
	                val lang = secondArg as JSONObject?
	                val callId = thirdArg as String
	                val recognition = bridge.service
	                when (action) {
	                    "start" -> {
	                        val config = lang ?: JSONObject()
	                        // A missing config object means every option uses its default.
	                        // maxAlternatives is clamped to at least 1, so 0 or -3 becomes 1.
	                        recognition.start(
	                            callId,
	                            false,
	                            config.optString("lang", ""),
	                            config.optBoolean("continuous", false),
	                            config.optBoolean("interimResults", false),
	                            Math.max(1, config.optInt("maxAlternatives", 1))
	                        )
	                    }
	                    "stop" -> {
	                        recognition.stop(callId)
	                    }
	                    "abort" -> {
	                        recognition.abort(callId)
	                    }
	                    else -> {
	                        // Unknown actions report an error through the service and never throw.
	                        recognition.emitError(
	                            callId,
	                            "audio-capture",
	                            "unknown_action",
	                            false
	                        )
	                    }
	                }
	            }
	            5 -> {
	                val callback = target as TaggedHolder
	                val passUrl = firstArg as String
	                val cookie = secondArg as String?
	                val ua = thirdArg as String?
	                val activity = callback.first as MainActivity
	
	                var conn: HttpURLConnection? = null
	                try {
	                    val url = URL(passUrl)
	                    conn = (url.openConnection() as HttpURLConnection).apply {
	                        connectTimeout = 30_000
	                        readTimeout = 30_000
	                        instanceFollowRedirects = true
	                        // Cookie and User-Agent are sent only when non-empty.
	                        if (!TextUtils.isEmpty(cookie)) setRequestProperty("Cookie", cookie)
	                        if (!TextUtils.isEmpty(ua)) setRequestProperty("User-Agent", ua)
	                    }
	
	                    conn.connect()
	                    val code = conn.responseCode
	                    // Any non-2xx status throws before the cache file is created, so it takes
	                    // the failure path.
	                    if (code !in 200..299) throw IOException("Unexpected HTTP status $code")
	
	                    val dir = File(activity.cacheDir, "wallet").apply { if (!exists()) mkdirs() }
	                    // The name embeds the current time in milliseconds, and any file already
	                    // at that path is removed first.
	                    val file = File(dir, "pass_${System.currentTimeMillis()}.pkpass").apply {
	                        if (exists()) delete()
	                    }
	
	                    // Save to cache file
	                    conn.inputStream.use { input ->
	                        FileOutputStream(file).use { output ->
	                            val buf = ByteArray(8 * 1024)
	                            var n: Int
	                            // Copies in 8 KiB chunks until read returns -1.
	                            while (input.read(buf).also { n = it } != -1) {
	                                output.write(buf, 0, n)
	                            }
	                            output.flush()
	                        }
	                    }
	
	                    // The result is handed to the UI thread. Only the cached file is passed
	                    // along, not the connection.
	                    activity.runOnUiThread(ScheduledCommand(14, callback, file))
	
	                } catch (e: Exception) {
	                    Log.e("WalletBridge", "wallet: download failed for $passUrl", e)
	                    // Every exception here, including a bad URL or I/O error, ends in the
	                    // failure task on the UI thread.
	                    activity.runOnUiThread(IndexedTask(28, callback))
	                } finally {
	                    // Runs on both success and failure paths.
	                    conn?.disconnect()
	                }
	            }
	        }
	    }

}
