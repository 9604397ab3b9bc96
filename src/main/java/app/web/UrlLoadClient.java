package app.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;

import java.util.ArrayList;

import com.pelnorex.leaguesheet.MainActivity;

/** Client of a new-window WebView: opens its URL in a Custom Tab, passing along the URL's cookies. */
public final class UrlLoadClient extends WebViewClient {
    public final ChromeClient chromeClient;
    public final CustomTabsIntent customTabsIntent;

    public UrlLoadClient(ChromeClient chromeClient, CustomTabsIntent customTabsIntent) {
        this.chromeClient = chromeClient;
        this.customTabsIntent = customTabsIntent;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        MainActivity activity = this.chromeClient.mainActivity;
        Intent intent = this.customTabsIntent.intent;
        Log.e(">>>>>>>>>>>", "shouldOverrideUrlLoading URL-3: " + url);
        // The cookie string is split on ';', e.g. "a=1; b=2" gives "a=1" and "b=2", all put in one
        // string list under the extra key.
        String rawCookie = CookieManager.getInstance().getCookie(Uri.parse(url).toString());
        if (rawCookie != null) {
            ArrayList<String> cookies = new ArrayList<>();
            for (String part : rawCookie.split(";")) {
                cookies.add(part.trim());
            }
            intent.putStringArrayListExtra("android.webkit.CookieManager.COOKIE", cookies);
        }
        intent.setData(Uri.parse(url));
        // Every URL this window tries to load is handed to the intent with the Custom Tab's options
        // Bundle; this window itself loads nothing.
        activity.startActivity(intent, this.customTabsIntent.startAnimationBundle);
        view.stopLoading();
        return true;
    }
}
