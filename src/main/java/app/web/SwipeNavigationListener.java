/*
 * A gesture listener that turns horizontal flings starting at a screen edge into history
 * navigation on activity.webView, and swallows confirmed single taps.
 */
package app.web;

import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pelnorex.leaguesheet.MainActivity;

/**
 * Edge-swipe navigation. A fling entering from the edge triggers
 * webView.goBack()/goForward(). Confirmed single taps are consumed.
 */
public final class SwipeNavigationListener extends GestureDetector.SimpleOnGestureListener {
    public final MainActivity activity;

    public SwipeNavigationListener(MainActivity activity) {
        this.activity = activity;
    }

    public boolean onFling(MotionEvent down, MotionEvent move, float velocityX, float velocityY) {
        // Either event may be null, and multi-touch flings are ignored, so a pinch never
        // navigates.
        if (down == null || move == null)return false;
        if (down.getPointerCount() > 1 || move.getPointerCount() > 1) {
            return false;
        }

        DisplayMetrics dm = new DisplayMetrics();
        // Screen width is read again on every fling, so the edge test follows the current display
        // size.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        try {
            final int SWIPE_MIN_DISTANCE = 100;
            final int SWIPE_THRESHOLD_VELOCITY = 800;
            final int EDGE_WIDTH = 30;

            // A leftward fling needs more than 100 px of travel and more than 800 px/s. It goes
            // forward only if it began within 30 px of the right edge; on a 1080 px screen, for
            // example, down.x must exceed 1050.
            if (down.getX() - move.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if (down.getX() > screenWidth - EDGE_WIDTH) {
                    if (activity.webView.canGoForward()) {
                        activity.webView.goForward();
                    }
                    // The fling is consumed even when there is no forward entry to go to.
                    return true;
                }
            } else if (move.getX() - down.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY
                    && down.getX() < EDGE_WIDTH) {
                if (activity.webView.canGoBack()) {
                    activity.webView.goBack();
                }
                return true;
            }
        } catch (Exception ignored) {
        }

        // Flings that fail the distance, speed or edge test, or that throw, fall through to false.
        return false;
    }

    // Confirmed single taps are consumed
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return true; // Consume
    }
}
