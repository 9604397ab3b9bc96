/*
 * Follows the on-screen keyboard's inset animation and keeps MainActivity's keyboard state in step
 * with it. onPrepare marks the keyboard busy and applies a queued resize; onStart pushes the
 * current keyboard height once; onProgress pushes each frame's height unless a resize is still
 * pending; onEnd marks the keyboard idle again. Only animations whose type mask includes the IME
 * type touch keyboardIdle, but onProgress reports for any running animation.
 */
package app.web;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import app.config.RuntimeFlags;
import com.pelnorex.leaguesheet.CustomWebView;
import com.pelnorex.leaguesheet.MainActivity;

import java.util.List;

/** Follows the keyboard (the IME insets type) while it animates and passes its height to the activity. */
public final class InsetsCallback extends WindowInsetsAnimationCompat.Callback {
    public final MainActivity activity;

    public InsetsCallback(MainActivity activity) {
        // DISPATCH_MODE_STOP stops these callbacks from being passed on to child views.
        super(DISPATCH_MODE_STOP);
        this.activity = activity;
    }

    @Override
    public final void onPrepare(@NonNull WindowInsetsAnimationCompat animation) {
        if ((animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0) {
            MainActivity activity = this.activity;
            activity.keyboardIdle = false;
            if (activity.resizePending) {
                activity.resizePending = false;
                // The pending flag is cleared before applying, so a queued resize runs at most
                // once per keyboard animation.
                MainActivity.applySoftInputMode(activity, true);
            }
        }
    }

    @Override
    public final void onEnd(@NonNull WindowInsetsAnimationCompat animation) {
        if ((animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0) {
            activity.keyboardIdle = true;
        }
    }

    @Override
    public final WindowInsetsCompat onProgress(@NonNull WindowInsetsCompat insets, @NonNull List<WindowInsetsAnimationCompat> runningAnimations) {
        MainActivity activity = this.activity;
        if (!activity.resizePending) {
            activity.updateImeInset(insets.getInsets(WindowInsetsCompat.Type.ime()).bottom, false);
        }
        // Insets are returned unchanged, so the keyboard inset is not consumed here.
        return insets;
    }

    @Override
    public final WindowInsetsAnimationCompat.BoundsCompat onStart(@NonNull WindowInsetsAnimationCompat animation, @NonNull WindowInsetsAnimationCompat.BoundsCompat bounds) {
        MainActivity activity = this.activity;
        if ((animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0) {
            int mode = RuntimeFlags.mode;
            // A flag of 0 counts as 1, so the start-of-animation height is skipped only when the
            // flag is exactly 2.
            if ((mode == 0 ? 1 : mode) != 2) {
                CustomWebView webView = activity.webView;
                // Root insets can be null when the web view is not attached to a window; then no
                // height is sent.
                WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(webView);
                if (insets != null) {
                    activity.updateImeInset(insets.getInsets(WindowInsetsCompat.Type.ime()).bottom, true);
                }
            }
        }
        return bounds;
    }
}
