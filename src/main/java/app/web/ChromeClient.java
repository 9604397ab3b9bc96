/*
 * Routes the main WebView's browser-UI events to MainActivity. Fullscreen video is shown by adding
 * the page's view to the window's decor view, then undone from the saved UI flags and orientation.
 * New-window requests go to Custom Tabs or to a throwaway WebView, and JS alert, confirm and
 * prompt become AlertDialogs. Location, page-permission and file-chooser requests are checked
 * against runtime permissions and AppPaths flags, with pending callbacks parked on MainActivity
 * fields for its permission-result step. customView, customViewCallback and the two saved
 * originals form the fullscreen state: onShowCustomView fills them and onHideCustomView clears
 * them.
 */
package app.web;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.pelnorex.leaguesheet.MainActivity;
import com.pelnorex.leaguesheet.R;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * WebChromeClient of the main WebView: fullscreen video, popup windows, JS dialogs, location and page
 * permission requests, and the file chooser.
 */
public final class ChromeClient extends WebChromeClient {
    public final MainActivity hostActivity;
    public final MainActivity mainActivity;
    public final MainActivity promptActivity;
    /**
     * Set while fullscreen video is showing and null otherwise; it also decides whether a default
     * poster is supplied.
     */
    public View customView;
    public final String appTitle;
    public CustomViewCallback customViewCallback;
    /**
     * System-UI flags and requested orientation from before fullscreen, restored in
     * onHideCustomView.
     */
    public int originalUiVisibility;
    public int originalOrientation;

    /**
     * context fills both hostActivity and mainActivity; activity becomes promptActivity, which
     * only onJsPrompt uses.
     */
    public ChromeClient(MainActivity context, String appTitle, MainActivity activity) {
        this.appTitle = appTitle;
        this.promptActivity = activity;
        this.mainActivity = context;
        this.hostActivity = context;
    }

    /** Default poster bitmap for fullscreen video. */
    @Override
    public final Bitmap getDefaultVideoPoster() {
        // Without a fullscreen view this returns null, the same as the base class.
        if (this.customView == null) return null;
        Resources r = this.hostActivity.getApplicationContext().getResources();
        return BitmapFactory.decodeResource(r, R.drawable.video_poster);
    }

