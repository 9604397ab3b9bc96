/*
 * Hosts the app's WebView and wires the page to native features. onCreate builds the views, turns
 * on JavaScript, installs the web clients, and registers the JavaScript interfaces, activity
 * result launchers and broadcast receivers. Only then does it load the start URL, so the first
 * page sees every interface. Requests that wait on the user are kept in fields such as
 * filePathCallback, geoCallback and pendingPermissionRequest. Each is answered once and then
 * cleared, mostly from onRequestPermissionsResult, which routes by request code. Many helpers are
 * static and take the activity as an argument.
 */
package com.pelnorex.leaguesheet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultCallback;
import androidx.browser.auth.AuthTabIntent;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import app.bridge2.DownloadHelper;
import app.callbacks.DocumentScanLauncher;
import app.web.ActivityHolder;
import app.web.AppPaths;
import app.web.AppWebClient;
import app.web.ChromeClient;
import app.web.ChooserClickListener;
import app.web.DownloadReceiver;
import app.web.FileChooserCancelListener;
import app.web.MainCallbacks;
import app.web.MediaCapture;
import app.bridge2.WalletBridge;
import app.location.LocationBroadcastReceiver;
import app.location.LocationTracker;
import app.media.BurstCapture;
import app.media.CaptureRequest;
import app.media2.ActivityBridge;
import app.media2.MotionBridge;
import app.vision.BridgeCallback;
import app.vision.VisionBridge;
import app.vision.VisionUrlBridge;
import app.renronex.JsBridge;
import app.renronex.WebRenroNex;
import app.web.BackKeyListener;
import app.web.BottomSheetDismissConsumer;
import app.web.BottomSheetShowListener;
import app.web.FixedHeightScrollView;
import app.web.InsetsCallback;
import app.web.LayoutChangeListener;
import app.web.PermissionTask;
import app.web.OverlayBridge;
import app.web.RefreshBridge;
import app.web.SandboxController;
import app.web.SharedDataCallback;
import app.web.SharedFunctionCallback;
import app.web.SpeechActionTask;
import app.web.SpeechMessageBridge;
import app.web.SpeechService;
import app.web.SwCapabilityBridge;
import app.web.SwipeNavigationListener;
import app.web.UiActionRunnable;
import app.web.WebHostBase;
import app.webbridge.CdnIndexStore;
import app.web.UrlDispatcher;
import audio.player.AudioEventQueue;
import gyroscope.OrientationSensor;

/** The main screen: the WebView that shows the app's pages, and the native features they call. */
public class MainActivity extends WebHostBase {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at that activity, so an
     * older screen's destruction leaves a newer screen's reference in place.
     */
    public static MainActivity instance;

    /**
     * These views are looked up in onCreate after setContentView, and they are null before that.
     */
    public CustomWebView webView;
    public SwipeRefreshLayout swipeRefresh;
    public View progressBar;
    public View errorLayout;
    public View customView;
    public ConstraintLayout splashContainer;
    /**
     * A private preferences file named app_prefs, opened once in onCreate.
     */
    public SharedPreferences preferences;

    /** The ONESIGNAL_URL extra of the intent a new window was requested under (ChromeClient). */
    public String newWindowIntentUrl;
    /** Text shared to the app, and a deep link it was opened with, both handed to the page once loaded. */
    public String pendingShareText;
    public String pendingDeepLink;
    /** True while a page loads; ChromeClient resets it at 100%. */
    public boolean pageLoading;
    public long lastRetryTime;
    /** A page's pending location request, answered on permission result 5454. */
    public String geoOrigin;
    /**
     * Held together with geoOrigin until result 5454 arrives. Both are then cleared, so the
     * callback is invoked at most once.
     */
    public GeolocationPermissions.Callback geoCallback;

    /**
     * The same object as secureVault and as the orientation sensor's callback; both are assigned
     * from it in onCreate.
     */
    public SandboxController sandboxController;
    /** The secure vault (setvault:// and readvault://). */
    public SandboxController secureVault;

    /** Safe-area insets handed to the page (MainCallbacks). */
    public int safeAreaTop;
    public int safeAreaBottom;
    public int safeAreaLeft;
    public int safeAreaRight;
    public boolean edgeToEdgeOverride;
    public int refreshInsetTop;
    public int refreshStartOffset = Integer.MIN_VALUE;
    public int refreshEndOffset;
    public boolean notificationPermissionDenied;
    /** Posts the local notification push.send scheduled; push.send.cancel drops it. */
    public Handler notificationHandler;

    /** The main frame is loading, or has been redirected after an error (AppWebClient). */
    public boolean isLoading;
    public boolean hasRedirected;
    /** A camera or file capture is running; its navigation errors are not the page's. */
    public boolean captureActive;
    /** The keyboard is not animating (InsetsCallback); a soft-input change waits for its next animation. */
    public boolean keyboardIdle = true;
    /**
     * Set by updateSoftInputMode when a resize is asked for during a keyboard animation, so the
     * request is held until it can be applied.
     */
    public boolean resizePending;
    /** The page set the screen brightness (and pinned it, to keep it across navigations). */
    public boolean brightnessOverridden;
    public boolean brightnessPinned;
    /** A special user agent was set for the page that was loading before it. */
    public String userAgentReturnUrl;
    /**
     * The device's Settings.Secure.ANDROID_ID, read once in onCreate.
     */
    public String androidId;
    /** The WebView's settings while it is shown in a dialog (DialogDismissListener clears them). */
    public WebSettings webSettings;
    /** When the file chooser last opened (ChromeClient answers a second request within a second with null). */
    public long lastFileChooserTime;
    /** The page handles file inputs itself; the WebView's own chooser is left to it. */
    public boolean bridgeReady;
    /** A page's camera or microphone request, waiting for the permission result (846). */
    public PermissionRequest pendingPermissionRequest;

