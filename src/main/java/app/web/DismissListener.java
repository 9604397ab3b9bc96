/*
 * Dismiss listener that does nothing when its dialog is dismissed.
 */
package app.web;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
    }
}
