/*
 * Runnable that requests the notification permission for MainActivity. Task 0 only reposts itself
 * as task 1 on the UI thread. Any other task builds the permission list and requests it with
 * request code 10.
 */
package app.web;

import android.os.Build;

import com.pelnorex.leaguesheet.MainActivity;

import java.util.ArrayList;

public final class PermissionTask implements Runnable {
    public final MainActivity activity;

    public PermissionTask(MainActivity mainActivity, int task) {
        this.task = task;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.task) {
            case 0:
                // Re-posts the work (kind 1, the request) to the UI thread.
                this.activity.runOnUiThread(new PermissionTask(this.activity, 1));
                return;
            default:
                ArrayList<String> permissions = new ArrayList<>();
                // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); on
                // older versions the list stays empty and nothing is requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissions.add("android.permission.POST_NOTIFICATIONS");
                }
                if (!permissions.isEmpty()) {
                    this.activity.requestPermissions(permissions.toArray(new String[permissions.size()]), 10);
                }
                return;
        }
    }

    public final int task;
}
