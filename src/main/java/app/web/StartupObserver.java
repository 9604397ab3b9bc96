/*
 * Tracks whether the app process is in the foreground, logging each change.
 */
package app.web;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/** Follows the app process into the foreground and the background. */
public final class StartupObserver implements DefaultLifecycleObserver {
    /**
     * Written from the lifecycle callbacks and marked volatile, so a read from any thread sees the
     * latest value. It is false until the first onStart.
     */
    public static volatile boolean inForeground;

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        inForeground = true;
        Log.d("appshell", "app in foreground");
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        inForeground = false;
        Log.d("appshell", "app in background");
    }
}