    /** A popup WebView asked to close — close the popup window. */
    @Override
    public final void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        this.mainActivity.closePopupWindow(null);
    }

    /** A link asked to open in a new window. */
    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        String intentUrl = null;
        // A non-empty URL extra on the launch intent is copied into newWindowIntentUrl before the new
        // window is handled.
        BaseBundle extras = this.mainActivity.getIntent().getExtras();
        if (extras != null) intentUrl = extras.getString("ONESIGNAL_URL");
        if (intentUrl != null && !intentUrl.equalsIgnoreCase("")) {
            this.mainActivity.newWindowIntentUrl = intentUrl;
        }
        // Stores "show" under "proshow" on every new-window request, before it is known how the
        // request will be handled.
        this.mainActivity.preferences.edit().putString("proshow", "show").apply();
        WebView.HitTestResult result = view.getHitTestResult();
        // For a plain link the hit test's extra is the URL; it is null when the touched element
        // supplies none.
        String href = result.getExtra();
        // For a linked image, getExtra gives the image source, so the anchor's href is fetched
        // from the focus node instead.
        if (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // The anchor's href comes back in the message's data bundle under "url" and may be
            // null.
            Message msg = view.getHandler().obtainMessage();
            view.requestFocusNodeHref(msg);
            href = msg.getData().getString("url");
        }
        // A link starting with any non-empty AppPaths prefix opens in a Custom Tab, and the method
        // returns at the first match.
        if (href != null) {
            String[] urlPrefixes = AppPaths.urlPrefixes;
            for (String prefix : urlPrefixes)
                if (prefix != "" && href.startsWith(prefix)) { this.mainActivity.openCustomTab(href); return true; }
        }
        // With no link known, a blank WebView is handed back through the transport so the page
        // gets its window, and its UrlLoadClient diverts the first URL it tries to load into a
        // Custom Tab.
        if (href == null) {
            int color = this.mainActivity.getResources().getColor(R.color.colorPrimaryDark);
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().setToolbarColor(color | 0xFF000000).build())
                    .build();
            WebView newWebView = new WebView(view.getContext());
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
            resultMsg.sendToTarget();
            newWebView.setWebViewClient(new UrlLoadClient(this, customTabsIntent));
        } else {
            this.mainActivity.openCustomTab(href);
        }
        return true;
    }

    /** A page asked for location — grant it if permitted, else request the permissions or explain why they are needed. */
    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // With geolocation access off, the method returns without invoking the callback.
        if (!AppPaths.geolocationAccess) return;
        // Clears any origin and callback parked by an earlier prompt; they are set again only on
        // the direct-request path below.
        this.mainActivity.geoOrigin = null;
        this.mainActivity.geoCallback = null;
        // Granting without asking needs all three location permissions, background included.
        if (ContextCompat.checkSelfPermission(this.mainActivity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this.mainActivity, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this.mainActivity, "android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            callback.invoke(origin, true, false);
            return;
        }
        // Fine and coarse location are the only permissions requested, on every SDK level.
        String[] locationPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}
                : new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        boolean fineRationale = ActivityCompat.shouldShowRequestPermissionRationale(this.mainActivity, "android.permission.ACCESS_FINE_LOCATION");
        boolean coarseRationale = ActivityCompat.shouldShowRequestPermissionRationale(this.mainActivity, "android.permission.ACCESS_COARSE_LOCATION");
        Log.e(">>>>>>>>>>>", "requestLocationPermission: " + fineRationale + " : " + coarseRationale + " : " + false);
        // If a rationale is due for either permission, the user sees an explanation first, and
        // DialogClickHandler carries the origin, callback and permissions to act on OK; otherwise
        // the system request is made at once.
        if (fineRationale || coarseRationale) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.mainActivity);
            String message = this.mainActivity.getString(R.string.requires_location_permission);
            alertBuilder.setMessage(message);
            DialogClickHandler clickHandler = new DialogClickHandler(this.mainActivity, origin, callback, locationPermissions);
            alertBuilder.setPositiveButton(android.R.string.ok, clickHandler);
            alertBuilder.show();
        } else {
            // Parked on the activity for its permission-result step; 5454 is the request code
            // passed with the request.
            this.mainActivity.geoOrigin = origin;
            this.mainActivity.geoCallback = callback;
            ActivityCompat.requestPermissions(this.mainActivity, locationPermissions, 5454);
        }
    }

    /** Exit fullscreen video. */
    @Override
    public final void onHideCustomView() {
        // Undoes onShowCustomView: removes the view, restores the saved flags and orientation,
        // then notifies the callback.
        MainActivity activity = this.hostActivity;
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.removeView(this.customView);
        this.customView = null;
        activity.getWindow().getDecorView().setSystemUiVisibility(this.originalUiVisibility);
        activity.setRequestedOrientation(this.originalOrientation);
        // Notifying the callback lets the WebView take the video back; both fullscreen fields end
        // up null.
        this.customViewCallback.onCustomViewHidden();
        this.customViewCallback = null;
        activity.webView.clearFocus();
    }

    /** JS alert() — shown in a dialog. */
    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        new AlertDialog.Builder(view.getContext()).setTitle(this.appTitle).setMessage(message)
                .setPositiveButton("OK", new AlertOkListener())
                .create().show();
        // The result is confirmed as soon as the dialog is shown, not when OK is tapped, so the
        // page's script continues without waiting; true marks the dialog as handled here.
        result.confirm();
        return true;
    }

    /** JS confirm() — cancel/OK tied back to the result. */
    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        new AlertDialog.Builder(view.getContext()).setTitle(this.appTitle).setMessage(message)
                .setPositiveButton(android.R.string.ok, new JsResultClickListener(result, 1))
                .setNegativeButton(android.R.string.cancel, new JsResultClickListener(result, 0))
                .show();
        return true;
    }

    /** JS prompt() — text field, OK tied back to the result. */
    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Built on promptActivity rather than on the WebView's context, unlike the alert and
        // confirm dialogs.
        EditText input = new EditText(this.promptActivity);
        // A plain single-line text field.
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(defaultValue);
        new AlertDialog.Builder(this.promptActivity).setTitle(this.appTitle).setView(input).setMessage(message)
                .setPositiveButton(android.R.string.ok, new PromptButtonListener(1, result, input))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> result.cancel())
                .create().show();
        return true;
    }

    /** The page asked for a permission (mic/camera) — handled on the UI thread. */
    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        // runOnUiThread runs the task at once when already on the UI thread and otherwise posts
        // it; WebPermissionTask gets this client and the request.
        this.hostActivity.runOnUiThread(new WebPermissionTask(this, request));
    }

    /** Tracks page progress; shows the WebView once loading completes and hides the progress bar. */
    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        MainActivity activity = this.hostActivity;
        // pageLoading is true during loading and reset to false only at progress 100, when the
        // WebView is also made visible.
        activity.pageLoading = true;
        if (newProgress == 100) {
            activity.pageLoading = false;
            activity.webView.setVisibility(View.VISIBLE);
        }
        // Hides the progress bar on every progress update, not only at completion.
        activity.progressBar.setVisibility(View.GONE);
    }

    /** Enter fullscreen video. */
    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        // A second show while a view is already active only exits fullscreen; the new view and
        // callback are not used.
        if (this.customView != null) { this.onHideCustomView(); return; }
        this.customView = view;
        Activity activity = this.hostActivity;
        // Saved before anything changes, so onHideCustomView can put them back.
        this.originalUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        this.originalOrientation = activity.getRequestedOrientation();
        this.customViewCallback = callback;
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        // MATCH_PARENT in both dimensions, so the video covers the whole decor view.
        decor.addView(this.customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Immersive fullscreen hides the status and navigation bars and lays the content out
        // beneath them; the saved flags are restored on hide.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /** File chooser — gates on storage/camera permissions, then opens the chooser or requests what is missing. */
    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // From Android 13 (TIRAMISU) on, storage counts as granted without checking the two
        // storage permissions.
        boolean storageImplied = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        // hasStorage is an int flag: 1 when storage counts as granted, 0 when it does not.
        int hasStorage = (storageImplied || (ContextCompat.checkSelfPermission(this.mainActivity, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this.mainActivity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED)) ? 1 : 0;
        boolean hasCamera = ContextCompat.checkSelfPermission(this.mainActivity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
        // uptimeMillis is monotonic, so wall-clock changes do not affect the one-second gap.
        long now = SystemClock.uptimeMillis();
        ValueCallback<Uri[]> pendingCallback = this.mainActivity.filePathCallback;
        // Ignore a second request arriving within a second of the previous one.
        if (pendingCallback != null && now - this.mainActivity.lastFileChooserTime < 1000L) {
            // The new request is answered with null, while the older pending callback stays in
            // place.
            filePathCallback.onReceiveValue(null);
            return true;
        }
        // Outside that window, any older pending callback is answered with null before the new one
        // replaces it, so no callback is left unanswered.
        this.mainActivity.lastFileChooserTime = now;
        if (pendingCallback != null) {
            pendingCallback.onReceiveValue(null);
            this.mainActivity.filePathCallback = null;
        }
        MainActivity host = this.mainActivity;
        // When bridgeReady is set, returning false hands the request to WebView's default
        // handling, and the new callback is not stored.
        if (host.bridgeReady) return false;
        host.filePathCallback = filePathCallback;
        // The capture recovery state is reset to this page's URL with no capture started, before
        // any dialog or permission prompt.
        MediaCapture recovery = host.captureRecoveryState;
        recovery.pageUrl = webView.getUrl();
        recovery.capturedImage = null;
        recovery.capturedVideo = null;
        recovery.captureStarted = false;
        // With both storage and camera granted, the chooser opens now and the stored callback
        // waits for its result.
        if (hasStorage != 0 && hasCamera) {
            this.mainActivity.showFileChooser(fileChooserParams);
            return true;
        }
        // The params are kept on the activity so the chooser can be opened with them after the
        // permission request.
        this.mainActivity.fileChooserParams = fileChooserParams;
        ArrayList<String> ungrantedPerms = new ArrayList<>();
        // Only permissions whose AppPaths access flag is on are requested; e.g. camera missing
        // with cameraAccess off and storage granted leaves the list empty.
        if (!hasCamera && AppPaths.cameraAccess) {
            ungrantedPerms.add("android.permission.CAMERA");
        }
        if (hasStorage == 0 && AppPaths.fileAccess) {
            ungrantedPerms.add("android.permission.READ_EXTERNAL_STORAGE");
            ungrantedPerms.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        // When nothing missing is wanted (its access is off), the chooser opens at once.
        if (!ungrantedPerms.isEmpty()) {
            // Uses the activity's own requestPermissions with request code 354.
            this.mainActivity.requestPermissions(ungrantedPerms.toArray(new String[0]), 354);
        } else {
            this.mainActivity.showFileChooser(fileChooserParams);
        }
        return true;
    }
}
