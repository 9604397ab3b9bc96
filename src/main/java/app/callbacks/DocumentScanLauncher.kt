/*
 * Serves as three callbacks around the ML Kit document scanner. onSuccess gets the scanner's
 * IntentSender and launches it through the result launcher registered at construction, and
 * onFailure reports when no sender could be obtained. onActivityResult takes the returned PDF and
 * passes its Uri to the file chooser callback held by the holder's activity. MediaCaptureService
 * is told just before the launch and stopped when a result arrives. The object must be constructed
 * while the activity can still register for results, because registerForActivityResult runs in a
 * field initializer.
 */
package app.callbacks

import android.app.Activity
import android.content.IntentSender
import android.util.Log
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import app.web.ActivityHolder
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult
import com.pelnorex.leaguesheet.MainActivity
import com.pelnorex.leaguesheet.MediaCaptureService

/**
 * The file chooser's document scanner (MainActivity.documentScanLauncher): launches the scanner's IntentSender
 * and hands the scanned document to the pending file chooser callback.
 */
class DocumentScanLauncher(@JvmField val activity: MainActivity, @JvmField val holder: ActivityHolder) :
    ActivityResultCallback<ActivityResult>, OnSuccessListener<IntentSender>, OnFailureListener {

    /**
     * The launcher is registered with this object as its callback, so every scanner result arrives
     * in onActivityResult below.
     */
    @JvmField
    val launcher: ActivityResultLauncher<IntentSenderRequest> =
        activity.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult(), this)

    override fun onSuccess(sender: IntentSender) {
        // Must run before the launch so the scanner hook sees the activity first.
        MediaCaptureService.beforeScannerLaunch(activity)
        // The scanner's outcome is delivered later to onActivityResult.
        launcher.launch(IntentSenderRequest.Builder(sender).build())
    }

    override fun onFailure(e: Exception) {
        Log.e(">>>>>>>>>>>", "Error getting scanner intent", e)
        // If the exception has no message, the toast reads "Scanner error: null".
        Toast.makeText(holder.activity, "Scanner error: " + e.message, Toast.LENGTH_SHORT).show()
    }

    override fun onActivityResult(result: ActivityResult) {
        // Capture is stopped whatever the result code is.
        MediaCaptureService.stopCapture(activity)
        // On cancel or any other non-OK code nothing is delivered, and filePathCallback is left as
        // it was.
        if (result.resultCode == Activity.RESULT_OK) {
            // The scanner is asked for a PDF (ChooserClickListener), which is what the page gets.
            val document = GmsDocumentScanningResult.fromActivityResultIntent(result.data)?.pdf
            // A result without a PDF is ignored in the same way.
            if (document != null) {
                val host = holder.activity
                val filePathCallback = host.filePathCallback
                // The callback is cleared after one delivery, so each chooser request receives at
                // most one result. If no callback is pending, the document is dropped.
                if (filePathCallback != null) {
                    // The chooser receives a single-element array that holds only the PDF's Uri.
                    filePathCallback.onReceiveValue(arrayOf(document.uri))
                    host.filePathCallback = null
                }
            }
        }
    }
}
