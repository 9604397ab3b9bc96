/*
 * Receives three families of broadcasts for the MainActivity host, chosen by kind. Kind 0 handles
 * DownloadManager completion: it looks up the finished download and opens a successful file with
 * an external app, showing a saved toast for non-calendar files. Kind 1 handles finished CDN
 * downloads: it marks the JSON payload as acknowledged, stores it in the host's CdnIndexStore and
 * reports the change to the WebView. Any other kind drives the splash screen's progress bar from
 * local server download progress, completion and error broadcasts, and calls back into the host
 * for the last two.
 */
package app.web;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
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

public final class DownloadReceiver extends BroadcastReceiver {

    /**
     * Supplies the system services, views, stores and callbacks used by every branch.
     */
    public final MainActivity host;

    public DownloadReceiver(MainActivity mainActivity, int kind) {
        super();
        this.kind = kind;
        this.host = mainActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                // Any other action reaching this receiver is ignored.
                String action = intent.getAction();
                if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    return;
                }
                // Defaults to 0 when the broadcast carries no download id extra.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
                DownloadManager downloadManager = (DownloadManager) this.host.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(new long[]{downloadId});
                Cursor cursor = downloadManager.query(query);
                // Only the first row is read; an empty cursor means the download is unknown, and
                // nothing is opened.
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    String mediaType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                    // Failed, paused or pending downloads and rows without a local file are ignored.
                    if (status == DownloadManager.STATUS_SUCCESSFUL && localUri != null) {
                        // Calendar files open directly without the saved toast, and a failure to
                        // open them is only printed.
                        if (mediaType.equalsIgnoreCase("text/calendar")) {
                            Uri uri = Uri.parse(localUri);
                            if (mediaType.equalsIgnoreCase("text/calendar")) {
                                try {
                                    this.host.openFileWithExternalApp(this.host, uri, mediaType);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Other types show the saved toast first, and a failure to open them
                            // adds a no-app toast.
                            Toast.makeText(this.host, "Saved to SD card", Toast.LENGTH_LONG).show();
                            try {
                                this.host.openFileWithExternalApp(this.host, Uri.parse(localUri), mediaType);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(this.host, this.host.getString(R.string.download_noapp), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                // The cursor is closed on both the found and the empty path.
                cursor.close();
                return;
            case 1:
                Log.e(">>>>>>>>>>>", "CDN Download received: ");
                // Kind 1 reacts only to cdn.download.finished, whose data extra holds a JSON
                // object.
                if ("cdn.download.finished".equals(intent.getAction())) {
                    String data = intent.getStringExtra("data");
                    try {
                        // Malformed data lands in the outer catch, so nothing is stored or
                        // acknowledged.
                        JSONObject json = new JSONObject(data);
                        // The acknowledge flag is set before the store and the acknowledgement, so
                        // both receive it.
                        json.put("acknowledge", true);
                        CdnIndexStore cdnIndexStore = this.host.cdnIndexStore;
                        CustomWebView webView = this.host.webView;
                        cdnIndexStore.getClass();
                        // A failed store is logged and does not stop the acknowledgement below.
                        try {
                            cdnIndexStore.upsertLocalItem(context, json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // A missing "index" key throws JSONException here and skips the
                            // acknowledgement.
                            CdnIndexStore.acknowledgeChange(json.getString("index"), webView, json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            default:
                String progressAction = intent.getAction();
                // Both views are looked up for every broadcast, before the action is checked.
                ConstraintLayout constraintLayout = (ConstraintLayout) this.host.findViewById(R.id.splashContainer);
                LinearProgressIndicator linearProgressIndicator = (LinearProgressIndicator) this.host.findViewById(R.id.pbLocalServer);
                if ("download_progress".equals(progressAction)) {
                    int progress = intent.getIntExtra("progress", 0);
                    int total = intent.getIntExtra("total", 0);
                    // For example, progress 30 of total 120 gives 0.25 * 100 = 25. A total of 0
                    // makes the double division infinite, or NaN when progress is also 0, and the
                    // int cast turns these into Integer.MAX_VALUE or 0.
                    int percent = (int) (((double) progress) / total * 100.0d);
                    Log.e(">>>>>>>>>>>", "Server Download progress: " + percent + "% (" + total + ")");
                    linearProgressIndicator.setProgress(percent);
                    linearProgressIndicator.setVisibility(View.VISIBLE);
                    // progressColorsSet limits the colour setup to the first progress broadcast. It is
                    // set even when the background is not a ColorDrawable.
                    if (!this.host.progressColorsSet) {
                        Drawable background = constraintLayout.getBackground();
                        if (background instanceof ColorDrawable) {
                            // Dark indicator on light backgrounds, light indicator on dark ones
                            int indicatorColor;
                            if (ColorUtils.calculateLuminance(((ColorDrawable) background).getColor()) > 0.5d) {
                                indicatorColor = Color.BLACK;
                            } else {
                                indicatorColor = Color.WHITE;
                            }
                            // Alpha 51 of 255 gives the track about 20 percent opacity of the
                            // indicator colour, for example translucent black on a light splash.
                            int trackColor = ColorUtils.setAlphaComponent(indicatorColor, 51);
                            linearProgressIndicator.setIndicatorColor(indicatorColor);
                            linearProgressIndicator.setTrackColor(trackColor);
                        }
                        this.host.progressColorsSet = true;
                    }
                    // A hidden splash is shown again while progress arrives.
                    if (constraintLayout.getVisibility() == View.GONE) {
                        constraintLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Completion hides the bar and hands control to the host.
                if ("download_complete".equals(progressAction)) {
                    linearProgressIndicator.setVisibility(View.GONE);
                    this.host.onDownloadComplete();
                }
                // An error hides the bar and lets the host decide what follows.
                if ("download_error".equals(progressAction)) {
                    Log.e(">>>>>>>>>>>", "onReceive: Network error");
                    linearProgressIndicator.setVisibility(View.GONE);
                    this.host.onDownloadError();
                    return;
                }
                return;
        }
    }

    /**
     * 0 selects system download completion, 1 selects CDN downloads, and any other value selects
     * local server progress; the value is fixed at construction.
     */
    public final int kind;
}