    /** The [host, path] an Auth Tab sign-in returns to, or null. */
    public String[] pendingAuthCallback;
    /** The Auth Tab of oauth://…&type=https; its result goes to MainCallbacks (mode 0). */
    public ActivityResultLauncher<Intent> authTabLauncher;

    /** speechrecognition:// and the SpeechMessageBridge interface. */
    public SpeechService speechService;
    /** wallet:// */
    public WalletBridge walletBridge;

    /** The page's pending file chooser request (ChromeClient.onShowFileChooser), answered once. */
    public ValueCallback<Uri[]> filePathCallback;
    /** Kept while permission request 354 runs. */
    public WebChromeClient.FileChooserParams fileChooserParams;
    /**
     * Holds the output URIs of a photo or video capture and whether one is running, so the result
     * callback knows which file the camera app wrote.
     */
    public MediaCapture captureRecoveryState = new MediaCapture();
    /** The file chooser's document scanner. */
    public DocumentScanLauncher documentScanLauncher;
    /**
     * These launchers are registered in onCreate because the Activity Result API requires
     * registration before the activity starts.
     */
    public ActivityResultLauncher<Uri> imageCaptureLauncher;
    public ActivityResultLauncher<Uri> videoCaptureLauncher;
    public ActivityResultLauncher<String[]> galleryLauncher;

