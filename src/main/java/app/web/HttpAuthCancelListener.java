/*
 * Answers the Cancel button of an HTTP authentication dialog: the WebView's pending challenge is
 * cancelled, then the dialog is dismissed.
 */
package app.web;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

/** Cancel on the HTTP auth dialog: cancels the challenge and closes the dialog. */
public final class HttpAuthCancelListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final HttpAuthHandler handler;

    public HttpAuthCancelListener(int kind, HttpAuthHandler handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The handler is answered before the dialog goes away, and the button index is not
        // consulted.
        handler.cancel();
        dialog.dismiss();
    }
}
