/*
 * Runs the exit of a bottom sheet dialog. It fades the window dim to zero and slides the sheet
 * down by its own height, then hands off to ActionSheetTask when the slide ends. The shared
 * one-slot handled array makes every call after the first a no-op. Back key, touch-outside and
 * other triggers can therefore all call accept without starting a second exit.
 */
package app.web;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelnorex.leaguesheet.MainActivity;

import java.util.function.Consumer;

/** BottomSheetDismissConsumer — Animates the bottom sheet off-screen on demand. */
public final class BottomSheetDismissConsumer implements Consumer {
    public final MainActivity activity;
    /**
     * One-slot array used as a latch; any caller holding the same array also sees it set.
     */
    public final boolean[] handled;
    public final LinearLayout content;
    public final BottomSheetDialog dialog;
    public final WebView webView;

    public BottomSheetDismissConsumer(MainActivity activity, boolean[] handled, LinearLayout content, BottomSheetDialog dialog, WebView webView) {
        this.activity = activity;
        this.handled = handled;
        this.content = content;
        this.dialog = dialog;
        this.webView = webView;
    }

    /** Fades the dim, slides the sheet off-screen, then runs the end action. Guarded against re-entry. */
    @Override
    public final void accept(Object url) {
        // The latch is set before any animation starts, so a second call made during the 220 ms
        // exit returns at once.
        if (handled[0]) return;
        handled[0] = true;

        // The sheet's parent is animated when there is one, so the whole sheet container moves,
        // not just the inner content.
        final View target = (content.getParent() instanceof View) ? (View) content.getParent() : content;
        // A view that has not been laid out reports height 0, so the screen height is used instead
        // to make sure it still leaves the screen. For example, a 600 px sheet moves 600 px, and
        // an unmeasured one moves heightPixels.
        final int slideDistance = target.getHeight() > 0 ? target.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        final Window window = dialog.getWindow();
        if (window != null) {
            // Starts from the window's current dim, not a fixed value, so the fade has no visible
            // jump.
            ValueAnimator dimAnimator = ValueAnimator.ofFloat(window.getAttributes().dimAmount, 0f);
            dimAnimator.setDuration(220);
            dimAnimator.addUpdateListener(new WindowDimUpdateListener(window, 0));
            dimAnimator.start();
        }
        // url must be null or a String because of the cast. ActionSheetTask runs only once the
        // slide animation ends.
        target.animate().translationY(slideDistance).setDuration(220).setInterpolator(new AccelerateInterpolator(1.3f)).withEndAction(new ActionSheetTask(activity, dialog, webView, (String) url)).start();
    }
}
