package app.web;

import android.webkit.JavascriptInterface;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** JavaScript interface that lets the page turn pull-to-refresh on or off. */
public final class RefreshBridge {
    public final SwipeRefreshLayout refreshLayout;

    public RefreshBridge(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    /** Enables or disables pull-to-refresh on the UI thread. */
    @JavascriptInterface
    public void setRefreshEnabled(boolean enabled) {
        // Interface calls arrive off the UI thread, so the change is posted to the layout.
        this.refreshLayout.post(() -> this.refreshLayout.setEnabled(enabled));
    }
}
