/*
 * Holds one MainActivity reference in a final field set by the constructor.
 */
package app.web;

import com.pelnorex.leaguesheet.MainActivity;

public final class ActivityHolder {
    public final MainActivity activity;

    public ActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}
