/*
 * Answers a pending file-chooser callback with null when the chooser dialog is cancelled, so the
 * page's file input gets an empty result.
 */
package app.web;

import android.content.DialogInterface;
import android.webkit.ValueCallback;

import com.pelnorex.leaguesheet.MainActivity;

/** Resolves the pending file chooser callback with null when the chooser dialog is cancelled. */
public final class FileChooserCancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;

    public FileChooserCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        MainActivity activity = this.activity;
        ValueCallback filePathCallback = activity.filePathCallback;
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            // Cleared so that a later chooser request does not find it pending and answer it a
            // second time.
            activity.filePathCallback = null;
        }
    }
}
