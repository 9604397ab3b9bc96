/*
 * Runs one CdnIndexStore request handler with the store, request URI, WebView and context captured
 * at construction. Mode 0 removes the requested entries; every other value looks them up and
 * injects them. The handlers publish their own results to the page and catch their exceptions, so
 * run has nothing to return.
 */
package app.webbridge;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

public final class CdnTask implements Runnable {

    public final CdnIndexStore store;
    public final Uri uri;
    public final WebView webView;
    public final Context context;
    public final int mode;

    public CdnTask(CdnIndexStore store, Uri uri, WebView webView, Context context, int mode) {
        this.mode = mode;
        this.store = store;
        this.uri = uri;
        this.webView = webView;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (mode) {
            default: {
                CdnIndexStore.injectCdnItems(store, uri, webView, context);
                break;
            }

            case 0: {
                CdnIndexStore.removeDeletedItems(store, uri, webView, context);
                break;
            }
        }
    }
}
