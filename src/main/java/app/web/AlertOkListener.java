package app.web;

import android.content.DialogInterface;

/** OK on a JS alert: the alert was already confirmed to the page, so the button only closes the dialog. */
public final class AlertOkListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
