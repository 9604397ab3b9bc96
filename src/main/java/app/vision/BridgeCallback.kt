/*
 * Handles the document scanner's activity result for the one pending request stored in
 * VisionBridge. It reports a dismissal or an error under that request's id, or starts page
 * processing at index 0 with empty accumulators.
 */
package app.vision

import android.app.Activity
import android.view.WindowInsets
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult
import org.json.JSONArray

class BridgeCallback(
    @JvmField val mode: Int,
) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        val picker = VisionBridge.pendingPicker ?: return
        val id = picker.id
        // The pending request is cleared before any branch runs, so a repeated result finds
        // nothing pending and returns early.
        VisionBridge.pendingPicker = null

        if (result.resultCode != Activity.RESULT_OK) {
            VisionBridge.sendStatus(id, "dismissed")
            return
        }

        val scan = result.data?.getParcelableExtra<GmsDocumentScanningResult>("extra_scanning_result")
        if (scan == null) {
            VisionBridge.sendError(id, "scanner_failed", "no scan in result")
            return
        }

        val pages = scan.pages.orEmpty()
        // A successful result that has zero pages gets the same "dismissed" reply as a cancelled
        // scan.
        if (pages.isEmpty()) {
            VisionBridge.sendStatus(id, "dismissed")
            return
        }

        val activity = VisionBridge.activityRef.get()
        if (activity == null) {
            VisionBridge.sendError(id, "scanner_failed", "no host activity")
            return
        }

        // The host activity is held weakly, so it is checked for null above before page processing
        // starts.
        VisionBridge.processScannedPage(
            i = 0,
            activity = activity,
            id = picker.id,
            allPages = ArrayList(),
            languages = picker.languages,
            pages = pages,
            allLines = JSONArray(),
        )
    }

    companion object {
        @JvmStatic
        fun consumedInsets(): WindowInsets = WindowInsets.CONSUMED
    }
}
