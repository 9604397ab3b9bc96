/*
 * An animator update listener that writes each animated float into a window's dimAmount, so a
 * ValueAnimator can fade the dim behind a dialog.
 */
package app.web;

import android.animation.ValueAnimator;
import android.view.Window;
import android.view.WindowManager;

// Applies an animated dim amount to a window
public final class WindowDimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Window window;

    public WindowDimUpdateListener(Window window, int mode) {
        this.mode = mode;
        this.window = window;
    }

    /** Applies the animated dimAmount value to the window attributes. */
    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Both branches do the same work, so mode does not change the result.
        switch (mode) {
            case 0: {
                WindowManager.LayoutParams lp = window.getAttributes();
                // The animator must produce Float values, as ValueAnimator.ofFloat does; any other
                // type throws here.
                lp.dimAmount = (Float) animation.getAnimatedValue();
                // The params have to be written back with setAttributes for the new dim amount to
                // reach the window.
                window.setAttributes(lp);
                break;
            }
            default: {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount = (Float) animation.getAnimatedValue();
                window.setAttributes(lp);
                break;
            }
        }
    }
}
