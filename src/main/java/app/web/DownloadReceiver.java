package app.web;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.webbridge.CdnIndexStore;

import com.pelnorex.leaguesheet.CustomWebView;
import com.pelnorex.leaguesheet.MainActivity;
import com.pelnorex.leaguesheet.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import androidx.core.graphics.ColorUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One receiver for three broadcast kinds. Kind 0 handles DownloadManager completion, kind 1
 * handles "cdn.download.finished", and any other value tracks progress broadcasts for the splash
 * screen.
 */
public final class DownloadReceiver extends BroadcastReceiver {

    public final MainActivity host;

    public DownloadReceiver(MainActivity mainActivity, int i) {
        super();
        this.kind = i;
        this.host = mainActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                String action = intent.getAction();
                if (!"android.intent.action.DOWNLOAD_COMPLETE".equals(action)) {
                    return;
                }
                long longExtra = intent.getLongExtra("extra_download_id", 0L);
                MainActivity mainActivity = MainActivity.instance;
                this.host.getClass();
                DownloadManager downloadManager = (DownloadManager) this.host.getSystemService("download");
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(new long[]{longExtra});
                Cursor cursorQuery = downloadManager.query(query);
                // With no matching row nothing opens, but the cursor is still closed below.
                if (cursorQuery.moveToFirst()) {
                    int i = cursorQuery.getInt(cursorQuery.getColumnIndex("status"));
                    String string = cursorQuery.getString(cursorQuery.getColumnIndex("local_uri"));
                    String string2 = cursorQuery.getString(cursorQuery.getColumnIndex("media_type"));
                    // Status 8 is DownloadManager.STATUS_SUCCESSFUL. Failed, paused or pending
                    // downloads and rows without a local file are ignored.
                    if (i == 8 && string != null) {
                        // Calendar files open with no toast, and failures are only logged. Every
                        // other type shows "Saved to SD card" first, and a failure to open adds
                        // the download_noapp toast.
                        if (string2.equalsIgnoreCase("text/calendar")) {
                            Uri uri = Uri.parse(string);
                            if (string2.equalsIgnoreCase("text/calendar")) {
                                try {
                                    MainActivity mainActivity2 = this.host;
                                    mainActivity2.openFileWithExternalApp(mainActivity2, uri, string2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Toast.makeText(this.host, "Saved to SD card", 1).show();
                            try {
                                MainActivity mainActivity3 = this.host;
                                mainActivity3.openFileWithExternalApp(mainActivity3, Uri.parse(string), string2);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                Toast.makeText(this.host, this.host.getString(R.string.download_noapp), 1).show();
                            }
                        }
                    }
                }
                cursorQuery.close();
                return;
            case 1:
                Log.e(">>>>>>>>>>>", "CDN Download received: ");
                if ("cdn.download.finished".equals(intent.getAction())) {
                    String stringExtra = intent.getStringExtra("data");
                    try {
                        // Malformed data lands in the outer catch, so nothing is stored or
                        // acknowledged.
                        JSONObject json = new JSONObject(stringExtra);
                        // The acknowledge flag is set before the store and the acknowledgement, so
                        // both receive it.
                        json.put("acknowledge", true);
                        CdnIndexStore cdnIndexStore = this.host.cdnIndexStore;
                        CustomWebView webView = this.host.webView;
                        cdnIndexStore.getClass();
                        // A failed store is logged and does not stop the acknowledgement below.
                        try {
                            cdnIndexStore.upsertLocalItem(context, json);
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                        try {
                            // A missing "index" key throws JSONException here and skips the
                            // acknowledgement.
                            CdnIndexStore.acknowledgeChange(json.getString("index"), webView, json);
                        } catch (JSONException e4) {
                            e4.printStackTrace();
                        }
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                }
                return;
            default:
                String action2 = intent.getAction();
                ConstraintLayout constraintLayout = (ConstraintLayout) this.host.findViewById(R.id.splashContainer);
                LinearProgressIndicator linearProgressIndicator = (LinearProgressIndicator) this.host.findViewById(R.id.pbLocalServer);
                if ("download_progress".equals(action2)) {
                    int i2 = intent.getIntExtra("progress", 0);
                    int i3 = intent.getIntExtra("total", 0);
                    // Progress as a whole percentage, truncated: progress 30 of total 120 gives
                    // 25.
                    int percent = (int) (((double) i2) / i3 * 100.0d);
                    Log.e(">>>>>>>>>>>", "Server Download progress: " + percent + "% (" + i3 + ")");
                    linearProgressIndicator.setProgress(percent);
                    linearProgressIndicator.setVisibility(0);
                    // progressColorsSet limits the colour setup to the first progress broadcast. It is
                    // set even when the background is not a ColorDrawable.
                    if (!this.host.progressColorsSet) {
                        Drawable background = constraintLayout.getBackground();
                        if (background instanceof ColorDrawable) {
                            // Dark indicator on light backgrounds, light indicator on dark ones
                            int indicatorColor;
                            if (ColorUtils.calculateLuminance(((ColorDrawable) background).getColor()) > 0.5d) {
                                // -16777216 is opaque black (0xFF000000); the -1 below is opaque
                                // white.
                                indicatorColor = -16777216;
                            } else {
                                indicatorColor = -1;
                            }
                            // The track uses the indicator colour with alpha 51.
                            int trackColor = ColorUtils.setAlphaComponent(indicatorColor, 51);
                            linearProgressIndicator.setIndicatorColor(indicatorColor);
                            linearProgressIndicator.setTrackColor(trackColor);
                        }
                        this.host.progressColorsSet = true;
                    }
                    // 8 is View.GONE; a hidden splash is shown again while progress arrives.
                    if (constraintLayout.getVisibility() == 8) {
                        constraintLayout.setVisibility(0);
                    }
                }
                // Completion and error each hide the indicator before handing off to the activity.
                if ("download_complete".equals(action2)) {
                    linearProgressIndicator.setVisibility(8);
                    this.host.onDownloadComplete();
                }
                if ("download_error".equals(action2)) {
                    Log.e(">>>>>>>>>>>", "onReceive: Network error");
                    linearProgressIndicator.setVisibility(8);
                    this.host.onDownloadError();
                    return;
                }
                return;
        }
    }

    public final int kind;
}
