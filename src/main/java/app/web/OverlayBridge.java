/*
 * JavaScript bridge method that lets the page set whether overlays cover content. The value is
 * applied on the UI thread through an OverlayTask of kind 2.
 */
package app.web;

import android.webkit.JavascriptInterface;

import com.pelnorex.leaguesheet.MainActivity;

import r7.OverlayTask;

public final class OverlayBridge {
    public final MainActivity activity;

    public OverlayBridge(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @JavascriptInterface
    public void setOverlaysContent(boolean overlaysContent) {
        this.activity.runOnUiThread(new OverlayTask(2, this, overlaysContent));
    }
}
