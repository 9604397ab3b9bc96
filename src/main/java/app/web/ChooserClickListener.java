/*
 * Handles a tap in the file chooser's option dialog by mapping the tapped index back to its label
 * in items and comparing that label with four localized strings. The result picks one of four
 * actions: document scanning, photo capture, video capture or a gallery pick. The scan path builds
 * scanner options and hands both task outcomes to the activity's DocumentScanLauncher. The other
 * three paths call MainActivity methods, and only the gallery chooser receives mimeTypes.
 */
package app.web;

import android.content.DialogInterface;
import android.content.IntentSender;

import app.callbacks.DocumentScanLauncher;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning;

import com.pelnorex.leaguesheet.MainActivity;
import com.pelnorex.leaguesheet.R;

import java.util.ArrayList;

/** Click listener for the file chooser's options: scan a document, take a photo, capture a video or pick from the gallery. */
public final class ChooserClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    /**
     * Labels in the order the dialog shows them, so the dialog's index picks the tapped label;
     * each entry is cast to String in onClick.
     */
    public final ArrayList items;
    public final String[] mimeTypes;

    public ChooserClickListener(MainActivity activity, ArrayList items, String[] mimeTypes) {
        this.activity = activity;
        this.items = items;
        this.mimeTypes = mimeTypes;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Matching by text rather than position lets the list hold any subset of the options in
        // any order; a label that matches none of the four does nothing.
        String title = (String) this.items.get(which);
        MainActivity activity = this.activity;
        if (title.equals(activity.getString(R.string.scan_document))) {
            DocumentScanLauncher scanner = activity.documentScanLauncher;
            // Allows up to five pages and import from the gallery, with PDF as the only result
            // format.
            GmsDocumentScannerOptions builtOptions = new GmsDocumentScannerOptions.Builder()
                    .setGalleryImportAllowed(true)
                    .setPageLimit(5)
                    .setResultFormats(GmsDocumentScannerOptions.RESULT_FORMAT_PDF)
                    .build();
            // Start the document scanner and attach its success and failure handlers.
            Task<IntentSender> scanIntent = GmsDocumentScanning.getClient(builtOptions).getStartScanIntent(scanner.activity);
            // The same launcher object receives both outcomes, so it must implement both listener
            // interfaces; only the success handler is pinned to the main thread.
            scanIntent.addOnSuccessListener(TaskExecutors.MAIN_THREAD, scanner);
            scanIntent.addOnFailureListener(scanner);
        } else if (title.equals(activity.getString(R.string.take_photo))) {
            activity.launchImageCapture();
        } else if (title.equals(activity.getString(R.string.capture_video))) {
            activity.launchVideoCapture();
        } else if (title.equals(activity.getString(R.string.choose_from_gallery))) {
            activity.openGalleryChooser(this.mimeTypes);
        }
    }
}
