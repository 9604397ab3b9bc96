package com.pelnorex.leaguesheet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebSettings;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;

import app.web.AppPaths;
import app.web.MainCallbacks;
import app.web.MainWebViewClient;
import app.web.SandboxController;
import app.web.SharedDataCallback;
import app.web.SharedFunctionCallback;
import app.web.SwipeNavigationListener;
import app.web.WebHostBase;

/** The main screen: the WebView that shows the app's pages, and the native features they call. */
public class MainActivity extends WebHostBase {
    public static MainActivity instance;

    public CustomWebView webView;
    public SwipeRefreshLayout swipeRefresh;
    public View progressBar;
    public View errorLayout;
    public View customView;
    public ConstraintLayout splashContainer;
    public SharedPreferences preferences;

    /** The ONESIGNAL_URL extra of the intent a new window was requested under (ChromeClient). */
    public String pendingTitle;
    /** Text shared to the app, and a deep link it was opened with, both handed to the page once loaded. */
    public String pendingShareText;
    public String pendingDeepLink;
    /** True while a page loads; ChromeClient resets it at 100%. */
    public boolean pageFinished;
    public long lastRetryTime;
    /** A page's pending location request, answered on permission result 5454. */
    public String geoOrigin;
    public GeolocationPermissions.Callback geoCallback;

    public SandboxController sandboxController;
    /** The secure vault (setvault:// and readvault://). */
    public SandboxController eventListener;

    /** Safe-area insets handed to the page; lastRequestCode holds the top one (MainCallbacks). */
    public int lastRequestCode;
    public int safeAreaBottom;
    public int safeAreaLeft;
    public int safeAreaRight;
    public boolean edgeToEdgeOverride;
    public int lastProgress;
    public int lastScrollX = Integer.MIN_VALUE;
    public int lastScrollY;
    public boolean notificationPermissionDenied;

    /** The [host, path] an Auth Tab sign-in returns to, or null. */
    public String[] pendingAuthCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        errorLayout = findViewById(R.id.errorLayout);
        customView = findViewById(R.id.customView);
        splashContainer = findViewById(R.id.splashContainer);
        preferences = getSharedPreferences("app_prefs", MODE_PRIVATE);
        sandboxController = new SandboxController(this);
        eventListener = sandboxController;

        // CustomWebView hands every touch to this detector first.
        webView.setGestureDetector(new GestureDetector(this, new SwipeNavigationListener(this)));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new MainWebViewClient(this));

        Intent intent = getIntent();
        readSharedData(intent);
        if (!intent.getBooleanExtra("skipBiometric", false)) {
            // The content stays hidden until the app is unlocked (MainCallbacks.onResult).
            webView.setVisibility(View.INVISIBLE);
            checkBiometricThenUnlock(AppPaths.biometricEnabled(), new MainCallbacks(this, 2));
        }
        webView.loadUrl(startUrl(intent));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readSharedData(intent);
        String url = intent.getStringExtra("ONESIGNAL_URL");
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        } else if (pendingDeepLink != null) {
            webView.loadUrl(pendingDeepLink);
        } else {
            deliverSharedData();
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }

    /** A push notification's URL, else a deep link, else the start page. */
    public String startUrl(Intent intent) {
        String url = intent.getStringExtra("ONESIGNAL_URL");
        if (url != null && !url.isEmpty()) return url;
        return pendingDeepLink != null ? pendingDeepLink : AppPaths.baseUrl;
    }

    /** Keeps text shared to the app (ACTION_SEND) and an https link it was opened with (ACTION_VIEW). */
    public void readSharedData(Intent intent) {
        if (Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())) {
            pendingShareText = intent.getStringExtra(Intent.EXTRA_TEXT);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            Uri data = intent.getData();
            pendingDeepLink = data.toString();
        }
    }

    /**
     * Hands pending shared text and deep link to the page as window.sharedText and window.deepLink,
     * then calls window.onSharedData(text, link) if the page defines it; the pending values are
     * cleared once that call has run.
     */
    public void deliverSharedData() {
        if (webView == null || (pendingShareText == null && pendingDeepLink == null)) return;
        String data = "window.sharedText = " + (pendingShareText == null ? "null" : JSONObject.quote(pendingShareText))
                + "; window.deepLink = " + (pendingDeepLink == null ? "null" : JSONObject.quote(pendingDeepLink)) + ";";
        webView.evaluateJavascript(data, new SharedDataCallback(data));
        webView.evaluateJavascript("if (typeof window.onSharedData === 'function') { window.onSharedData(window.sharedText, window.deepLink); }",
                new SharedFunctionCallback(this, false, "onSharedData"));
    }

    /** Calls window[event](json) in the page if the page defines that function. */
    public void sendJsEvent(String event, String json) {
        String script = "if (typeof window['" + event + "'] === 'function') { window['" + event + "'](" + json + "); }";
        runOnUiThread(() -> {
            if (webView != null) webView.evaluateJavascript(script, null);
        });
    }

    /** The file extension for a download (file viewer): from its MIME type, else from its URL; null if neither has one. */
    public static String guessExtension(String url, String contentType) {
        String extension = contentType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
        if (extension == null || extension.isEmpty()) extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return extension == null || extension.isEmpty() ? null : extension;
    }

    /** A download's file name: from its Content-Disposition, else from its URL, with the extension added if it has none. */
    public static String resolveFileName(String contentDisposition, String url, String extension) {
        String mime = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return URLUtil.guessFileName(url, contentDisposition, mime);
    }

    public boolean isSafeAreaEnabled() {
        return true;
    }

    /** Hands the safe-area insets (in CSS pixels) to the page as CSS variables and window.safeAreaInsets. */
    public void injectSafeAreaInsets() {
        float density = getResources().getDisplayMetrics().density;
        String insets = "{top:" + Math.round(lastRequestCode / density) + ",bottom:" + Math.round(safeAreaBottom / density)
                + ",left:" + Math.round(safeAreaLeft / density) + ",right:" + Math.round(safeAreaRight / density) + "}";
        webView.evaluateJavascript("(function(i){window.safeAreaInsets=i;var s=document.documentElement.style;"
                + "for(var k in i){s.setProperty('--safe-area-inset-'+k,i[k]+'px');}})(" + insets + ");", null);
    }

    /** Hands the keyboard's height (in CSS pixels) to the page as window.keyboardHeight. */
    public void updateImeInset(int bottom, boolean settled) {
        if (webView == null) return;
        float density = getResources().getDisplayMetrics().density;
        webView.evaluateJavascript("window.keyboardHeight = " + Math.round(bottom / density) + ";", null);
    }

    public void storePendingAuthCallback(String[] hostAndPath) {
        pendingAuthCallback = hostAndPath;
    }

    public String getAuthHost() {
        return pendingAuthCallback == null ? null : pendingAuthCallback[0];
    }

    /** True for an https URL on the watched host, under the watched path. */
    public boolean isAuthCallbackUrl(String url) {
        if (url == null || pendingAuthCallback == null) return false;
        Uri uri = Uri.parse(url);
        String path = uri.getPath() == null ? "/" : uri.getPath();
        return "https".equalsIgnoreCase(uri.getScheme()) && pendingAuthCallback[0].equalsIgnoreCase(uri.getHost())
                && path.startsWith(pendingAuthCallback[1]);
    }
}
