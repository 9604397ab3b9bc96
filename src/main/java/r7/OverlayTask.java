package r7;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import app.web.OverlayBridge;
import com.pelnorex.leaguesheet.MainActivity;

/** Runs an OverlayBridge change on the UI thread; kind 2 lets the page draw under the system bars or not. */
public final class OverlayTask implements Runnable {
    public final int kind;
    public final OverlayBridge bridge;
    public final boolean value;

    public OverlayTask(int kind, OverlayBridge bridge, boolean value) {
        this.kind = kind;
        this.bridge = bridge;
        this.value = value;
    }

    @Override
    public void run() {
        MainActivity activity = bridge.activity;
        // Content under the bars gets the safe-area insets (MainCallbacks) instead of padding.
        activity.edgeToEdgeOverride = value;
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), !value);
        ViewCompat.requestApplyInsets(activity.getWindow().getDecorView());
    }
}
