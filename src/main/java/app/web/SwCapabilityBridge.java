/*
 * JavaScript bridge that records the page's capable flag in the activity's preferences, as a
 * boolean keyed sw_capable_ plus the base URL's host. Nothing is stored while preferences are
 * null.
 */
package app.web;

import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.JavascriptInterface;

public final class SwCapabilityBridge {
    public final MainCallbacks owner;

    public SwCapabilityBridge(MainCallbacks mainCallbacks) {
        this.owner = mainCallbacks;
    }

    @JavascriptInterface
    public void setCapable(boolean capable) {
        SharedPreferences sharedPreferences = owner.activity.preferences;
        if (sharedPreferences == null) return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String baseUrl = AppPaths.baseUrl;
        String host = Uri.parse(baseUrl).getHost();
        // A base URL without a host falls back to a fixed name, giving the key
        // sw_capable_webapp.example.
        if (host == null || host.isEmpty()) {
            host = "webapp.example";
        }
        editor.putBoolean("sw_capable_" + host, capable).apply();
    }
}
