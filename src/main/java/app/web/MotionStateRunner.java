package app.web;

import com.pelnorex.leaguesheet.MainActivity;

// Posts the motion/gyroscope active flag to the page's JS
public final class MotionStateRunner implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final boolean active;

    public MotionStateRunner(MainActivity activity, boolean active, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.active = active;
    }

    /** Mode 0 sets window.motionActive, any other mode sets window.gyroscopeActive. */
    @Override
    public final void run() {
        // active is written as true or false, giving for example "window.motionActive = true;".
        // evaluateJavascript must run on the WebView's UI thread.
        switch (mode) {
            case 0: activity.webView.evaluateJavascript("window.motionActive = " + active + ";", null); break;
            default: activity.webView.evaluateJavascript("window.gyroscopeActive = " + active + ";", null); break;
        }
    }
}
