package app.vision

import android.app.Activity
import android.view.WindowInsets
import b9.a_2
import e8.n_2
import h.b_2
import i7.u0
import app.tasks.i_2
import lg.j_2
import mg.l0_2
import mg.s_2
import org.json.JSONArray
import s8.g_2
import x7.y0_2
import x7.y_2

/**
 * The mode chosen at construction decides what every interface method does, so each role needs its
 * own instance.
 */
class BridgeCallback(
    @JvmField val mode: Int,
) : b_2,
    j_2,
    i_2,
    g_2 {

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

    override fun h(res: Any?) {
        res as h.a_2
        // The picker is cleared before any outcome is checked, so each request gets exactly one
        // reply and a repeated result returns early.
        val picker = pendingPicker ?: return
        val id = picker.id
        pendingPicker = null

        if (res.X != Activity.RESULT_OK) {
            sendStatus(id, "dismissed")
            return
        }

        val scan = res.Y?.getParcelableExtra<gh.c_2>("extra_scanning_result")
        if (scan == null) {
            sendError(id, "scanner_failed", "no scan in result")
            return
        }

        val urls = scan.X.orEmpty()
        // An empty page list is reported like a cancel, not as an error.
        if (urls.isEmpty()) {
            sendStatus(id, "dismissed")
            return
        }

        val activity = activityRef.get()
        if (activity == null) {
            sendError(id, "scanner_failed", "no host activity")
            return
        }

        // Pages are processed from index 0 with empty accumulators for paths and recognized text.
        processScannedPage(
            index = 0,
            activity = activity,
            id = picker.id,
            localPaths = ArrayList(),
            languages = picker.languages,
            scannedUrls = urls,
            recognizedTexts = JSONArray(),
        )
    }

    companion object {
        @JvmStatic
        fun consumedInsets(): WindowInsets = WindowInsets.CONSUMED
    }
}
