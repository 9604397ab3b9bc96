package app.web;

import android.view.View;
import android.widget.Toast;

import com.pelnorex.leaguesheet.MainActivity;
import com.pelnorex.leaguesheet.R;
import com.pelnorex.leaguesheet.SplashScreen;

/** Runs one UI action on the main activity, chosen by {@code action}. */
public final class UiActionRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public UiActionRunnable(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            case 0 -> {
                // Load the home page.
                activity.webView.loadUrl("https://home.example");
            }
            case 1 -> {
                // Load the local server root.
                activity.webView.loadUrl(AppPaths.localServerUrl() + "/");
            }
            case 2 -> {
                // Report that the local server could not be started.
                Toast.makeText(activity, "Failed to start local server.", Toast.LENGTH_SHORT).show();
            }
            case 3 -> {
                // Hide the WebView and show the overlay view.
                View view = activity.webView;
                if (view != null) {
                    // Only this case null-checks the views; case 5 assumes customView exists.
                    view.setVisibility(View.GONE);
                }
                View overlay = activity.customView;
                if (overlay != null) {
                    overlay.setVisibility(View.VISIBLE);
                }
            }
            case 4 -> {
                // Show the progress bar.
                activity.progressBar.setVisibility(View.VISIBLE);
            }
            case 5 -> {
                // Show the overlay view.
                activity.customView.setVisibility(View.VISIBLE);
            }
            case 6 -> {
                // Hide the progress bar and tell the user no app can handle the download.
                activity.progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, activity.getResources().getString(R.string.download_noapp), Toast.LENGTH_LONG).show();
            }
            default -> {
                // Reset the pending time and notify the splash screen, or flag it if none is showing.
                if (activity.lastRetryTime != 0L) {
                    activity.lastRetryTime = 0L;
                    SplashScreen splashScreen = SplashScreen.instance;
                    if (splashScreen != null && !splashScreen.isFinishing() && !splashScreen.isDestroyed()) {
                        splashScreen.runOnUiThread(new SplashRunnable(splashScreen, 1));
                    } else {
                        SplashScreen.finishRequested = true;
                    }
                }
            }
        }
    }
}
