/*
 * Runs one of two jobs picked by mode: mode 0 shows a plain alert with an OK button, and any other
 * mode (5 from the FeedRequest constructor) merges a finished feed load into AudioService's static
 * queue and its player. The generic fields are reused per mode: target is the Activity or the
 * FeedRequest, text the dialog title or the load error, and extra the message or the list of
 * loaded tracks. showDialog runs mode 0 on the UI thread.
 */
package app.web;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.loader.FeedRequest;
import audio.player.Track;
import audio.player.TrackEndCallback;
import com.pelnorex.leaguesheet.audio.AudioService;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Runnable for several small jobs, chosen by mode: 0 shows an alert dialog and 5 merges a loaded
 * feed into the audio queue.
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
                    // A dialog shown on a finishing or destroyed activity fails to attach, so the
                    // alert is dropped instead.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        new AlertDialog.Builder(activity).setTitle(text).setMessage(message).setPositiveButton(android.R.string.ok, null)
                                .create().show();
                    }
                    return;
                }
            default:
                {
                    FeedRequest request = (FeedRequest) target;
                    TrackEndCallback callback = request.callback;
                    AudioService service = request.service;
                    String feedUrl = request.feedUrl;
                    ArrayList items = (ArrayList) extra;
                    // A non-null text means the load failed; the message goes out as
                    // feed_unavailable and the callback gets false.
                    String error = text;
                    if (error != null) {
                        // Results for a feed that is no longer AudioService.feedUrl are ignored,
                        // so a late response for an old feed never touches the current queue.
                        if (feedUrl.equals(AudioService.feedUrl)) {
                            AudioService.feedLoading = false;
                            service.emit("feed_unavailable", error);
                            if (callback != null) {
                                callback.onTrackEnded(false);
                            }
                        }
                    } else if (feedUrl.equals(AudioService.feedUrl) && service.player != null) {
                        AudioService.feedLoading = false;
                        // Collects the ids already queued so that only tracks with new ids are
                        // appended; example: queue ids a, b and loaded a, b, c append only c.
                        HashSet known = new HashSet<>();
                        ArrayList queue = AudioService.queue;
                        int size = queue.size();
                        for (int i = 0; i < size; i++) {
                            known.add(((Track) queue.get(i)).id);
                        }
                        ArrayList fresh = new ArrayList<>();
                        int count = items.size();
                        for (int i = 0; i < count; i++) {
                            Track item = (Track) items.get(i);
                            if (!known.contains(item.id)) {
                                fresh.add(item);
                            }
                        }
                        // No new tracks is recorded as the feed being exhausted.
                        if (fresh.isEmpty()) {
                            AudioService.feedExhausted = true;
                        } else {
                            // The player is only extended when it already holds the whole queue
                            boolean playerInSync = service.player.getMediaItemCount() > 0
                                    && service.player.getMediaItemCount() == AudioService.queue.size();
                            // The counts are compared before addAll, since afterwards the queue is
                            // longer than the player; example: player 10, queue 10 sends 3 fresh
                            // tracks to both, while player 10, queue 12 grows only the queue.
                            AudioService.queue.addAll(fresh);
                            if (playerInSync) {
                                ArrayList mediaItems = new ArrayList<>();
                                int freshCount = fresh.size();
                                for (int i = 0; i < freshCount; i++) {
                                    mediaItems.add(AudioService.toMediaItem((Track) fresh.get(i)));
                                }
                                service.player.addMediaItems(mediaItems);
                            }
                        }
                        // Emitted even when nothing new arrived, and the callback gets true in
                        // both cases.
                        service.emit("feed_updated", null);
                        if (callback != null) {
                            callback.onTrackEnded(true);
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
