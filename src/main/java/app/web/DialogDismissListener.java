/*
 * Puts a WebView shown inside a dialog back into the activity: on dismiss, the dialog's container
 * is emptied, the WebView is added back under swipeRefresh, and the activity's webSettings field
 * is cleared.
 */
package app.web;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.pelnorex.leaguesheet.MainActivity;

/** On dismiss, moves the WebView from the dialog's container back into the activity's layout. */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final RelativeLayout container;
    public final WebView webView;

    public DialogDismissListener(MainActivity activity, RelativeLayout container, WebView webView) {
        this.activity = activity;
        this.container = container;
        this.webView = webView;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        MainActivity activity = this.activity;
        activity.getClass();
        // Emptying the container first detaches the WebView, since a view that still has a parent
        // cannot be added to another layout.
        this.container.removeAllViews();
        activity.swipeRefresh.addView(this.webView);
        activity.webSettings = null;
    }
}
