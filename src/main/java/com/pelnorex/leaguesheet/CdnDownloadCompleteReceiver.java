package com.pelnorex.leaguesheet;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.capture.pipeline.CdnCompletionTask;

import app.web.AppPaths;
import app.web.CdnFiles;

import app.webbridge.CdnIndexStore;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * BroadcastReceiver for DOWNLOAD_COMPLETE system broadcasts.
 *
 * Looks up the finished download in the {@link CdnIndexStore} and updates
 * its metadata.
 */
public class CdnDownloadCompleteReceiver extends BroadcastReceiver {
    private static final String TAG = "CdnDownloadReceiver";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }

        // A missing extra yields -1, and negative ids return before goAsync(), so no pending
        // result is left open.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId < 0) {
            return;
        }

        // Keeps the broadcast alive after onReceive() returns. The result is handed to the task
        // below and stays pending until finish() is called on it.
        final PendingResult pendingResult = goAsync();

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        CdnIndexStore store = new CdnIndexStore();

        // A fresh single-thread executor per broadcast keeps the index lookup and file copy off
        // the main thread; its thread ends once the task is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new CdnCompletionTask(store, context, downloadId, downloadManager, pendingResult));
        executor.shutdown();
    }

    /**
     * Look up the download in the CDN index, update its status, and
     * show a local notification if push is enabled.
     */
    public static void processCompletion(
            Context context,
            long downloadId,
            DownloadManager downloadManager,
            CdnIndexStore store
    ) {
        try {
            JSONObject item = store.findByDownloadId(context, downloadId);
            if (item == null) {
                return;
            }

            // getString throws when index or index_full is absent. The catch at the end logs it
            // and the stored item is left untouched.
            String index = item.getString("index");
            String indexFull = item.getString("index_full");
            String cdn = item.optString("cdn");
            boolean isPushEnabled = item.optBoolean("isPushEnabled", false);
            String pushMessage = item.optString("pushMessage", "");

            int status = CdnFiles.queryStatus(downloadManager, downloadId);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                File sourceFile = CdnFiles.getDownloadedFile(context, index);

                String localPath = AppPaths.rootDir + "/" + AppPaths.cdnDir;
                // This path is relative. The size below is measured under getFilesDir(), and
                // File.length() returns 0 when nothing exists there.
                String localPathWithFile = localPath + "/" + indexFull;

                CdnFiles.copyToCache(
                        context,
                        sourceFile,
                        indexFull
                );

                // Built from scratch, so any keys of the stored item not listed here are dropped.
                // created_at is carried over or set to now, and acknowledge is reset to false.
                JSONObject updatedItem = new JSONObject()
                        .put("index", index)
                        .put("index_full", indexFull)
                        .put("cdn", cdn)
                        .put("local_path", localPathWithFile)
                        .put("local_cdn", AppPaths.localCdnBase() + "/" + AppPaths.cdnDir + "/" + indexFull)
                        .put("size", new File(context.getFilesDir(), localPathWithFile).length())
                        .put("status", "cached")
                        .put("isPushEnabled", isPushEnabled)
                        .put("pushMessage", pushMessage)
                        .put("download_id", downloadId)
                        .put("created_at", item.optLong("created_at", System.currentTimeMillis()))
                        .put("acknowledge", false);

                store.upsertLocalItem(context, updatedItem);

                Log.d(TAG, "CDN item cached: " + index);

                // setPackage limits delivery to this app's own receivers.
                context.sendBroadcast(
                        new Intent("cdn.download.finished")
                                .setPackage(context.getPackageName())
                                .putExtra("index", index)
                                .putExtra("data", updatedItem.toString())
                );

                // Show a local notification for the completed download
                if (isPushEnabled && !pushMessage.isEmpty()) {
                    showCompletionNotification(context, pushMessage);
                }

            } else {
                Log.w(TAG, "Download failed, status=" + status + " for index=" + index);
                // Any status other than STATUS_SUCCESSFUL is recorded as failed, and every other
                // field of the stored item is kept.
                item.put("status", "failed");
                store.upsertLocalItem(context, item);
            }
        } catch (Exception e) {
            Log.e(TAG, "processCompletion failed", e);
        }
    }

    /**
     * Show a local notification to the user when a CDN download completes.
     */
    public static void showCompletionNotification(Context context, String body) {
        String channelId = "cdn_download_channel";

        // Recreating an existing channel id only updates its name and description. Importance,
        // sound and vibration stay as first created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "CDN Downloads",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setSound(null, null);
            channel.enableVibration(false);
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            nm.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle("Download complete");
        builder.setContentText(body);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        builder.setOngoing(false);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        Notification notification = builder.build();

        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // A time-based id keeps each completion from replacing the previous one. The int cast
            // keeps only the low 32 bits of the millis.
            notificationManager.notify((int) System.currentTimeMillis(), notification);
        } catch (SecurityException e) {
            // Notification permission may be missing
        }
    }
}
