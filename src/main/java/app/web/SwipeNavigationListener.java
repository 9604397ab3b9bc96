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

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling can arrive without its down event. Such flings are ignored.
        if (e1 == null || e2 == null)return false;
        // Multi-touch gestures are not treated as navigation and are left to the WebView.
        if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
            return false;
        }

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        try {
            final int SWIPE_MIN_DISTANCE = 100;
            final int SWIPE_THRESHOLD_VELOCITY = 800;
            final int F_DISTANCE = 30;

            // A leftward fling needs more than 100 px of travel, more than 800 px/s, and a start
            // within 30 px of the right edge. On a 1080 px screen that means starting at x above
            // 1050.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if (e1.getX() > screenWidth - F_DISTANCE) {
                    if (activity.webView.canGoForward()) {
                        activity.webView.goForward();
                    }
                    return true;
                }
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY
                    && e1.getX() < F_DISTANCE) {
                // A rightward fling starting within 30 px of the left edge goes back. The gesture
                // is consumed even when there is no history.
                if (activity.webView.canGoBack()) {
                    activity.webView.goBack();
                }
                return true;
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    // Confirmed single taps are consumed
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return true; // Consume
    }
}
