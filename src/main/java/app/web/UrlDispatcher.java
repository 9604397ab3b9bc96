package app.web;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.net.URLDecoder;

/** JavaScript interface that hands URLs from the page to the main thread. */
public final class UrlDispatcher {
    public final WebView webView;
    public final MainCallbacks bridge;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UrlDispatcher(WebView webView, MainCallbacks bridge) {
        this.webView = webView;
        this.bridge = bridge;
    }

    /** True if urlString is an absolute URL (scheme://...). */
    public static boolean isAbsoluteUrl(String urlString) {
        if (urlString == null || urlString.length() < 4) return false;
        int i = urlString.indexOf(':');
        if (i <= 0 || i >= 30) return false; // no scheme or unreasonably long scheme
        if (urlString.length() < i + 3) return false;
        if (urlString.charAt(i + 1) != '/' || urlString.charAt(i + 2) != '/') return false;
        for (int k = 0; k < i; k++) {
            char c = urlString.charAt(k);
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '+' || c == '-' || c == '.')) return false;
        }
        return true;
    }

    /** JavaScript entry point: uses the URL-decoded argument when only that is absolute, then posts it to the UI thread. */
    @JavascriptInterface
    public void dispatch(String urlString) {
        // JavaScript interface calls arrive off the main thread, so the URL is posted to
        // mainHandler rather than used here.
        if (urlString == null || urlString.isEmpty()) return;
        String resolved = urlString;
        if (!isAbsoluteUrl(resolved)) {
            try {
                String decoded = URLDecoder.decode(resolved, "UTF-8");
                if (isAbsoluteUrl(decoded)) resolved = decoded;
            } catch (Exception ignore) { /* keep the input */ }
        }
        final String url = resolved;
        // On the main thread the URL goes through the WebView's client as a navigation would;
        // what the client does not take is loaded.
        mainHandler.post(() -> {
            if (!webView.getWebViewClient().shouldOverrideUrlLoading(webView, url)) webView.loadUrl(url);
        });
    }
}