    /** The local CDN index (DownloadReceiver kind 1). */
    public CdnIndexStore cdnIndexStore;
    /** Set once the splash's download progress indicator has its colours (DownloadReceiver kind 2). */
    public boolean progressColorsSet;
    /**
     * The index equals the DownloadReceiver kind, 0 to 2. All three are unregistered together in
     * onDestroy.
     */
    public DownloadReceiver[] downloadReceivers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_main);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        errorLayout = findViewById(R.id.errorLayout);
        customView = findViewById(R.id.customView);
        splashContainer = findViewById(R.id.splashContainer);
        preferences = getSharedPreferences("app_prefs", MODE_PRIVATE);
        sandboxController = new SandboxController(this);
        // Both fields refer to one controller, so the vault and the sandbox share its state.
        secureVault = sandboxController;

        // CustomWebView hands every touch to this detector first.
        webView.setGestureDetector(new GestureDetector(this, new SwipeNavigationListener(this)));
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for page script to call any of the interfaces registered below.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new AppWebClient(this));
        webView.setWebChromeClient(new ChromeClient(this, getString(R.string.app_name), this));
        speechService = new SpeechService(this);
        // Published statically, so code outside this activity reaches the same recognizer that the
        // page's bridge uses.
        SpeechService.instance = speechService;
        // An interface added now, before the loadUrl at the end of onCreate, is visible to the
        // first page. The WebView exposes an added interface only to pages loaded after the call.
        webView.addJavascriptInterface(new SpeechMessageBridge(speechService), "SpeechMessageBridge");
        walletBridge = new WalletBridge(this);
        // Like any Activity Result launcher, this must be registered before the activity starts.
        // Mode 0 of MainCallbacks receives the Auth Tab's result.
        authTabLauncher = AuthTabIntent.registerActivityResultLauncher(this, (ActivityResultCallback) new MainCallbacks(this, 0));
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Undoes the error state set by handleRequestedUrl: the error layout hides, the WebView
        // shows again and reloads the failed page.
        findViewById(R.id.retryButton).setOnClickListener(v -> {
            errorLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.reload();
        });
        // One MainCallbacks instance serves the insets listener, SwCapabilityBridge and
        // UrlDispatcher, so all three work on the same object.
        MainCallbacks insets = new MainCallbacks(this, 3);
        ViewCompat.setOnApplyWindowInsetsListener(swipeRefresh, insets);
        // InsetsCallback follows the keyboard animation and keeps keyboardIdle and resizePending
        // in step with it.
        ViewCompat.setWindowInsetsAnimationCallback(swipeRefresh, new InsetsCallback(this));
        swipeRefresh.addOnLayoutChangeListener(new LayoutChangeListener());
        // Back goes back in the page's history first; with none left, the activity closes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // The callback disables itself before re-dispatching. Left enabled, the
                    // dispatcher would call it again and loop, instead of reaching the default
                    // handling that closes the activity.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
        // A pull reloads the page; the spinner stops when it has loaded (MainWebViewClient).
        swipeRefresh.setOnRefreshListener(webView::reload);
        webView.addJavascriptInterface(new RefreshBridge(swipeRefresh), "RefreshBridge");
        webView.addJavascriptInterface(new OverlayBridge(this), "OverlayBridge");
        webView.addJavascriptInterface(new SwCapabilityBridge(insets), "SwCapabilityBridge");
        webView.addJavascriptInterface(new UrlDispatcher(webView, insets), "UrlDispatcher");
        // camera:// replies go to this activity's page.
        BurstCapture.getInstance(this).owner = new ActivityHolder(this);
        // Text scan (vision://): the pickers and the document scanner VisionBridge launches, and its JavaScript entry.
        VisionBridge.INSTANCE.setFilePickerLauncher(registerForActivityResult(new ActivityResultContracts.OpenDocument(),
                uri -> VisionBridge.INSTANCE.onPickerResult(uri, "file_unreadable")));
        VisionBridge.INSTANCE.setImagePickerLauncher(registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
                uri -> VisionBridge.INSTANCE.onPickerResult(uri, "file_unreadable")));
        VisionBridge.INSTANCE.setDocumentScannerLauncher(registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(), new BridgeCallback(0)));
        webView.addJavascriptInterface(new VisionUrlBridge(this, webView), "VisionUrlBridge");
        // The WebSocket bridge answers this WebView; the page posts to it through JsBridge.
        webView.addJavascriptInterface(new JsBridge(), "JsBridge");
        // A WeakReference, so the static WebRenroNex instance does not keep the WebView, and
        // through it this activity, from being garbage-collected once the screen goes.
        WebRenroNex.instance.webViewRef = new WeakReference<>(webView);
        // The audio player's events go to this WebView; any queued while there was none are sent now.
        AudioEventQueue.prepare();

        // Location fixes broadcast by GPSService and SignificantLocationReceiver go to the page.
        LocationTracker tracker = LocationTracker.getInstance();
        tracker.receiver = new LocationBroadcastReceiver(tracker, webView, this);
        // Registered as not exported, so only broadcasts from within the app reach it. onDestroy
        // unregisters it while this activity is still the current instance.
        ContextCompat.registerReceiver(this, tracker.receiver, new IntentFilter("com.pelnorex.LOCATION_UPDATE"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // Motion, motion-activity and gyroscope readings are sent to this activity's page.
        MotionBridge.getInstance(this).callback = new ActivityHolder(this);
        // ActivityBridge reports through the same holder that MotionBridge uses, so both kinds of
        // reading reach this page.
        ActivityBridge.activeListener = MotionBridge.getInstance(this).callback;
        OrientationSensor.getInstance(this).callback = sandboxController;

        // File chooser: the scanner's, the camera's and the gallery's launchers.
        documentScanLauncher = new DocumentScanLauncher(this, new ActivityHolder(this));
        // Each capture launcher receives whether the camera app saved the file. It passes on the
        // URI that was stored in captureRecoveryState before the launch.
        imageCaptureLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(),
                taken -> onCaptureResult(taken, captureRecoveryState.capturedImage));
        videoCaptureLauncher = registerForActivityResult(new ActivityResultContracts.CaptureVideo(),
                taken -> onCaptureResult(taken, captureRecoveryState.capturedVideo));
        // An empty selection, as when the user backs out of the picker, becomes null, which tells
        // the page that nothing was chosen.
        galleryLauncher = registerForActivityResult(new ActivityResultContracts.OpenMultipleDocuments(),
                uris -> deliverFiles(uris.isEmpty() ? null : uris.toArray(new Uri[0])));

        // Downloads: DownloadManager's completion, the CDN cache and the local server's download.
        cdnIndexStore = new CdnIndexStore();
        webView.setDownloadListener(this::startDownload);
        webView.addJavascriptInterface(new DownloadHelper(), "DownloadHelper");
        // One filter with three actions feeds receiver index 2, so progress, completion and error
        // of the local server's download all reach the same receiver.
        IntentFilter progress = new IntentFilter("download_progress");
        progress.addAction("download_complete");
        progress.addAction("download_error");
        downloadReceivers = new DownloadReceiver[]{new DownloadReceiver(this, 0), new DownloadReceiver(this, 1), new DownloadReceiver(this, 2)};
        // DOWNLOAD_COMPLETE comes from the system's DownloadManager, the others from this app.
        ContextCompat.registerReceiver(this, downloadReceivers[0], new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);
        // The app's own broadcasts are registered as not exported. The system's download
        // completion above comes from outside the app, so its receiver has to be exported.
        ContextCompat.registerReceiver(this, downloadReceivers[1], new IntentFilter("cdn.download.finished"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, downloadReceivers[2], progress, ContextCompat.RECEIVER_NOT_EXPORTED);

        Intent intent = getIntent();
        // This must come before startUrl below, which reads the pendingDeepLink that this call may
        // set.
        readSharedData(intent);
        // The extra defaults to false, so an intent without it always hides the content until
        // unlock.
        if (!intent.getBooleanExtra("skipBiometric", false)) {
            // The content stays hidden until the app is unlocked (MainCallbacks.onResult).
            webView.setVisibility(View.INVISIBLE);
            // Biometrics where the device can, else the PIN dialogs (bioauth:// forces biometrics).
            checkBiometricThenUnlock(false, new MainCallbacks(this, 2));
        }
        webView.loadUrl(startUrl(intent));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see this one rather than the intent
        // that created the activity.
        setIntent(intent);
        readSharedData(intent);
        // The order is the same as in startUrl: a push URL first, then a deep link. Only when
        // neither applies does the page already loaded get the shared text, without a reload.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result counts. An empty array, as when the request was interrupted,
        // counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case 10:
                // POST_NOTIFICATIONS (PermissionTask): a grant fetches the push token.
                new MainCallbacks(this, 1).onActivityResult(granted);
                break;
            case 7732: {
                // camera:// burst held for the camera permission: run it, or answer the page and free the camera.
                BurstCapture burst = BurstCapture.getInstance(this);
                // The pending capture is taken and cleared before anything runs, so a repeated
                // result for 7732 finds null and does nothing.
                CaptureRequest pending = burst.pendingCapture;
                burst.pendingCapture = null;
                if (pending == null) break;
                if (granted) {
                    pending.run();
                } else {
                    burst.busy = false;
                    burst.notifyOnMain(BurstCapture.errorJson("permission_denied"));
                }
                break;
            }
            case 846:
                // The page's camera or microphone request gets what was granted.
                proceedWithPermissionRequest();
                break;
            case 5454:
                // A page's location request (ChromeClient, DialogClickHandler).
                if (geoCallback != null) geoCallback.invoke(geoOrigin, granted, false);
                geoCallback = null;
                geoOrigin = null;
                break;
            case 354:
                // ChromeClient asked for the camera and storage first; the chooser opens now, and an
                // option whose permission was refused fails in the app it starts.
                if (filePathCallback != null && fileChooserParams != null) showFileChooser(fileChooserParams);
                break;
            case 1456: {
                // location:// asked for the permission: once granted, its URL runs again.
                LocationTracker tracker = LocationTracker.getInstance();
                String url = tracker.pendingUrl;
                tracker.pendingUrl = null;
                // On a refusal the URL is dropped, and nothing is sent to the page from here.
                if (url != null && granted) tracker.start(this, this, webView, url);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Each receiver was registered once in onCreate, so each is unregistered once here.
        for (DownloadReceiver receiver : downloadReceivers) unregisterReceiver(receiver);
        // An older screen destroyed after a newer one was created skips this block, which leaves
        // the newer screen's static reference and its location receiver alone.
        if (instance == this) {
            instance = null;
            unregisterReceiver(LocationTracker.getInstance().receiver);
        }
        // Every recognizer is released with the screen.
        new SpeechActionTask(speechService, 0).run();
        super.onDestroy();
    }

    /** A push notification's URL, else a deep link, else the start page. */
    public String startUrl(Intent intent) {
        // An empty ONESIGNAL_URL counts as absent. Example: with no push URL and no deep link, the
        // result is AppPaths.baseUrl.
        String url = intent.getStringExtra("ONESIGNAL_URL");
        if (url != null && !url.isEmpty()) return url;
        return pendingDeepLink != null ? pendingDeepLink : AppPaths.baseUrl;
    }

    /** Keeps text shared to the app (ACTION_SEND) and an https link it was opened with (ACTION_VIEW). */
    public void readSharedData(Intent intent) {
        // Only plain-text shares are kept. An intent that matches neither branch leaves both
        // pending values as they were, so an earlier value that was not yet delivered survives.
        if (Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())) {
            pendingShareText = intent.getStringExtra(Intent.EXTRA_TEXT);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            Uri data = intent.getData();
            // A link in the app's own scheme opens its path on the app's site, as the page's navigation does.
            pendingDeepLink = "leaguesheets".equals(data.getScheme()) ? appSchemeUrl(data.toString()) : data.toString();
        }
    }

    /**
     * Hands pending shared text and deep link to the page as window.sharedText and window.deepLink,
     * then calls window.onSharedData(text, link) if the page defines it; the pending values are
     * cleared once that call has run.
     */
    public void deliverSharedData() {
        if (webView == null || (pendingShareText == null && pendingDeepLink == null)) return;
        // JSONObject.quote turns each value into a quoted string literal with its quotes and
        // backslashes escaped, so any shared text becomes a valid script value.
        String data = "window.sharedText = " + (pendingShareText == null ? "null" : JSONObject.quote(pendingShareText))
                + "; window.deepLink = " + (pendingDeepLink == null ? "null" : JSONObject.quote(pendingDeepLink)) + ";";
        webView.evaluateJavascript(data, new SharedDataCallback(data));
        // The two scripts run in the order they are posted, so window.onSharedData sees the values
        // the first one set.
        webView.evaluateJavascript("if (typeof window.onSharedData === 'function') { window.onSharedData(window.sharedText, window.deepLink); }",
                new SharedFunctionCallback(this, false, "onSharedData"));
    }

    /** Calls window[event](json) in the page if the page defines that function. */
    public void sendJsEvent(String event, String json) {
        // The event name is placed unescaped inside single quotes, and json goes in as a bare
        // expression, so callers pass a plain function name and a valid JavaScript literal.
        // Example: event onScan with json {"ok":true} calls window['onScan']({"ok":true}) only
        // when that function exists.
        String script = "if (typeof window['" + event + "'] === 'function') { window['" + event + "'](" + json + "); }";
        // Posted to the UI thread because evaluateJavascript must run there. The null check sits
        // inside the runnable because the runnable runs later, whichever thread called.
        runOnUiThread(() -> {
            if (webView != null) webView.evaluateJavascript(script, null);
        });
    }

    /** The file extension for a download (file viewer): from its MIME type, else from its URL; null if neither has one. */
    public static String guessExtension(String url, String contentType) {
        // Example: application/pdf gives pdf whatever the URL is; a null or unknown type with a
        // URL ending in file.zip gives zip from the URL.
        String extension = contentType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
        if (extension == null || extension.isEmpty()) extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return extension == null || extension.isEmpty() ? null : extension;
    }

    /** A download's file name: from its Content-Disposition, else from its URL, with the extension added if it has none. */
    public static String resolveFileName(String contentDisposition, String url, String extension) {
        String mime = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // guessFileName adds an extension for the MIME type when the name has none. Example: a URL
        // ending in /report, no Content-Disposition and extension pdf give report.pdf.
        return URLUtil.guessFileName(url, contentDisposition, mime);
    }

    public boolean isSafeAreaEnabled() {
        return true;
    }

    /** Hands the safe-area insets (in CSS pixels) to the page as CSS variables and window.safeAreaInsets. */
    public void injectSafeAreaInsets() {
        float density = getResources().getDisplayMetrics().density;
        // The fields hold physical pixels, and dividing by density gives CSS pixels. Example: a
        // top inset of 84 at density 2.625 becomes 32, set as --safe-area-inset-top: 32px.
        String insets = "{top:" + Math.round(safeAreaTop / density) + ",bottom:" + Math.round(safeAreaBottom / density)
                + ",left:" + Math.round(safeAreaLeft / density) + ",right:" + Math.round(safeAreaRight / density) + "}";
        webView.evaluateJavascript("(function(i){window.safeAreaInsets=i;var s=document.documentElement.style;"
                + "for(var k in i){s.setProperty('--safe-area-inset-'+k,i[k]+'px');}})(" + insets + ");", null);
    }

    /** Hands the keyboard's height (in CSS pixels) to the page as window.keyboardHeight. */
    public void updateImeInset(int bottom, boolean settled) {
        if (webView == null) return;
        float density = getResources().getDisplayMetrics().density;
        // Example: a keyboard 840 physical pixels tall at density 2.625 is reported as 320.
        webView.evaluateJavascript("window.keyboardHeight = " + Math.round(bottom / density) + ";", null);
    }

    public void storePendingAuthCallback(String[] hostAndPath) {
        // isAuthCallbackUrl reads index 0 as the host and index 1 as the path, so the array needs
        // at least those two elements.
        pendingAuthCallback = hostAndPath;
    }

    public String getAuthHost() {
        return pendingAuthCallback == null ? null : pendingAuthCallback[0];
    }

    /** oauth://…&type=https: an Auth Tab that comes back once the page reaches https://host/path; false if none could open. */
    public static boolean openAuthTab(MainActivity activity, String url, String host, String path) {
        // The launcher exists only once onCreate has registered it.
        if (activity.authTabLauncher == null) return false;
        try {
            // An ActivityNotFoundException, thrown when no app can show the tab, becomes a false
            // return instead of escaping.
            new AuthTabIntent.Builder().build().launch(activity.authTabLauncher, Uri.parse(url), host, path);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** A Custom Tab in the app's colours: sign-in without an Auth Tab, new windows, external links. */
    public void openCustomTab(String url) {
        // The OR forces the alpha byte to 0xFF, so the toolbar colour is fully opaque whatever
        // alpha the resource has.
        int color = getResources().getColor(R.color.colorPrimaryDark) | 0xFF000000;
        new CustomTabsIntent.Builder()
                .setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().setToolbarColor(color).build())
                .build().launchUrl(this, Uri.parse(url));
    }

    /**
     * actionsheet://?id=&title=&option=A&option=B…: a bottom sheet of the options. A tap sends
     * {id, index, label} to window.onActionSheetEvent; back or a tap outside sends {cancelled:true}.
     */
    public static void showActionSheet(MainActivity activity, Uri uri, WebView webView) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        BottomSheetDismissConsumer dismiss = new BottomSheetDismissConsumer(activity, new boolean[1], content, dialog, webView);
        // Converts 16 dp to physical pixels; at density 3 this is 48.
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        String title = uri.getQueryParameter("title");
        if (title != null) {
            TextView heading = new TextView(activity);
            heading.setText(title);
            heading.setPadding(pad, pad, pad, pad);
            content.addView(heading);
        }
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // Every option parameter, in order: repeated option= entries give one row each, and no
        // option gives an empty list.
        List<String> options = uri.getQueryParameters("option");
        for (int i = 0; i < options.size(); i++) {
            TextView row = new TextView(activity);
            row.setText(options.get(i));
            row.setPadding(pad, pad, pad, pad);
            String event;
            try {
                // Built when the row is created, not on tap. A missing id is a null value, which
                // JSONObject.put drops, so the event then has only index and label, for example
                // {"index":0,"label":"A"}.
                event = new JSONObject().put("id", uri.getQueryParameter("id")).put("index", i).put("label", options.get(i)).toString();
            } catch (JSONException e) {
                // A row whose event cannot be built is left out. Later rows keep their own i, so
                // indexes still match the option order in the URL.
                continue;
            }
            row.setOnClickListener(v -> dismiss.accept(event));
            list.addView(row);
        }
        // The list scrolls within 60% of the screen.
        FixedHeightScrollView scroll = new FixedHeightScrollView(new ContextThemeWrapper(activity, R.style.AppTheme),
                activity.getResources().getDisplayMetrics().heightPixels * 6 / 10);
        // The scroll height above multiplies by 6 before dividing by 10, so 2400 pixels give 1440;
        // 6 / 10 on its own would be 0 in integer arithmetic.
        scroll.addView(list);
        content.addView(scroll);
        dialog.setContentView(content);
        dialog.setOnShowListener(new BottomSheetShowListener(activity, content, dialog, dismiss));
        dialog.setOnKeyListener(new BackKeyListener(dismiss));
        // Dragging the sheet down cancels the dialog: the page hears {cancelled:true} as on back.
        dialog.setOnCancelListener(d -> dismiss.accept(null));
        dialog.show();
    }

    /** The chosen option's event, or {cancelled:true} (null) when the sheet was dismissed, to window.onActionSheetEvent. */
    public static void sendSheetEvent(WebView webView, String json) {
        String event = json != null ? json : "{\"cancelled\":true}";
        // json is inserted as an expression, so it must be a valid literal, such as the row events
        // that showActionSheet builds.
        webView.evaluateJavascript("if(typeof window.onActionSheetEvent==='function'){window.onActionSheetEvent(" + event + ");}", null);
    }

    /** True for an https URL on the watched host, under the watched path. */
    public boolean isAuthCallbackUrl(String url) {
        if (url == null || pendingAuthCallback == null) return false;
        Uri uri = Uri.parse(url);
        // A URL with no path counts as /, so it matches only when the watched path is / or empty.
        String path = uri.getPath() == null ? "/" : uri.getPath();
        return "https".equalsIgnoreCase(uri.getScheme()) && pendingAuthCallback[0].equalsIgnoreCase(uri.getHost())
                && path.startsWith(pendingAuthCallback[1]);
    }

    /** registerpush://, push.send: asks for POST_NOTIFICATIONS (answered under request code 10). */
    public static void requestNotificationPermission(MainActivity activity) {
        new PermissionTask(activity, 0).run();
    }

    /**
     * push.send?title=&body=&seconds=: posts a local notification (tap opens the app) after the
     * given seconds, through notificationHandler.
     */
    public static void showLocalNotification(MainActivity activity, String url) {
        Uri uri = Uri.parse(url);
        long delay = 0;
        try {
            String seconds = uri.getQueryParameter("seconds");
            // Seconds may be fractional, so 1.5 waits 1500 ms. A missing or unparsable value
            // leaves 0, and the notification posts at once.
            if (seconds != null) delay = (long) (Double.parseDouble(seconds) * 1000);
        } catch (NumberFormatException ignored) {
        }
        String channelId = activity.getString(R.string.default_notification_channel_id);
        NotificationManager nm = (NotificationManager) activity.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created on every call; creating a channel whose id already exists does not add a
            // second one.
            nm.createNotificationChannel(new NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_HIGH));
        }
        // CLEAR_TOP removes any screens above an existing MainActivity in its task. The
        // PendingIntent states its mutability explicitly, as current Android versions require.
        Intent open = new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Notification notif = new NotificationCompat.Builder(activity, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(uri.getQueryParameter("title"))
                .setContentText(uri.getQueryParameter("body"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(activity, 1, open, PendingIntent.FLAG_IMMUTABLE))
                .build();
        // Created only when no post is pending. A second call made before the first fires reuses
        // it, and both posts still run.
        if (activity.notificationHandler == null) activity.notificationHandler = new Handler(Looper.getMainLooper());
        activity.notificationHandler.postDelayed(() -> {
            // Post the notification and clear the pending one.
            // Id 0 means each post replaces the previous notification with that id.
            nm.notify(0, notif);
            activity.notificationHandler = null;
        }, delay);
    }

    /** The file chooser's options; ChooserClickListener matches them by their titles, a cancel answers null. */
    public void showFileChooser(WebChromeClient.FileChooserParams params) {
        // Kept so that permission result 354 can reopen the chooser with the same parameters.
        fileChooserParams = params;
        ArrayList<String> items = new ArrayList<>();
        items.add(getString(R.string.scan_document));
        items.add(getString(R.string.take_photo));
        items.add(getString(R.string.capture_video));
        items.add(getString(R.string.choose_from_gallery));
        new AlertDialog.Builder(this)
                .setItems(items.toArray(new String[0]), new ChooserClickListener(this, items, params.getAcceptTypes()))
                .setOnCancelListener(new FileChooserCancelListener(this))
                .show();
    }

    public void launchImageCapture() {
        // The output URI and flags are stored before launching, because the result callback reads
        // the URI back from captureRecoveryState rather than from the result.
        captureRecoveryState.capturedImage = captureUri(".jpg");
        captureRecoveryState.captureStarted = true;
        captureActive = true;
        // MediaCaptureService runs for the length of the capture, and onCaptureResult stops it
        // whatever the outcome.
        MediaCaptureService.startCapture(this);
        imageCaptureLauncher.launch(captureRecoveryState.capturedImage);
    }

    public void launchVideoCapture() {
        captureRecoveryState.capturedVideo = captureUri(".mp4");
        captureRecoveryState.captureStarted = true;
        captureActive = true;
        MediaCaptureService.startCapture(this);
        videoCaptureLauncher.launch(captureRecoveryState.capturedVideo);
    }

    /** A new file in the cache for the camera app to write, shared through the FileProvider. */
    private Uri captureUri(String extension) {
        File dir = new File(getCacheDir(), "captures");
        // mkdirs returns false when the folder already exists, and the code goes on regardless.
        // The millisecond timestamp keeps successive capture files apart.
        dir.mkdirs();
        File file = new File(dir, "capture_" + System.currentTimeMillis() + extension);
        // The authority must match the app's declared FileProvider, and the file must lie in a
        // path that provider shares, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
    }

    private void onCaptureResult(boolean taken, Uri output) {
        MediaCaptureService.stopCapture(this);
        captureRecoveryState.captureStarted = false;
        // A cancelled or failed capture answers null, the same as cancelling the chooser.
        deliverFiles(taken ? new Uri[]{output} : null);
    }

    /** The page's accepted MIME types (file extensions are not: they match anything). */
    public void openGalleryChooser(String[] mimeTypes) {
        ArrayList<String> types = new ArrayList<>();
        if (mimeTypes != null) {
            for (String type : mimeTypes) if (type.contains("/")) types.add(type);
        }
        if (types.isEmpty()) types.add("*/*");
        // Marked active so that errors during the picker are not treated as the page's;
        // deliverFiles clears the flag.
        captureActive = true;
        galleryLauncher.launch(types.toArray(new String[0]));
    }

    /** Answers the pending file chooser request once; null means nothing was chosen. */
    private void deliverFiles(Uri[] files) {
        captureActive = false;
        if (filePathCallback != null) {
            // A file chooser callback may be answered only once, so it is dropped after this call
            // and any later result finds null.
            filePathCallback.onReceiveValue(files);
            filePathCallback = null;
        }
    }

    /**
     * The WebView's downloads. blob: URLs exist only in the page: it reads the data and hands it to
     * DownloadHelper. Anything else goes to DownloadManager, into Downloads; its completion opens
     * the file (DownloadReceiver kind 0).
     */
    public void startDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (url.startsWith("blob:")) {
            // FileReader.readAsDataURL turns the blob into a base64 data: URL string, which is
            // what DownloadHelper.getBase64FromBlobData receives.
            webView.evaluateJavascript("(function(){var x=new XMLHttpRequest();x.open('GET'," + JSONObject.quote(url)
                    + ",true);x.responseType='blob';x.onload=function(){var r=new FileReader();r.onloadend=function(){"
                    + "DownloadHelper.getBase64FromBlobData(r.result);};r.readAsDataURL(x.response);};x.send();})();", null);
            return;
        }
        // The same name serves as the notification title and as the file name in Downloads.
        String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setMimeType(mimeType)
                .setTitle(name)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        // DownloadManager fetches in its own process without the WebView's cookies. They are
        // copied over so the download carries the same session as the page.
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) request.addRequestHeader("Cookie", cookies);
        if (userAgent != null) request.addRequestHeader("User-Agent", userAgent);
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
    }

    /** Opens a file in another app (a file: URI goes through the FileProvider); throws when none can. */
    public void openFileWithExternalApp(Context context, Uri uri, String mimeType) {
        if ("file".equals(uri.getScheme())) {
            // Another app cannot open a file: URI into this app's storage, so it is turned into a
            // FileProvider content URI first.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(uri.getPath()));
        }
        // The read grant lets the viewer open the content URI, and NEW_TASK lets this start from a
        // context that is not an activity.
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The local server's files are downloaded (DownloadReceiver kind 2): the splash goes and its page loads. */
    public void onDownloadComplete() {
        splashContainer.setVisibility(View.GONE);
        // Both outcomes hide the splash. They differ only in the UiActionRunnable action posted: 1
        // here and 2 in onDownloadError.
        runOnUiThread(new UiActionRunnable(this, 1));
    }

    public void onDownloadError() {
        splashContainer.setVisibility(View.GONE);
        runOnUiThread(new UiActionRunnable(this, 2));
    }

    public static WebView getWebView(MainActivity activity) {
        return activity.webView;
    }

    /** Escapes text for a single-quoted JavaScript string. */
    public static String escapeJsString(String text) {
        // Backslashes are escaped first; otherwise the backslashes added for quotes and newlines
        // would be doubled. U+2028 and U+2029 end lines inside older JavaScript string literals,
        // so they are escaped too. Example: it's becomes it\'s.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // With no ConnectivityManager or no active network, the device counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A main-page load that failed while the device is offline shows the error page, whose retry
     * button reloads; returns true when it did. Other errors are left to the caller.
     */
    public boolean handleRequestedUrl(WebView view, String url) {
        // Three checks limit this to one case: the error must come from this activity's WebView,
        // the device must be offline, and the failed URL must be the one the WebView shows, so a
        // failed subresource does not qualify.
        if (view != webView || isNetworkConnected() || !url.equals(view.getUrl())) return false;
        webView.setVisibility(View.INVISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
        return true;
    }

    /** After a page with a special user agent, the next ordinary navigation gets the default one back. */
    public void applyUserAgent(boolean special, String previousUrl, WebView view) {
        if (special) {
            // Only whether this is set matters here: the next navigation that is not special finds
            // it set and resets the agent once.
            userAgentReturnUrl = previousUrl;
        } else if (userAgentReturnUrl != null) {
            userAgentReturnUrl = null;
            // Setting null restores the WebView's default user agent.
            webView.getSettings().setUserAgentString(null);
        }
    }

    /** True: the window resizes for the keyboard; false: it pans. Deferred while the keyboard animates. */
    public static void updateSoftInputMode(MainActivity activity, boolean resize) {
        // Only a switch to resize waits for the keyboard; a switch to pan applies at once.
        // Example: a resize asked for during an animation only sets resizePending.
        if (!activity.keyboardIdle && resize) {
            activity.resizePending = true;
            return;
        }
        applySoftInputMode(activity, resize);
    }

    /** Sets the window's soft-input mode now (InsetsCallback, when a held request is released). */
    public static void applySoftInputMode(MainActivity activity, boolean resize) {
        activity.getWindow().setSoftInputMode(resize ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /** Gives the screen back its system brightness. */
    public static void restoreBrightness(MainActivity activity) {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE hands control back to the system setting, and the attributes
        // must be set on the window again for the change to apply.
        attrs.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(attrs);
        // brightnessPinned is left as it was.
        activity.brightnessOverridden = false;
    }

    /** Opens a URL in the app that handles it; throws ActivityNotFoundException when none does. */
    public void openExternalApp(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Starts an intent: URL; without an app for it, its browser_fallback_url is loaded, else the
     * store page of its package is opened.
     */
    public static void startIntentUrl(MainActivity activity, String url) {
        Intent intent;
        try {
            // A URL that does not parse as an intent: URI is ignored, with no reply.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (Exception e) {
            return;
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Only activities that accept browsable intents can match, and any explicit component
        // named in the URL is dropped, so resolution goes through intent filters.
        intent.setComponent(null);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The fallback loads in the app's own WebView. Only without a fallback is the store
            // tried, and if no store app is found the attempt ends silently.
            String fallback = intent.getStringExtra("browser_fallback_url");
            if (fallback != null) {
                activity.webView.loadUrl(fallback);
            } else if (intent.getPackage() != null) {
                try {
                    activity.openExternalApp("market://details?id=" + intent.getPackage());
                } catch (ActivityNotFoundException ignored) {
                }
            }
        }
    }

    /** Haptic patterns: 1 success, 2 warning, 3 error, 4 light, 5 medium, 6 heavy. */
    public static void vibrate(MainActivity activity, int kind) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) return;
        VibrationEffect effect;
        switch (kind) {
            // Waveform arrays alternate off and on times in milliseconds, starting with a 0 ms
            // delay, and -1 means no repeat: here the pattern is buzz 30, pause 60, buzz 30.
            case 1: effect = VibrationEffect.createWaveform(new long[] {0, 30, 60, 30}, -1); break;
            case 2: effect = VibrationEffect.createWaveform(new long[] {0, 50, 80, 50}, -1); break;
            case 3: effect = VibrationEffect.createWaveform(new long[] {0, 60, 50, 60, 50, 60}, -1); break;
            // One-shot effects take a duration in milliseconds and an amplitude from 1 to 255, so
            // light, medium and heavy rise in both.
            case 4: effect = VibrationEffect.createOneShot(20, 80); break;
            case 5: effect = VibrationEffect.createOneShot(40, 160); break;
            // Kind 6 and any value not listed, including 0, get the heavy effect.
            default: effect = VibrationEffect.createOneShot(60, 255); break;
        }
        vibrator.vibrate(effect);
    }

    /** What the device offers for haptics, as a JavaScript object literal. */
    public static String getVibrationInfo(MainActivity activity) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(VIBRATOR_SERVICE);
        boolean has = vibrator != null && vibrator.hasVibrator();
        // The && stops early, so amplitude control is asked only of a vibrator that exists;
        // without one, both flags are false.
        return "{hasVibrator: " + has + ", hasAmplitudeControl: " + (has && vibrator.hasAmplitudeControl())
                + ", sdk: " + Build.VERSION.SDK_INT + "}";
    }

    /** Grants a page's pending camera or microphone request for what the app holds, else denies it. */
    public void proceedWithPermissionRequest() {
        PermissionRequest request = pendingPermissionRequest;
        // Cleared before answering, so each request is granted or denied exactly once.
        pendingPermissionRequest = null;
        if (request == null) return;
        ArrayList<String> granted = new ArrayList<>();
        for (String resource : request.getResources()) {
            // Only audio and video capture map to a permission, so any other resource the page
            // asks for is never granted.
            String permission = PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource) ? android.Manifest.permission.RECORD_AUDIO
                    : PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource) ? android.Manifest.permission.CAMERA : null;
            if (permission != null && ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) granted.add(resource);
        }
        // Example: a request for audio and video while only CAMERA is held is granted video
        // capture alone.
        if (granted.isEmpty()) request.deny();
        else request.grant(granted.toArray(new String[0]));
    }

    /** The app's own scheme (leaguesheets://PATH, leaguesheets:PATH): PATH is opened on the app's site. */
    public void handleAppScheme(String url) {
        webView.loadUrl(appSchemeUrl(url));
    }

    /** The app's site URL for a leaguesheets:// link. */
    public static String appSchemeUrl(String url) {
        String path = url.substring(url.indexOf(':') + 1);
        while (path.startsWith("/")) path = path.substring(1);
        return Uri.parse(AppPaths.baseUrl).buildUpon().encodedPath("/" + path).build().toString();
    }

    /** A popup window the page opened asked to close. */
    public void closePopupWindow(WebView popup) {
        // destroy releases the popup's WebView, which must not be used after this call.
        if (popup != null) popup.destroy();
    }
}
