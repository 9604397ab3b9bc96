/*
 * Serves MainActivity in three roles and reads and writes its fields directly. As the insets
 * listener it turns bar and cutout insets into safe-area values clipped to the view, sends changed
 * values to the page, moves the refresh spinner, and reports the keyboard inset on every pass.
 * onResult only makes the WebView visible. As the activity result callback it either requests an
 * FCM token after a notification permission grant or routes an Auth Tab result to a load, a page
 * error callback or a log.
 */
package app.web;

import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.browser.auth.AuthTabIntent;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.tasks.ScheduledCommand;

import com.pelnorex.leaguesheet.MainActivity;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * One class serves three callback roles. mode changes only onActivityResult: 1 handles a
 * notification-permission result, and any other value handles an Auth Tab result.
 */
public final class MainCallbacks implements ActivityResultCallback<Object>, ActivityCallback, OnApplyWindowInsetsListener {
    public final int mode;
    public final MainActivity activity;

    public MainCallbacks(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        MainActivity mainActivity = this.activity;
        if (mainActivity.isSafeAreaEnabled()) {
            // Each edge takes the larger of the bar inset for type mask 519 and the display cutout
            // inset, so whichever intrudes further wins.
            Insets barInsets = insets.getInsets(519);
            Insets cutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
            int top = Math.max(barInsets.top, cutoutInsets.top);
            int bottom = Math.max(barInsets.bottom, cutoutInsets.bottom);
            int left = Math.max(barInsets.left, cutoutInsets.left);
            int right = Math.max(barInsets.right, cutoutInsets.right);
            // The root view's size serves as the window size; if it or this view has not been laid
            // out yet (any size 0), the insets are used without clipping.
            View rootView = view.getRootView();
            int width = rootView.getWidth();
            int height = rootView.getHeight();
            // Keep only the part of each inset that overlaps this view
            if (width > 0 && height > 0 && view.getWidth() > 0 && view.getHeight() > 0) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                int viewLeft = location[0];
                int viewRight = view.getWidth() + location[0];
                int viewTop = location[1];
                int viewBottom = view.getHeight() + location[1];
                // Insets count from the window edges, so each one is shifted by the view's
                // position and clamped to 0..view size; e.g. top 80 with the view at y 100 gives
                // max(0, -20) = 0, and bottom 120 for a view ending at 2400 in a 2400-high root
                // gives 2400 - 2280 = 120.
                top = Math.max(0, Math.min(top - viewTop, view.getHeight()));
                bottom = Math.max(0, Math.min(viewBottom - (height - bottom), view.getHeight()));
                left = Math.max(0, Math.min(left - viewLeft, view.getWidth()));
                right = Math.max(0, Math.min(viewRight - (width - right), view.getWidth()));
            }
            // safeAreaTop holds the top inset. The page receives new values only when some
            // edge changes, so repeated identical insets inject nothing.
            if (top != mainActivity.safeAreaTop || bottom != mainActivity.safeAreaBottom || left != mainActivity.safeAreaLeft || right != mainActivity.safeAreaRight) {
                mainActivity.safeAreaTop = top;
                mainActivity.safeAreaBottom = bottom;
                mainActivity.safeAreaLeft = left;
                mainActivity.safeAreaRight = right;
                mainActivity.injectSafeAreaInsets();
                if (mainActivity.edgeToEdgeOverride) {
                    SwipeRefreshLayout swipeRefreshLayout = mainActivity.swipeRefresh;
                    // refreshInsetTop is the top inset last applied to the spinner, so the spinner
                    // moves only when the top edge changes.
                    if (swipeRefreshLayout != null && mainActivity.safeAreaTop != mainActivity.refreshInsetTop) {
                        // Integer.MIN_VALUE marks base offsets not yet captured; saving them once
                        // makes later updates add the inset to the base, e.g. base 0/130 with top
                        // 80 gives 80/210, and a later top 60 gives 60/190 instead of stacking.
                        if (mainActivity.refreshStartOffset == Integer.MIN_VALUE) {
                            mainActivity.refreshStartOffset = swipeRefreshLayout.getProgressViewStartOffset();
                            mainActivity.refreshEndOffset = mainActivity.swipeRefresh.getProgressViewEndOffset();
                        }
                        int topInset = mainActivity.safeAreaTop;
                        mainActivity.refreshInsetTop = topInset;
                        int start = mainActivity.refreshStartOffset + topInset;
                        int end = mainActivity.refreshEndOffset + topInset;
                        // Move the refresh spinner below the top inset
                        mainActivity.swipeRefresh.setProgressViewOffset(false, start, end);
                    }
                }
            }
        }
        // The keyboard inset is reported even when safe areas are off or unchanged, and the insets
        // are returned unchanged.
        mainActivity.updateImeInset(insets.getInsets(WindowInsetsCompat.Type.ime()).bottom, true);
        return insets;
    }

    @Override
    public void onResult() {
        this.activity.webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(Object result) {
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 1:
                Boolean granted = (Boolean) result;
                // In mode 1 the result is the grant as a Boolean; a grant hands the token
                // request's completion to SandboxController, a denial only sets
                // notificationPermissionDenied.
                if (granted.booleanValue()) {
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new SandboxController(mainActivity));
                } else if (!mainActivity.notificationPermissionDenied) {
                    mainActivity.notificationPermissionDenied = true;
                }
                break;
            default:
                // Any mode other than 1 treats the result as an Auth Tab result, and a null result
                // does nothing.
                AuthTabIntent.AuthResult authResult = (AuthTabIntent.AuthResult) result;
                if (authResult != null) {
                    int resultCode = authResult.resultCode;
                    if (resultCode == AuthTabIntent.RESULT_OK) {
                        Uri uri = authResult.resultUri;
                        String url = uri == null ? null : uri.toString();
                        // A null Uri gives a null url, which still goes through isAuthCallbackUrl;
                        // only accepted URLs are loaded.
                        if (!mainActivity.isAuthCallbackUrl(url)) {
                            Log.w("WebShell", "Auth Tab returned an unexpected callback: " + url);
                        } else if (mainActivity.webView == null) {
                            Log.w("WebShell", "Auth Tab callback arrived with no WebView; leaving it pending");
                        } else {
                            // The pending callback is cleared first, and clearCache(false) drops
                            // only the in-memory cache, keeping disk files, before the URL loads.
                            mainActivity.storePendingAuthCallback(null);
                            mainActivity.webView.clearCache(false);
                            Log.d("WebShell", "Auth callback received from Auth Tab: " + url);
                            mainActivity.webView.loadUrl(url);
                        }
                    } else if (resultCode == AuthTabIntent.RESULT_VERIFICATION_FAILED || resultCode == AuthTabIntent.RESULT_VERIFICATION_TIMED_OUT) {
                        // A verification failure clears the pending callback, logs the host, and,
                        // with a WebView present, calls window.onAuthCallbackError(host, code)
                        // when the page defines it.
                        String authHost = mainActivity.getAuthHost();
                        mainActivity.storePendingAuthCallback(null);
                        Log.e("WebShell", "Auth Tab could not verify https://" + authHost + " (code " + resultCode + "). Serve https://" + authHost + "/.well-known/assetlinks.json for this app's signing key \u2014 an unverified host strands the sign-in in the browser.");
                        if (mainActivity.webView != null) {
                            StringBuilder js = new StringBuilder("if (typeof window.onAuthCallbackError === 'function') { window.onAuthCallbackError('");
                            if (authHost == null) {
                                authHost = "";
                            }
                            // Backslashes are escaped before quotes so a quote's added backslash
                            // is not doubled: host a'b becomes a\'b inside the single-quoted
                            // string; a null host goes out as an empty string.
                            js.append(authHost.replace("\\", "\\\\").replace("'", "\\'"));
                            js.append("', ");
                            js.append(resultCode);
                            js.append("); }");
                            String script = js.toString();
                            // The script is wrapped in ScheduledCommand with action 6 and posted
                            // through runOnUiThread.
                            mainActivity.runOnUiThread(new ScheduledCommand(6, mainActivity, script));
                        }
                    } else if (mainActivity.getAuthHost() != null) {
                        Log.d("WebShell", "Auth Tab closed with no callback; the flow may still return through the App Link.");
                    }
                }
                break;
        }
    }
}
