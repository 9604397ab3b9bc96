/*
 * Tracks network availability for WebRenroNex. onAvailable while disabled sets enabled and submits
 * task 12. Every onLost clears enabled and submits task 13.
 */
package app.renronex;

import android.net.ConnectivityManager;
import android.net.Network;

public final class NetworkWatcher extends ConnectivityManager.NetworkCallback {
    public final WebRenroNex manager;

    public NetworkWatcher(WebRenroNex manager) {
        this.manager = manager;
    }

    @Override
    public final void onAvailable(Network network) {
        if (!manager.enabled) {
            manager.enabled = true;
            manager.submitTask(12);
        }
    }

    @Override
    public final void onLost(Network network) {
        manager.enabled = false;
        manager.submitTask(13);
    }
}
