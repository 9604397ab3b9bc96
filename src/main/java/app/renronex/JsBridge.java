/*
 * Exposes post() to page JavaScript: each non-null message goes to the shared WebRenroNex worker,
 * and a null one is dropped.
 */
package app.renronex;

import android.webkit.JavascriptInterface;

import app.tasks.ScheduledCommand;

public final class JsBridge {
    @JavascriptInterface
    public void post(final String message) {
        WebRenroNex manager = WebRenroNex.instance;
        if (message == null) {
            return;
        }
        manager.worker.execute(new ScheduledCommand(20, manager, message));
    }
}
