/*
 * Asks a view to have window insets applied again whenever a layout pass changes its bounds.
 */
package app.web;

import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    /** Re-dispatches insets when the web container's bounds change. */
    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Layout passes that keep all four edges the same are ignored, so insets are not requested
        // over and over.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            view.requestApplyInsets();
        }
    }
}
