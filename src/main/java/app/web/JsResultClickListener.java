/*
 * Dialog click listener that settles a WebView JavaScript dialog's JsResult: action 0 calls
 * cancel(), and any other value calls confirm(), whichever button index arrives in which.
 */
package app.web;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsResultClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final JsResult result;

    public JsResultClickListener(JsResult jsResult, int action) {
        this.action = action;
        this.result = jsResult;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                this.result.cancel();
                break;
            default:
                this.result.confirm();
                break;
        }
    }
}
