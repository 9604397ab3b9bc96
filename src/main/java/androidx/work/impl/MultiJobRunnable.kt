/*
 * Wraps capture-callback delivery, capture-processor registration and a call into Schedulers as
 * deferred work that an executor can run later. The constructor only stores the values, and run
 * reads them once, in the branch for taskId.
 */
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
class MultiJobRunnable(
    @JvmField val taskId: Int,
    @JvmField val target: Any?,
    @JvmField val firstArg: Any?,
    @JvmField val secondArg: Any?,
    @JvmField val thirdArg: Any?
) : Runnable {


    /**
     * An id outside 0 to 3 matches no branch, so run returns without doing anything.
     */
    override fun run() {
	        // Ids 0 to 3 have their own branch; the track fetch that other ids ran was moved to
	        // audio.player.IoUtils.getNextFeedPage.
	        when (taskId) {
	            // The list cast is unchecked, so only the list itself is verified here, not that
	            // its elements are Schedulers.
	            0 -> {
	                val schedulers = target as List<Scheduler>
	                val workSpecId = firstArg as WorkGenerationalId
	                val config = secondArg as Configuration
	                val workDatabase = thirdArg as WorkDatabase
	                Schedulers.b(schedulers, workSpecId, config, workDatabase)
	            }
	            // Ids 1 and 2 forward the same session and request to the wrapper's callback and
	            // differ only in whether the third argument is a completed result or a failure.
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
	            // The executor and callback come from the construction arguments and are passed to
	            // register unchanged, together with the token.
	            3 -> {
	                val processor = target as CaptureProcessor
	                val token = firstArg as CaptureToken
	                val executor = secondArg as Executor
	                val callback = thirdArg as r_2
	                processor.register(token, executor, callback)
	            }
	        }
	    }

}
