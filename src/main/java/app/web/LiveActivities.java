/*
 * Keeps a static, process-wide list of activities as the platform reports their creation and
 * destruction. Only those two callbacks change the list, and the other lifecycle events are
 * ignored.
 */
package app.web;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

/** The list of the app's live activities, in the order they were created. */
public final class LiveActivities implements Application.ActivityLifecycleCallbacks {
    /**
     * Not synchronized. An activity stays listed from onActivityCreated until onActivityDestroyed,
     * and remove drops only the first matching entry.
     */
    public static final ArrayList<Activity> activities = new ArrayList<>();

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { activities.add(activity); }
    @Override public void onActivityDestroyed(Activity activity) { activities.remove(activity); }
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
