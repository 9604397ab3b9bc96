package app.web;

import android.webkit.ServiceWorkerClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

/** Service worker client that intercepts nothing: every request goes on to the network. */
public final class ServiceWorkerInterceptor extends ServiceWorkerClient {
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        // Returning null lets the service worker load every request normally.
        return null;
    }
}
