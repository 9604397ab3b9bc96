package app.web;

import androidx.datastore.preferences.protobuf.j_2;

import app.config.RuntimeFlags;
import com.pelnorex.leaguesheet.CustomWebView;
import com.pelnorex.leaguesheet.MainActivity;

import java.util.List;

/** Follows the keyboard (IME, type mask 8) while it animates and passes its height to the activity. */
public final class InsetsCallback extends j_2 {
    public final MainActivity activity;

    public InsetsCallback(MainActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final void d(x5.b1_2 animation) {
        if ((animation.a.d() & 8) != 0) {
            MainActivity activity = this.activity;
            activity.isResumed = false;
            if (activity.brightnessLocked) {
                activity.brightnessLocked = false;
                MainActivity.applySoftInputMode(activity, true);
            }
        }
    }

    @Override
    public final void e(x5.b1_2 animation) {
        if ((animation.a.d() & 8) != 0) {
            activity.isResumed = true;
        }
    }

    @Override
    public final x5.v1_2 f(x5.v1_2 insets, List runningAnimations) {
        MainActivity activity = this.activity;
        if (!activity.brightnessLocked) {
            activity.applyInsets(insets.a.h(8).d, false);
        }
        return insets;
    }

    @Override
    public final tc.a_2 g(x5.b1_2 animation, tc.a_2 bounds) {
        MainActivity activity = this.activity;
        if ((animation.a.d() & 8) != 0) {
            int mode = RuntimeFlags.mode;
            if ((mode == 0 ? 1 : mode) != 2) {
                CustomWebView webView = activity.webView;
                x5.v1_2 insets = x5.g0_2.a(webView);
                if (insets != null) {
                    activity.applyInsets(insets.a.h(8).d, true);
                }
            }
        }
        return bounds;
    }
}
