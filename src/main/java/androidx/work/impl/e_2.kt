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
import androidx.work.impl.utils.c_2
import audio.player.AudioTrack2
import audio.player.IoUtils
import app.bridge2.TaggedHolder
import camera.CaptureCallbackWrapper
import capture.CaptureProcessor
import capture.CaptureToken
import com.pelnorex.leaguesheet.MainActivity
import http.HttpClient
import http.HttpClientBuilder
import httputil.Durations
import jobs.IndexedTask
import app.renronex.ReconnectingSocket
import app.renronex.SessionTask
import app.renronex.SocketTask
import app.renronex.WebRenroNex
import tasks.ScheduledCommand
import tracks.TracksCallback
import app.web.UiTask
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import org.json.JSONException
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
	        // Ids 0 to 7 have their own branch; every other id falls to the track fetch at the
	        // end.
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
	            6 -> {
	                val bridge = target as WebRenroNex
	                val cmd = firstArg as String?
	                val callId = secondArg as String
	                val args = thirdArg as Map<String, String>
	                // A null command gets the same error prefix with an empty name.
	                if (cmd == null) {
	                    bridge.sendError(callId, "unknown_command: ")
	                } else when (cmd) {
	                    "connect" -> {
	                        val id = args["id"]
	                        val url = args["url"]
	                        // Both id and url must be non-empty before a session is created or
	                        // touched.
	                        if (id == null || id.isEmpty() || url == null || url.isEmpty()) {
	                            bridge.sendError(callId, "missing id/url")
	                        } else {
	                            // Sessions are reused per id, so a repeated connect with the same
	                            // id updates the existing socket.
	                            var bs = bridge.sessions.get(id) as ReconnectingSocket?
	                            if (bs == null) {
	                                // All sessions share one lazily created HttpClient, built on
	                                // the first connect.
	                                val dir = if (bridge.appContext != null) bridge.appContext.getFilesDir() else File(".")
	                                if (bridge.listener == null) {
	                                    val b = HttpClientBuilder()
	                                    b.pingIntervalMillis = Durations.checkDuration(25L, "interval"); b.connectTimeoutMillis = Durations.checkDuration(15L, "timeout"); b.readTimeoutMillis = Durations.checkDuration(0L, "timeout")
	                                    bridge.listener = HttpClient(b)
	                                }
	                                bs = ReconnectingSocket(bridge, id, dir, bridge.listener)
	                                bridge.sessions.put(id, bs)
	                            }
	                            val headersJson = args["headers"]
	                            val headers = LinkedHashMap<String, String>()
	                            if (headersJson != null && !headersJson.isEmpty()) {
	                                try {
	                                    val hh = JSONObject(headersJson)
	                                    val it = hh.keys()
	                                    // Malformed headers JSON is ignored and the connect goes
	                                    // ahead with no headers.
	                                    while (it.hasNext()) { val k = it.next(); headers.put(k, hh.optString(k, "")) }
	                                } catch (ignore: JSONException) { }
	                            }
	                            val protocolsStr = args["protocols"]
	                            val protocols = ArrayList<String>()
	                            if (protocolsStr != null && !protocolsStr.isEmpty()) {
	                                // Splits on commas, trims, and drops empty pieces. For
	                                // example, " a, ,b" gives [a, b].
	                                for (s in protocolsStr.split(",")) { val t = s.trim(); if (!t.isEmpty()) protocols.add(t) }
	                            }
	                            // Task 7 is queued before SessionTask(bs, 6) on the same
	                            // scheduler, so the new url, headers and protocols are submitted
	                            // first. Keep this order.
	                            bs!!.scheduler.execute(e_2(7, bs, url, headers, protocols))
	                            bs.scheduler.execute(SessionTask(bs, 6))
	                            // OK is sent as soon as the tasks are queued, before any
	                            // connection attempt has finished.
	                            bridge.sendResponse(callId, WebRenroNex.buildOk(id))
	                        }
	                    }
	                    "disconnect" -> {
	                        val id = args["id"]
	                        val bs = if (id != null) bridge.sessions.get(id) as ReconnectingSocket? else null
	                        if (bs == null) bridge.sendError(callId, "no_connection_for_id")
	                        else {
	                            bs.scheduler.execute(SessionTask(bs, 3))
	                            bridge.sendResponse(callId, WebRenroNex.buildOk(id))
	                        }
	                    }
	                    "subscribe" -> {
	                        val id = args["id"]
	                        val bs = if (id != null) bridge.sessions.get(id) as ReconnectingSocket? else null
	                        if (bs == null) bridge.sendError(callId, "no_connection_for_id")
	                        else {
	                            val frame = args["frame"]
	                            bs.scheduler.execute(SocketTask(bs, frame, 0))
	                            bridge.sendResponse(callId, WebRenroNex.buildOk(id))
	                        }
	                    }
	                    "send" -> {
	                        val id = args["id"]
	                        val bs = if (id != null) bridge.sessions.get(id) as ReconnectingSocket? else null
	                        if (bs == null) bridge.sendError(callId, "no_connection_for_id")
	                        else {
	                            val payload = args["payload"]
	                            // A missing payload sends nothing but still answers OK.
	                            if (payload != null) bs.scheduler.execute(SocketTask(bs, payload, 5))
	                            bridge.sendResponse(callId, WebRenroNex.buildOk(id))
	                        }
	                    }
	                    "status" -> {
	                        val id = args["id"]
	                        val bs = if (id != null) bridge.sessions.get(id) as ReconnectingSocket? else null
	                        if (bs == null) bridge.sendError(callId, "no_connection_for_id")
	                        else {
	                            var obj: JSONObject?
	                            try {
	                                // Waits at most 10 seconds for the scheduler's snapshot. A
	                                // timeout or any failure falls back to describeState(0, 0).
	                                obj = bs.scheduler.submit(c_2(2, bs)).get(10, TimeUnit.SECONDS) as JSONObject?
	                            } catch (ignore: Exception) {
	                                // Fall back to a locally built state snapshot
	                                obj = bs.describeState(0, 0)
	                            }
	                            try { obj!!.put("ok", true) } catch (ignore: JSONException) { }
	                            bridge.sendResponse(callId, obj)
	                        }
	                    }
	                    else -> bridge.sendError(callId, "unknown_command: $cmd")
	                }
	                Unit
	            }
	            7 -> {
	                val bs = target as ReconnectingSocket
	                val url = firstArg as String
	                val headers = secondArg as LinkedHashMap<String, String>
	                val protocols = thirdArg as ArrayList<String>
	                // Only assigns the connection settings. This runs on the session's scheduler
	                // thread.
	                bs.url = url
	                bs.headers = headers
	                bs.protocols = protocols
	            }
	            else -> {
	                val ioUtils = target as IoUtils
	                val url = firstArg as String
	                val after = secondArg as String?
	                val callback = thirdArg as TracksCallback
	                var error: String? = null
	                var tracks = ArrayList<AudioTrack2>()
	                var conn: HttpURLConnection? = null
	                try {
	                    // The after cursor is appended as a query parameter only when non-empty.
	                    val finalUrl = if (after != null && !after.isEmpty()) Uri.parse(url).buildUpon().appendQueryParameter("after", after).build().toString() else url
	                    conn = URL(finalUrl).openConnection() as HttpURLConnection
	                    conn.connectTimeout = 15_000
	                    conn.readTimeout = 15_000
	                    conn.setRequestProperty("Accept", "application/json")
	                    val code = conn.responseCode
	                    // A status of 400 or above becomes http_<code>, for example http_404, and
	                    // the error stream is drained. Codes below 400 are read as the body.
	                    if (code >= 400) {
	                        error = "http_$code"
	                        IoUtils.drainAndClose(conn.errorStream)
	                    } else {
	                        val body = IoUtils.readTextCapped(conn.inputStream)
	                        try {
	                            val scTracks = JSONObject(body).optJSONArray("tracks")
	                            if (scTracks != null) {
	                                for (i in 0 until scTracks.length()) {
	                                    val el = scTracks.opt(i)
	                                    // One non-object entry discards every track parsed so far
	                                    // and reports malformed_response. Entries for which
	                                    // fromJson returns null are skipped without an error.
	                                    if (el !is JSONObject) { tracks = ArrayList<AudioTrack2>(); error = "malformed_response: "+IoUtils.truncateForLog(body); break }
	                                    AudioTrack2.fromJson(el)?.let { tracks.add(it) }
	                                }
	                            } else { tracks = ArrayList<AudioTrack2>(); error = "malformed_response: "+IoUtils.truncateForLog(body) }
	                        } catch (ignore: Exception) { tracks = ArrayList<AudioTrack2>(); error = "malformed_response: "+IoUtils.truncateForLog(body) }
	                    }
	                } catch (ignore: Exception) { tracks = ArrayList<AudioTrack2>(); error = "network_error" } finally { conn?.disconnect() }
	                // The callback is posted exactly once per run on the main handler. On any
	                // error it gets an empty list along with the error string.
	                ioUtils.mainHandler.post(UiTask(error, callback, tracks))
	            }
	        }
	    }

}
