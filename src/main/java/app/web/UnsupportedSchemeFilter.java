package app.web;

import android.webkit.WebView;

import androidx.annotation.Nullable;

import app.webbridge.JsInjector;

import java.util.HashSet;
import java.util.Locale;

/**
 * Intercepts `<scheme>://` navigations for features not included in this build
 * and answers them with a console warning and a feature-not-included event.
 */
public abstract class UnsupportedSchemeFilter {

    /** Schemes whose features are not included in this build. */
    public static final HashSet<String> blockedSchemes = new HashSet<>();
    static {
        String[] defaultBlocked = { "qrcode", "barcodescanner", "esim", "powersync" };
        for (String s : defaultBlocked) blockedSchemes.add(s);
        // Some names repeat in this list. The HashSet keeps one copy, and empty items from stray
        // commas are skipped.
        String[] listed = "posthog,appsflyer,getonesignalplayerid,setonesignalplayerid,admob,displayrewardedad,posthog,appsflyer,stripe,revenuecat,inapppurchase,inappsubscription,restoreinapppurchases,getpurchasehistory,getstorelocation"
                .split(",");
        for (String s : listed) {
            if (!s.isEmpty()) blockedSchemes.add(s);
        }
    }

    /**
     * Returns true when a URL was blocked (and warned about).
     */
    public static boolean blockUnsupportedScheme(@Nullable WebView webView, @Nullable String url) {
        int colonSlash = url == null ? -1 : url.indexOf("://");
        // A null url, a url with no "://", or an empty scheme at index 0 is let through. A null
        // webView also returns false.
        if (colonSlash <= 0 || webView == null) return false;
        final String scheme = url.substring(0, colonSlash).toLowerCase(Locale.ROOT);
        if (!blockedSchemes.contains(scheme)) return false;

        // Push a JS-visible signal that page code can listen for.
        final String script = "console.warn('[pelnorex] " + scheme + ":// is not included in this build');"
                + "window.dispatchEvent(new CustomEvent('pelnorex-feature-not-included',{detail:{scheme:'" + scheme + "'}}));";
        // Posted to the view's thread, so the warning and event run after this call returns.
        webView.post(new JsInjector(webView, script, 5));
        return true;
    }
}
