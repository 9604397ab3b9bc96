package app.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import app.artwork.ArtworkLoader;
import app.feed.FeedCallback;
import app.feed.FeedItem;
import app.loader.FeedRequest;
import app.webclient.RequestReporter;
import com.pelnorex.leaguesheet.audio.AudioService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Runnable for several small jobs, chosen by mode: 0 shows an alert dialog, 2 reports an error,
 * 3 downloads artwork, 4 delivers downloaded artwork and 5 merges a loaded feed into the audio
 * queue.
 */
public final class UiTask implements Runnable {
    public final int mode;
    public final Object target;
    public final String text;
    public final Object extra;

    public UiTask(Object target, String text, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.text = text;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    Activity activity = (Activity) target;
                    String message = (String) extra;
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        new k.e_2(activity).setTitle(text).b(message).setPositiveButton(android.R.string.ok, null)
                                .create().show();
                    }
                    return;
                }
            case 2:
                {
                    RequestReporter reporter = (RequestReporter) target;
                    Exception error = (Exception) extra;
                    reporter.report(-1, text, error, false);
                    return;
                }
            case 3:
                {
                    ArtworkLoader loader = (ArtworkLoader) target;
                    String url = text;
                    String key = (String) extra;
                    InputStream stream = null;
                    Bitmap bitmap = null;
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);
                        connection.setRequestProperty("Accept", "image/*,*/*;q=0.8");
                        stream = connection.getInputStream();
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        byte[] chunk = new byte[8192];
                        // Responses over about 5 MB are dropped without a bitmap
                        do {
                            int read = stream.read(chunk);
                            if (read == -1) {
                                byte[] data = buffer.toByteArray();
                                BitmapFactory.Options bounds = new BitmapFactory.Options();
                                bounds.inJustDecodeBounds = true;
                                BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
                                if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 1;
                                    while (true) {
                                        int outWidth = bounds.outWidth;
                                        int next = options.inSampleSize * 2;
                                        if (outWidth / next < 1024 && bounds.outHeight / next < 1024) {
                                            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                                            break;
                                        }
                                        options.inSampleSize = next;
                                    }
                                }
                                break;
                            }
                            buffer.write(chunk, 0, read);
                        } while (buffer.size() <= 5242880);
                    } catch (Exception | OutOfMemoryError e) {
                        // no artwork; the failure is reported through a null bitmap
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (Exception ignored) {}
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    ((Handler) loader.handler).post(new UiTask(loader, key, bitmap, 4));
                    return;
                }
            case 4:
                {
                    ArtworkLoader loader = (ArtworkLoader) target;
                    Bitmap bitmap = (Bitmap) extra;
                    String pendingKey = (String) loader.pendingKey;
                    String key = text;
                    if (key.equals(pendingKey)) {
                        loader.pendingKey = null;
                    }
                    if (bitmap == null) {
                        loader.failedKey = key;
                    } else if (key.equals((String) loader.requestedKey)) {
                        loader.bitmap = bitmap;
                        loader.bitmapKey = key;
                        loader.refresh();
                    }
                    return;
                }
            default:
                {
                    FeedRequest request = (FeedRequest) target;
                    FeedCallback callback = (FeedCallback) request.callback;
                    AudioService service = (AudioService) request.service;
                    String feedId = (String) request.feedId;
                    ArrayList items = (ArrayList) extra;
                    String error = text;
                    if (error != null) {
                        if (feedId.equals(AudioService.currentFeedId)) {
                            AudioService.feedLoading = false;
                            service.sendEvent("feed_unavailable", error);
                            if (callback != null) {
                                callback.onFeedLoaded(false);
                            }
                        }
                    } else if (feedId.equals(AudioService.currentFeedId) && service.player != null) {
                        AudioService.feedLoading = false;
                        HashSet known = new HashSet<>();
                        ArrayList queue = AudioService.queue;
                        int size = queue.size();
                        for (int i = 0; i < size; i++) {
                            known.add(((FeedItem) queue.get(i)).id);
                        }
                        ArrayList fresh = new ArrayList<>();
                        int count = items.size();
                        for (int i = 0; i < count; i++) {
                            FeedItem item = (FeedItem) items.get(i);
                            if (!known.contains(item.id)) {
                                fresh.add(item);
                            }
                        }
                        if (fresh.isEmpty()) {
                            AudioService.feedEnded = true;
                        } else {
                            // The player is only extended when it already holds the whole queue
                            boolean playerInSync = service.player.u() > 0
                                    && service.player.u() == AudioService.queue.size();
                            AudioService.queue.addAll(fresh);
                            if (playerInSync) {
                                ArrayList mediaItems = new ArrayList<>();
                                int freshCount = fresh.size();
                                for (int i = 0; i < freshCount; i++) {
                                    mediaItems.add(AudioService.toMediaItem((FeedItem) fresh.get(i)));
                                }
                                p7.b0_2 player = service.player;
                                player.F(Integer.MAX_VALUE, mediaItems);
                            }
                        }
                        service.sendEvent("feed_updated", null);
                        if (callback != null) {
                            callback.onFeedLoaded(true);
                        }
                    }
                    return;
                }
        }
    }

    public UiTask(String text, FeedRequest request, ArrayList extra) {
        this.mode = 5;
        this.text = text;
        this.target = request;
        this.extra = extra;
    }
}
