package app.vision

import android.app.Activity
import android.view.WindowInsets
import app.renronex.JsonWritable
import app.renronex.ReconnectingSocket
import app.renronex.SessionTask
import b9.a_2
import e8.n_2
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult
import i7.u0
import app.tasks.i_2
import lg.j_2
import mg.l0_2
import mg.s_2
import org.json.JSONArray
import org.json.JSONObject
import s8.g_2
import x7.y0_2
import x7.y_2

/**
 * The mode chosen at construction decides what every interface method does, so each role needs its
 * own instance.
 */
class BridgeCallback(
    @JvmField val mode: Int,
) : ActivityResultCallback<ActivityResult>,
    j_2,
    i_2,
    g_2,
    JsonWritable {

    // Close payload for a clean client-initiated shutdown
    override fun str(json: JSONObject) {
        json.put("code", 1001)
        json.put("reason", "client_shutdown")
        json.put("clean", true)
    }

    override fun accept(t: Any?) {
        (t as y0_2).b.a()
    }

    /**
     * Mode 6 gives s_2.s a fresh mode-8 instance, so the values it handles are mapped to u0.c;
     * unlisted modes cast to a_2.
     */
    override fun apply_2(t: Any?): Any? =
        when (mode) {
            5 -> {
                val item = t as n_2
                item::class.java.simpleName
            }
            6 -> l0_2.m(s_2.s((t as y_2).o().b, BridgeCallback(8)))
            8 -> (t as u0).c
            else -> (t as a_2).b
        }

    // Accepts the frame ids "COMM" and "MLLT" (the last character may be missing when version is 2)
    override fun b(version: Int, first: Int, second: Int, third: Int, fourth: Int): Boolean =
        first == 67 && second == 79 && third == 77 && (fourth == 77 || version == 2) ||
        first == 77 && second == 76 && third == 76 && (fourth == 84 || version == 2)

    /**
     * Modes 10 and 12 behave identically: both submit task 2 ahead of task 5.
     */
    fun scheduleTasks(socket: ReconnectingSocket) {
        when (mode) {
            10 -> {
                socket.scheduler.execute(SessionTask(socket, 2))
                socket.scheduler.execute(SessionTask(socket, 5))
            }
            11 -> socket.scheduler.execute(SessionTask(socket, 5))
            12 -> {
                socket.scheduler.execute(SessionTask(socket, 2))
                socket.scheduler.execute(SessionTask(socket, 5))
            }
            else -> socket.scheduler.execute(SessionTask(socket, 4))
        }
    }

    override fun onActivityResult(res: ActivityResult) {
        // The picker is cleared before any outcome is checked, so each request gets exactly one
        // reply and a repeated result returns early.
        val picker = VisionBridge.pendingPicker ?: return
        val id = picker.id
        VisionBridge.pendingPicker = null

        if (res.resultCode != Activity.RESULT_OK) {
            VisionBridge.sendStatus(id, "dismissed")
            return
        }

        val scan = res.data?.getParcelableExtra<GmsDocumentScanningResult>("extra_scanning_result")
        if (scan == null) {
            VisionBridge.sendError(id, "scanner_failed", "no scan in result")
            return
        }

        val urls = scan.pages.orEmpty()
        // An empty page list is reported like a cancel, not as an error.
        if (urls.isEmpty()) {
            VisionBridge.sendStatus(id, "dismissed")
            return
        }

        val activity = VisionBridge.activityRef.get()
        if (activity == null) {
            VisionBridge.sendError(id, "scanner_failed", "no host activity")
            return
        }

        // Pages are processed from index 0 with empty accumulators for paths and recognized text.
        VisionBridge.processScannedPage(
            i = 0,
            activity = activity,
            id = picker.id,
            allPages = ArrayList(),
            languages = picker.languages,
            pages = urls,
            allLines = JSONArray(),
        )
    }

    companion object {
        @JvmStatic
        fun consumedInsets(): WindowInsets = WindowInsets.CONSUMED
    }
}
