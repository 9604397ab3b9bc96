// Stand-in for ML Kit's document scanner client: the scanner is a host program, so its start intent goes to whoever plays it (a test or run).
package com.google.mlkit.vision.documentscanner;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The start intent (action {@link #ACTION_SCAN}) carries the options as extras; the one who plays
 * the scanner answers it with an activity result made by {@link GmsDocumentScanningResult#toIntent}.
 */
public final class GmsDocumentScanner {
    public static final String ACTION_SCAN = "com.google.mlkit.vision.documentscanner.SCAN";

    private final GmsDocumentScannerOptions options;

    GmsDocumentScanner(GmsDocumentScannerOptions options) {
        this.options = options;
    }

    public Task<IntentSender> getStartScanIntent(Activity activity) {
        Intent scan = new Intent(ACTION_SCAN)
                .putExtra("gallery_import_allowed", options.galleryImportAllowed)
                .putExtra("page_limit", options.pageLimit)
                .putExtra("result_formats", options.resultFormats);
        return Tasks.forResult(PendingIntent.getActivity(activity, 0, scan,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
    }
}
