package com.pelnorex.leaguesheet;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import push.PushDataQueue;

/**
 * Shows a notification for messages with a notification payload, and queues data-only ones in
 * PushDataQueue.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // Color defaults to the colorAccent resource. A "color" data key overrides it and must be
        // a string Color.parseColor accepts, such as "#FF5722".
        int brandColor = Color.parseColor(getResources().getString(R.color.colorAccent));
        super.onMessageReceived(remoteMessage);
        String manualDeeplinkUrl = "";

        // Check if message contains a data payload
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            if (key.equals("url")) {
                manualDeeplinkUrl = value;
            }
            if (key.equals("color")) {
                brandColor = Color.parseColor(value);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            String title = notification.getTitle();
            String body = notification.getBody();

            Intent intent = new Intent(this, MainActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (!manualDeeplinkUrl.equals("")) {
                // Only set when the data carried a non-empty "url" value.
                intent.putExtra("ONESIGNAL_URL", manualDeeplinkUrl);
            }

            // UPDATE_CURRENT: the pending intent of an untapped earlier notification is reused,
            // and must carry this message's URL, not the earlier one's.
            int pendingIntentFlags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, pendingIntentFlags);

            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId);

            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);

            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(body);

            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setColorized(true);
            notificationBuilder.setColor(brandColor);


            // Default stream, sonification/notification audio attributes.
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setContentIntent(pendingIntent);


            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channel importance is fixed when the channel is first created; later calls
                // cannot raise or lower it.
                NotificationChannel channel = new NotificationChannel(channelId,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            // Fixed id 1 means each new notification replaces the one before it.
            notificationManager.notify(1, notificationBuilder.build());


        } else if (!remoteMessage.getData().isEmpty() &&
                !remoteMessage.getData().containsKey("url") &&
                !remoteMessage.getData().containsKey("custom")) {

            // Reached only for data-only messages without "url" or "custom" keys. Messages with
            // either key are neither shown nor queued.
            Map<String, String> data = remoteMessage.getData();
            // Queue the data payload, keeping at most 64 entries
            synchronized (PushDataQueue.class) {
                // The lock on PushDataQueue.class is held across append, trim and dispatch, so
                // they form one step relative to other code locking the same class.
                if (data != null && !data.isEmpty()) {
                    try {
                        JSONObject payload = new JSONObject();
                        for (Map.Entry<String, String> entry : data.entrySet()) {
                            payload.put(entry.getKey(), entry.getValue());
                        }
                        ArrayList<JSONObject> pending = PushDataQueue.pending;
                        pending.add(payload);
                        // The oldest entries go first. With 66 queued, two are removed from the
                        // head and droppedCount grows by 2.
                        if (pending.size() > 64) {
                            int overflow = pending.size() - 64;
                            for (int i = 0; i < overflow; i++) {
                                PushDataQueue.pending.remove(0);
                            }
                            PushDataQueue.droppedCount += overflow;
                        }
                    } catch (JSONException e) {}
                    // Runs even when a put failed, dispatching whatever is queued.
                    PushDataQueue.dispatch();
                }
            }
        }
    }

    @Override
    public final void onNewToken(String token) {
        super.onNewToken(token);

        // Save the FCM token
        SharedPreferences prefs = getSharedPreferences("rate_prefs", Context.MODE_PRIVATE);
        // Readers of the token must use the same file "rate_prefs" and key "FirebaseToken".
        prefs.edit().putString("FirebaseToken", token).apply();
    }


}
