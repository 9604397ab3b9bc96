package app.web;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

import androidx.annotation.NonNull;

/**
 * HttpAuthDismissListener
 * Cancels the HTTP auth challenge when the auth dialog is dismissed.
 */
public final class HttpAuthDismissListener implements DialogInterface.OnDismissListener {
    public final HttpAuthHandler authHandler;

    /**
     * @param authHandler WebKit HttpAuthHandler for the pending challenge.
     */
    public HttpAuthDismissListener(@NonNull HttpAuthHandler authHandler) {
        this.authHandler = authHandler;
    }

    /** Cancels the WebKit auth challenge. */
    @Override public void onDismiss(DialogInterface dialog) {
        // Every dismissal answers the challenge with cancel(), so the WebView's pending request
        // gets a response even when no credentials were entered.
        authHandler.cancel();
    }
}
