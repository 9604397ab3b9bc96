/*
 * After each page load in the main WebView, stops the pull-to-refresh spinner. It then hands the
 * new page, in this fixed order, the activity's shared data, replayed location fixes, queued push
 * data and a StateRunnable run with 1.
 */
package app.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnorex.leaguesheet.MainActivity;

import app.location.LocationTracker;
import app.renronex.StateRunnable;
import app.renronex.WebRenroNex;
import push.PushDataQueue;

/** The main WebView's client: hands shared data, stored location fixes, queued push data and the WebSocket bridge's pending answers to each page it finishes loading. */
public class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Any other WebView using this client gets only the superclass call.
        if (view == activity.webView) {
            activity.swipeRefresh.setRefreshing(false);
            activity.deliverSharedData();
            LocationTracker.getInstance().replayStoredLocations(activity, view);
            PushDataQueue.dispatch();
            new StateRunnable(WebRenroNex.instance, 1).run();
        }
    }
}
