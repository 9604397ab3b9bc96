/*
 * Runs an ExoPlayer inside an Android service that is driven by intents and reports every change
 * as a JSON broadcast. onStartCommand sends each intent action to a play, next, previous, pause,
 * seek, speed, config, queue or feed handler. These handlers change the static queue and setting
 * fields, rebuild the player or seek it, then usually call emit, trackEvent and updateMediaSession
 * in that order. emit wraps buildState into an event broadcast to this app's own package, while
 * trackEvent posts state with a UTC timestamp to the webhook URL when one is set. In feed mode,
 * loadMoreFeed fetches pages on the IoUtils executor and its callbacks are posted back to
 * mainHandler. Static fields live as long as the process, so onCreate can rebuild the player from
 * them after the service is recreated.
 */
package com.pelnorex.leaguesheet.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.loader.FeedRequest;
import app.media2.JsonPostTask;

import audio.player.Track;
import audio.player.IoUtils;
import audio.player.PlayerEventListener;
import audio.player.TrackEndCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.playback.PlaybackController;

import app.web.TaskRunnable;

/**
 * Audio playback service.
 *
 * Two modes:
 *   inline — fixed queue set by SET_QUEUE.
 *   feed   — the feed owns the queue; the next page loads when the queue runs out.
 */
public class AudioService extends Service {

    // ----------------------------------------------------------------
    // Instance state
    // ----------------------------------------------------------------

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built in onCreate and set to null in onDestroy; pause, buildState, playbackState and
     * onTaskRemoved check it for null, while most play, seek and config paths call it directly.
     */
    public ExoPlayer player;
    /**
     * Read only by playbackState, where it decides whether an idle player reports "paused" or
     * "stopped"; this class does not assign it anywhere else.
     */
    public boolean prepared = false;
    /**
     * Built in onCreate around this service; it supplies the notification for showNotification and
     * holds the media session that onDestroy releases.
     */
    public PlaybackController playbackController;
    /**
     * loadMoreFeed copies this into a local before handing work to the executor.
     */
    public IoUtils feedFetcher;

    // ----------------------------------------------------------------
    // State
    // ----------------------------------------------------------------

    /** Event types whose state includes the queue. */
    public static final HashSet<String> STATE_EVENT_TYPES = new HashSet<>(Arrays.asList(
            "state", "feed_loading", "feed_updated", "feed_unavailable",
            "play", "next", "prev", "ended", "terminated", "error", "track_error",
            "webhook_registered"
    ));

    /** All available playback control actions. */
    public static final HashSet<String> ALL_CONTROLS = new HashSet<>(Arrays.asList(
            "next", "prev", "skipforward", "skipback", "seek"
    ));

    // --- Playlist ---
    public static final ArrayList<Track> queue = new ArrayList<>();
    /**
     * Index into queue of the current track; most paths clamp it before use as a player start
     * index, but SET_FEED stores start_index unchecked until its first page arrives.
     */
    public static int currentIndex = 0;
    /**
     * Written from the player position in onDestroy and passed to setMediaItems in onCreate, where
     * a negative value becomes 0.
     */
    public static long lastPositionMs = 0;   // restored when the service is created again
    /**
     * When true the player repeats one item (REPEAT_MODE_ONE), and next() restarts the current
     * track instead of moving on.
     */
    public static boolean loop = false;
    /**
     * Step used by the notification skip actions and by skip actions with no usable seconds extra;
     * buildState reports 15 if this holds NaN or infinity.
     */
    public static double skipIntervalSeconds = 15;
    /**
     * Every setter stores it already clamped; each push to the player still wraps it in
     * clampSpeed.
     */
    public static float speedRate = 1.0f;

    /**
     * Clamps the playback speed rate to the range 0.5× to 3×; NaN maps to 0.5×.
     */
    public static float clampSpeed(float rate) {
        // NaN must be tested on its own because it fails every comparison. Examples: 0.25 becomes
        // 0.5, 4 becomes 3, and 1.25 is returned unchanged.
        if (Float.isNaN(rate) || rate < 0.5f) return 0.5f;
        return Math.min(rate, 3f);
    }

    // --- Async web config ---
    public static String webhookUrl = null;     // POST emitted events here

    // --- Mode ---
    public static String mode = "inline";             // "inline" | "feed"
    public static int prefetchThreshold = 3;     // set by SET_FEED, not read by this class
    public static String feedUrl = null;         // active feed URL
    public static boolean feedExhausted = false;       // true when the feed has no more pages
    public static boolean feedLoading = false;         // true while a page-load is in-flight

    // --- Progressive UI controls ---
    /** Controls the host UI is allowed to show (set/validated by `controls`). */
    public static HashSet<String> controls = new HashSet<>(ALL_CONTROLS);

    /** Sets the allowed controls from a comma-separated list; null restores all of them. Unknown names are ignored. */
    public static void setControls(String csv) {
        // With null the full set is restored. With an empty string nothing survives the filter, so
        // every control is hidden.
        HashSet<String> all = ALL_CONTROLS;
        if (csv == null) {
            controls = new HashSet<>(all);
            return;
        }
        HashSet<String> allowed = new HashSet<>();
        // Example: " Next, SEEK,foo" lowercases and splits into " next", " seek", "foo"; after
        // trimming, "foo" is not in ALL_CONTROLS, giving {next, seek}.
        String[] parts = csv.toLowerCase(Locale.US).split(",");
        for (String part : parts) {
            String name = part.trim();
            if (!name.isEmpty() && all.contains(name)) {
                allowed.add(name);
            }
        }
        // A new set is assigned rather than the old one being changed, so code holding the
        // previous set keeps seeing its old contents.
        controls = allowed;
    }

    /**
     * Runnable posted on mainHandler; stopTicker removes any pending posts of it and clears the
     * field.
     */
    public TaskRunnable positionTicker;

    // ================================================================
    // Lifecycle
    // ================================================================

    @Override
    public final IBinder onBind(Intent intent) { return null; }

    /**
     * Returns START_NOT_STICKY on every path, so a service killed by the system is not restarted
     * with a null intent. The work is done synchronously on the main thread, except the feed
     * fetch.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing is dispatched for a missing intent or action.
        if (intent == null || intent.getAction() == null) {
            super.onStartCommand(intent, flags, startId);
            return START_NOT_STICKY;
        }

        // Enter the foreground before a play path starts playback.
        String action = intent.getAction();
        // showNotification calls startForeground, so the service is in the foreground before
        // playback starts. Play paths that end without playing call stopForeground to leave it
        // again.
        if (ACTION_PLAY.equals(action) || ACTION_PLAY_AT.equals(action)) {
            showNotification();
        }

        switch (action) {

            case ACTION_PLAY:
                play();
                break;

            case ACTION_NEXT:
            case ACTION_NOTIFICATION_NEXT:
                next();
                break;

            case ACTION_PREV:
            case ACTION_NOTIFICATION_PREV:
                previous();
                break;

            // Notification toggle: pauses only while the player is actually playing, and otherwise
            // goes through play(), including its empty-queue error.
            case ACTION_NOTIFICATION_PLAY_PAUSE:
                if (player != null && player.isPlaying()) {
                    pause();
                } else {
                    play();
                }
                break;

            case ACTION_PAUSE:
                pause();
                break;

            case ACTION_EMIT_ERROR:
                // A null "message" extra emits an error event with no "error" key, because emit
                // only adds a non-null code.
                emit("error", intent.getStringExtra("message"));
                break;

            case ACTION_PLAY_AT: {
                // Example: "2 " parses to 2. Text that is not a number, or a missing extra,
                // becomes 0, so a malformed request plays the first track.
                String indexArg = intent.getStringExtra("index");
                int index;
                if (indexArg != null) {
                    try {
                        index = Integer.parseInt(indexArg.trim());
                    } catch (Exception e) {
                        index = 0;
                    }
                } else {
                    index = 0;
                }
                // An index outside the queue, e.g. -1 or queue.size(), starts nothing and emits no
                // event.
                if (index >= 0 && index < queue.size()) {
                    currentIndex = index;
                    // currentIndex has already moved to the invalid track, so a later play() or
                    // next() starts from there.
                    if (isTrackInvalid(queue.get(index))) {
                        // isTrackInvalid() already emitted track_error — just ensure we're not foreground
                        if (player == null || !player.isPlaying()) stopForeground(STOP_FOREGROUND_REMOVE);
                    } else {
                        // With no items in the player, the whole queue is rebuilt starting at
                        // currentIndex. Otherwise the player seeks to that item at its default
                        // position (C.TIME_UNSET).
                        if (player.getMediaItemCount() == 0) reloadQueue();
                        else player.seekTo(index, C.TIME_UNSET);
                        // Foreground is entered again because a player that was rebuilt or moved
                        // to a new item is about to play.
                        showNotification();
                        player.setPlaybackSpeed(clampSpeed(speedRate));
                        player.play();
                        emit("play", null);
                        trackEvent("track.play");
                        updateMediaSession();
                    }
                } else {
                    // Out-of-range index: leave the foreground entered above unless something is
                    // still playing.
                    if (player == null || !player.isPlaying()) stopForeground(STOP_FOREGROUND_REMOVE);
                }
                break;
            }

            case ACTION_SEEK: {
                // Absolute position in seconds, from "position" or else "seconds".
                String timeArg;
                // getStringExtra returns null when the extra exists but is not a String; seconds
                // then stays 0.0 and the seek goes to the start.
                if (intent.hasExtra("position")) {
                    timeArg = intent.getStringExtra("position");
                } else if (intent.hasExtra("seconds")) {
                    timeArg = intent.getStringExtra("seconds");
                } else {
                    timeArg = "0";
                }
                double seconds = 0.0;
                if (timeArg != null) {
                    String lower = timeArg.trim().toLowerCase(Locale.US);
                    // The named spellings of NaN and infinity are mapped by hand to NaN or
                    // ±infinity so that the check below rejects them. Any other text that fails to
                    // parse leaves seconds at 0. Example: "-Inf" lowercases to "-inf" and becomes
                    // NEGATIVE_INFINITY, which leads to an invalid_seek_seconds error, while "abc"
                    // seeks to 0.
                    if (!lower.equals("nan") && !lower.equals("inf") && !lower.equals("+inf") && !lower.equals("-inf")
                            && !lower.equals("infinity") && !lower.equals("+infinity") && !lower.equals("-infinity")) {
                        try {
                            seconds = Double.parseDouble(timeArg.trim());
                        } catch (Exception ignored) {}
                    } else if (lower.startsWith("-")) {
                        seconds = Double.NEGATIVE_INFINITY;
                    } else if (lower.equals("nan")) {
                        seconds = Double.NaN;
                    } else {
                        seconds = Double.POSITIVE_INFINITY;
                    }
                }
                // Reject NaN and infinite values, and seeks on an empty player.
                if (Double.isNaN(seconds) || Double.isInfinite(seconds) || player.getMediaItemCount() == 0) {
                    // Rejected seeks emit only the error; the player and the webhook are left
                    // alone.
                    emit("error", "invalid_seek_seconds");
                    break;
                }
                // The cast truncates toward zero: 12.3456 s gives 12345 ms, and -5 s gives -5000,
                // which the next line raises to 0. No upper clamp is applied, unlike seekBy.
                long targetMs = (long) (seconds * 1000.0);
                targetMs = Math.max(0, targetMs);
                // The seek stays on the player's current item; the queue index is not changed.
                player.seekTo(player.getCurrentMediaItemIndex(), targetMs);
                emit("seek", null);
                trackEvent("track.seek");
                updateMediaSession();
                break;
            }

            case ACTION_NOTIFICATION_SKIP_FORWARD:
                // Notification buttons always use the configured interval and take no extra.
                seekBy("skipforward", skipIntervalSeconds);
                break;

            case ACTION_NOTIFICATION_SKIP_BACK:
                seekBy("skipback", -skipIntervalSeconds);
                break;

            case ACTION_SKIP_FORWARD: {
                // A missing or unparsable "seconds" keeps the configured interval; a negative
                // value makes a forward skip move backwards, since the sign is passed through.
                String secArg = intent.getStringExtra("seconds");
                double secs = skipIntervalSeconds;
                if (secArg != null) {
                    try {
                        secs = Double.parseDouble(secArg.trim());
                    } catch (Exception ignored) {}
                }
                seekBy("skipforward", secs);
                break;
            }

            case ACTION_SKIP_BACK: {
                String secArg = intent.getStringExtra("seconds");
                double secs = skipIntervalSeconds;
                if (secArg != null) {
                    try {
                        secs = Double.parseDouble(secArg.trim());
                    } catch (Exception ignored) {}
                }
                // The value is negated, so "5" moves back 5 seconds; seekBy reports the size of
                // the step as a positive skipSeconds.
                seekBy("skipback", -secs);
                break;
            }

            case ACTION_SPEED: {
                // A missing or unparsable rate resets the speed to 1.0 rather than keeping the
                // current value.
                String rateStr = intent.getStringExtra("rate");
                float rate;
                if (rateStr != null) {
                    try {
                        rate = Float.parseFloat(rateStr.trim());
                    } catch (Exception e) {
                        rate = 1.0f;
                    }
                } else {
                    rate = 1.0f;
                }
                // Example: "5" is stored as 3.0 and "0.1" as 0.5 before the player is told.
                speedRate = clampSpeed(rate);
                player.setPlaybackSpeed(clampSpeed(speedRate));
                updateMediaSession();
                emit("speed", null);
                trackEvent("track.speed");
                break;
            }

            case ACTION_TERMINATE: {
                // Stop playback, clear the queue and stop the service; onDestroy() releases the player.
                stopTicker();
                if (player != null) {
                    player.stop();
                    player.clearMediaItems();
                }
                // Clearing the static queue means a later onCreate in the same process finds
                // nothing to restore and leaves the player empty.
                queue.clear();
                currentIndex = 0;
                lastPositionMs = 0;
                feedUrl = null;
                feedExhausted = false;
                feedLoading = false;
                // The terminated event is built while the player is still alive, so its state
                // shows the stopped, empty player.
                emit("terminated", null);
                trackEvent("player.terminated");
                // Foreground is dropped before stopSelf so the notification is removed along with
                // the service.
                stopForeground(STOP_FOREGROUND_REMOVE);
                stopSelf();
                break;
            }

            case ACTION_SYNC:
                emit("state", null);
                break;

            case ACTION_WEBHOOK: {
                // new URL only checks syntax and that the protocol is known. A missing, empty or
                // malformed URL clears the webhook, which stops every trackEvent post.
                String urlArg = intent.getStringExtra("url");
                boolean valid = false;
                if (urlArg != null && !urlArg.isEmpty()) {
                    try { new URL(urlArg); valid = true; } catch (Exception ignored) {}
                }
                webhookUrl = valid ? urlArg : null;
                try {
                    // Built by hand instead of through emit so the event can carry webhook_url;
                    // its state is built without the queue.
                    JSONObject evt = new JSONObject();
                    evt.put("type", "webhook_registered");
                    evt.put("state", buildState(false));
                    evt.put("webhook_url", webhookUrl != null ? webhookUrl : JSONObject.NULL);
                    broadcast(evt);
                } catch (Exception ignored) {}
                break;
            }

            case ACTION_CONFIG: {
                // Only extras that are present are applied, unlike readConfig, which resets loop
                // and skip interval to defaults when they are absent.
                if (intent.hasExtra("loop")) {
                    // Any value other than the exact string "true" turns loop off, e.g. "TRUE" or
                    // "1".
                    loop = "true".equals(intent.getStringExtra("loop"));
                    player.setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
                }
                if (intent.hasExtra("skip_interval")) {
                    // An unparsable value keeps the current interval. No range is applied: "-5" is
                    // stored as is, and a later forward skip then moves back 5 seconds.
                    String siArg = intent.getStringExtra("skip_interval");
                    double interval = skipIntervalSeconds;
                    if (siArg != null) {
                        try {
                            interval = Double.parseDouble(siArg.trim());
                        } catch (Exception ignored) {}
                    }
                    skipIntervalSeconds = interval;
                }
                if (intent.hasExtra("speed_rate")) {
                    String srArg = intent.getStringExtra("speed_rate");
                    // An unparsable rate keeps the current speed rather than resetting it to 1.0
                    // as SPEED does.
                    float rawRate = speedRate;
                    if (srArg != null) {
                        try {
                            rawRate = Float.parseFloat(srArg.trim());
                        } catch (Exception ignored) {}
                    }
                    speedRate = clampSpeed(rawRate);
                    player.setPlaybackSpeed(clampSpeed(speedRate));
                }
                if (intent.hasExtra("controls")) {
                    // A "controls" extra that is present but null restores every control.
                    setControls(intent.getStringExtra("controls"));
                }
                updateMediaSession();
                // Include the new state in the event — don't just acknowledge.
                emit("config_updated", null);
                break;
            }

            case ACTION_SET_QUEUE: {
                // Load an inline queue from the `tracks` JSON.
                // Replaces the queue and returns the player to inline mode.
                ArrayList<Track> parsedTracks;
                try {
                    // On malformed JSON the handler stops here, so the queue, mode and settings
                    // stay exactly as they were.
                    parsedTracks = Track.parseList(intent.getStringExtra("tracks"));
                } catch (JSONException e) {
                    emit("error", "invalid_tracks_json");
                    break;
                }
                // Runs only after the tracks have parsed. Because readConfig resets a missing loop
                // or skip_interval to its default, each SET_QUEUE applies them again.
                readConfig(intent);
                stopTicker();
                // Emptying the player makes the next play(), next() or PLAY_AT find zero items and
                // rebuild it from the new queue with reloadQueue.
                if (player != null) {
                    player.stop();
                    player.clearMediaItems();
                }
                // Nothing is playing after the reset, so the foreground notification is removed.
                stopForeground(STOP_FOREGROUND_REMOVE);
                mode = "inline";
                feedUrl = null;
                feedExhausted = false;
                feedLoading = false;
                queue.clear();
                queue.addAll(parsedTracks);
                // The new queue does not start playing; a later PLAY or PLAY_AT is needed.
                int size = queue.size();
                String startArg = intent.getStringExtra("start_index");
                int startIndex;
                if (startArg != null) {
                    try {
                        startIndex = Integer.parseInt(startArg.trim());
                    } catch (Exception e) {
                        startIndex = 0;
                    }
                } else {
                    startIndex = 0;
                }
                // Example: with 5 tracks, "9" becomes 4 and "-2" becomes 0; an empty queue gives
                // 0.
                currentIndex = size > 0 ? Math.min(Math.max(startIndex, 0), size - 1) : 0;
                // feed_updated is in STATE_EVENT_TYPES, so listeners receive the new queue with
                // this event even in inline mode.
                emit("feed_updated", null);
                break;
            }

            case ACTION_SET_FEED: {
                // A missing or empty URL is rejected before any setting or state is touched.
                String url = intent.getStringExtra("url");
                if (url == null || url.isEmpty()) {
                    emit("error", "invalid_feed_url");
                    break;
                }
                // Settings are applied before the same-feed check, so they take effect even when
                // the feed itself is not reset.
                readConfig(intent);
                if (intent.hasExtra("prefetch_threshold")) {
                    String ptArg = intent.getStringExtra("prefetch_threshold");
                    // An unparsable threshold keeps the previous value.
                    int threshold = prefetchThreshold;
                    if (ptArg != null) {
                        try {
                            threshold = Integer.parseInt(ptArg.trim());
                        } catch (Exception ignored) {}
                    }
                    prefetchThreshold = threshold;
                }
                // The same feed is already active: confirm without resetting it.
                if (MODE_FEED.equals(mode) && url.equals(feedUrl)
                        && (!queue.isEmpty() || feedLoading)) {
                    // Same URL in feed mode with tracks loaded or a page load in flight: the queue
                    // and player stay as they are and only the state is re-sent.
                    emit("feed_updated", null);
                    break;
                }
                // Remember the track playing now (if any) so it can be found again by id
                // in the newly loaded feed.
                String prevTrackId = currentIndex >= 0 && currentIndex < queue.size()
                        ? queue.get(currentIndex).id : null;

                // The player's items belong to the old queue: it is emptied with it.
                if (player != null) {
                    player.stop();
                    player.clearMediaItems();
                }
                mode = MODE_FEED;
                feedUrl = url;
                feedExhausted = false;
                // The queue is cleared only after prevTrackId has been read from it.
                queue.clear();
                String startArg = intent.getStringExtra("start_index");
                int startIndex;
                if (startArg != null) {
                    try {
                        startIndex = Integer.parseInt(startArg.trim());
                    } catch (Exception e) {
                        startIndex = 0;
                    }
                } else {
                    startIndex = 0;
                }
                // Stored unchecked; the success callback clamps it once the page size is known.
                currentIndex = startIndex;
                // Cleared so that loadMoreFeed's guard lets this request start, even if a request
                // for an earlier feed was still pending.
                feedLoading = false;
                // feed_loading carries the now-empty queue, as it is in STATE_EVENT_TYPES.
                emit("feed_loading", null);
                // Fetch the first page asynchronously.
                loadMoreFeed(success -> mainHandler.post(() -> {
                    // The result is posted to mainHandler so the queue and player changes below
                    // run on the main looper, where the player was built.
                    if (success) {
                        emit("feed_updated", null);
                        // Re-locate the previously playing track by id in the fresh queue;
                        // if it isn't there, keep the start index.
                        if (prevTrackId != null) {
                            for (int i = 0; i < queue.size(); i++) {
                                if (prevTrackId.equals(queue.get(i).id)) {
                                    // Example: if the old track "b" is now at position 3,
                                    // currentIndex becomes 3 and start_index is ignored.
                                    currentIndex = i;
                                    break;
                                }
                            }
                        }
                        // The player, emptied above, is rebuilt from the new queue. currentIndex
                        // is clamped first because reloadQueue() uses it as the start index.
                        if (!queue.isEmpty() && player.getMediaItemCount() == 0 && !feedExhausted) {
                            currentIndex = Math.min(Math.max(currentIndex, 0), queue.size() - 1);
                            // The rebuilt player is prepared but not started; playback waits for a
                            // play action.
                            reloadQueue();
                            updateMediaSession();
                        }
                    } else {
                        // On failure the queue stays empty and the mode stays feed.
                        emit("feed_unavailable", null);
                    }
                }));
                break;
            }

            default:
                break;
        }

        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    /**
     * Creates the notification channel, builds the player with its listener, controller and
     * fetcher, then refills the player from the static queue if one survived.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        Log.e("AudioService", "onCreate — :audio process up (pid=" + android.os.Process.myPid() + ")");
        // Notification channels exist from Android O; older versions post without one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID, "Audio Playback", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Background audio playback");
            NotificationManager nm = getSystemService(NotificationManager.class);
            if (nm != null) nm.createNotificationChannel(channel);
        }

        player = new ExoPlayer.Builder(this).build();

        // Media audio attributes; the player is told to handle audio focus.
        player.setAudioAttributes(new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .setUsage(C.USAGE_MEDIA).build(), true);

        // Pause when the audio output becomes noisy.
        player.setHandleAudioBecomingNoisy(true);

        // The listener is given this service so player events can call back into it.
        player.addListener(new PlayerEventListener(this));

        // feedFetcher and playbackController must exist before any intent arrives, since
        // loadMoreFeed and showNotification use them.
        feedFetcher = new IoUtils();

        playbackController = new PlaybackController(this);

        // Restore state from a previous session (if the service was recreated by the OS)
        feedLoading = false;
        // Restores only when the static queue is non-empty, i.e. the process outlived the previous
        // service instance.
        if (player != null && !queue.isEmpty()) {
            // Keep currentIndex in bounds before using it as the start index.
            if (currentIndex < 0 || currentIndex >= queue.size()) currentIndex = 0;
            List<MediaItem> items = new ArrayList<>();
            for (Track t : queue) items.add(toMediaItem(t));
            int startIndex = currentIndex;
            // Resumes the current track at its saved position, unlike reloadQueue, which always
            // starts from 0.
            long startPositionMs = Math.max(0L, lastPositionMs);
            player.setMediaItems(items, startIndex, startPositionMs);
            // Restored playback stays paused until a play action arrives.
            player.setPlayWhenReady(false);

            player.setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
            // Re-apply the stored speed on restore.
            player.setPlaybackSpeed(clampSpeed(speedRate));
            // Repeat mode and speed are set before prepare so the restored player matches the
            // saved settings.
            player.prepare();
        }
    }

    /**
     * Stops the ticker, releases the controller's media session, saves the position and releases
     * the player, in that order.
     */
    @Override
    public final void onDestroy() {
        Log.e("AudioService", "onDestroy called");
        super.onDestroy();

        stopTicker();
        PlaybackController controller = playbackController;
        if (controller != null) {
            // Release the media session held by the controller.
            MediaSessionCompat session = controller.session;
            if (session != null) {
                session.release();
                controller.session = null;
            }
            playbackController = null;
        }
        if (player != null) {
            // The position is read before release so onCreate can resume from it.
            lastPositionMs = player.getCurrentPosition();

            // Release the player.
            player.release();
            // Nulling the field lets later callbacks that check player skip their work.
            player = null;
        }
    }

    /**
     * A playing service stays in the foreground through its notification; otherwise it stops
     * itself.
     */
    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // The app was removed from recents.
        Log.e("AudioService", "onTaskRemoved called. isPlaying=" + (player != null && player.isPlaying()));
        if (player != null && player.isPlaying()) {
            showNotification();
        } else {
            stopSelf();
        }
    }

    // ================================================================
    // Config
    // ================================================================

    /** Applies the loop, skip interval, speed and controls extras and pushes loop and speed to the player. */
    public final void readConfig(Intent intent) {
        // A missing "loop" turns loop off, and a missing or unparsable skip_interval resets it to
        // 15.
        loop = "true".equals(intent.getStringExtra("loop"));
        String siArg = intent.getStringExtra("skip_interval");
        double interval;
        if (siArg != null) {
            try {
                interval = Double.parseDouble(siArg.trim());
            } catch (Exception e) {
                interval = 15.0;
            }
        } else {
            interval = 15.0;
        }
        skipIntervalSeconds = interval;
        // Speed and controls change only when their extras are present, so a plain SET_QUEUE or
        // SET_FEED keeps them.
        if (intent.hasExtra("speed_rate")) {
            String srArg = intent.getStringExtra("speed_rate");
            float rawRate = speedRate;
            if (srArg != null) {
                try {
                    rawRate = Float.parseFloat(srArg.trim());
                } catch (Exception ignored) {}
            }
            speedRate = clampSpeed(rawRate);
        }
        if (intent.hasExtra("controls")) {
            setControls(intent.getStringExtra("controls"));
        }
        // Requires a player. Loop maps to REPEAT_MODE_ONE, and off maps to REPEAT_MODE_OFF.
        player.setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        player.setPlaybackSpeed(clampSpeed(speedRate));
    }

    // ================================================================
    // Next / prev
    // ================================================================

    /** Skip the current track: advances to the next, loads the next feed page, or emits "ended" at the end of the queue. */
    public final void next() {
        // Loop restarts the current track.
        if (loop && player.getMediaItemCount() > 0) {
            // Restarts the current item at 0 and emits no event and no webhook call.
            player.seekTo(player.getCurrentMediaItemIndex(), 0);
            player.play();
            return;
        }
        // Example: at index 2 of 4 tracks the next index is 3; at index 3 the queue is used up.
        int nextIndex = currentIndex + 1;
        if (nextIndex < queue.size()) {
            currentIndex = nextIndex;
            // Zero items means SET_QUEUE or SET_FEED emptied the player, so it must be rebuilt
            // instead of sought.
            boolean needsReload = player.getMediaItemCount() == 0;
            Track target = queue.get(nextIndex);
            // The invalid check runs only on a rebuild; the index still moves on and only the next
            // event is sent.
            if (needsReload && isTrackInvalid(target)) {
                emit("next", null); trackEvent("track.next"); updateMediaSession(); return;
            }
            if (needsReload) reloadQueue();
            else player.seekTo(nextIndex, C.TIME_UNSET);
            showNotification();
            player.setPlaybackSpeed(clampSpeed(speedRate));
            player.play();
            // play is emitted only after a rebuild, since a seek inside an already playing player
            // is reported as next alone.
            if (needsReload) { emit("play", null); trackEvent("track.play"); }
            emit("next", null); trackEvent("track.next"); updateMediaSession();
            return;
        }
        // Inline mode, or a feed with no more pages, ends playback at the last track.
        if (!MODE_FEED.equals(mode) || feedExhausted) {
            handleEnded();
            return;
        }
        // Feed mode: show buffering state while fetching the next page.
        emit("buffering", null);
        // If loadMoreFeed cannot start (wrong mode, exhausted, already loading or no URL) it
        // reports false at once, and the posted callback then calls handleEnded.
        loadMoreFeed(success -> mainHandler.post(() -> {
            // Success alone is not enough: the queue must now hold a track after the current one,
            // or playback ends.
            if (success && currentIndex + 1 < queue.size()) {
                currentIndex++;
                // The whole player is rebuilt so that it holds the tracks just added.
                reloadQueue();
                showNotification();
                player.setPlaybackSpeed(clampSpeed(speedRate));
                player.play();
                emit("play", null);
                trackEvent("track.play");
                emit("next", null);
                trackEvent("track.next");
                updateMediaSession();
            } else {
                handleEnded();
            }
        }));
    }

    /** Moves the queue index one forward and plays the player's next item. */
    public final void advanceTrack() {
        if (player == null) {
            return;
        }
        // Pre-increment: at index 2 of 3 tracks this gives 3, which skips the invalid check and
        // reaches the seek branches below.
        int index = ++currentIndex;
        if (index < queue.size() && isTrackInvalid(queue.get(currentIndex))) {
            // Invalid next track: only the next event is sent, and the player is left on its old
            // item.
            emit("next", null);
            updateMediaSession();
            return;
        }
        if (player.getMediaItemCount() == 0) {
            reloadQueue();
        } else if (player.hasNextMediaItem()) {
            // Repeat-one does not keep the next item on the same track.
            player.seekToNextMediaItem();
        } else {
            // Example: index 3 with 3 player items seeks to min(3, 2) = 2, the last item, at its
            // default position.
            player.seekTo(Math.min(currentIndex, player.getMediaItemCount() - 1), C.TIME_UNSET);
        }
        showNotification();
        player.setPlaybackSpeed(clampSpeed(speedRate));
        player.play();
        emit("play", null);
        trackEvent("track.play");
        // Unlike next(), no track.next webhook event is sent here.
        emit("next", null);
        updateMediaSession();
    }

    public final void pause() {
        // The pause event and webhook call are sent even when there is no player.
        if (player != null) {
            player.pause();
        }
        emit("pause", null);
        trackEvent("track.pause");
        updateMediaSession();
    }

    /** Resume or start playback of the track at the current queue index. */
    public final void play() {
        // Guards a bad index as well as an empty queue, and leaves the foreground entered in
        // onStartCommand.
        if (queue.isEmpty() || currentIndex < 0 || currentIndex >= queue.size()) {
            emit("error", "no_track");
            stopForeground(STOP_FOREGROUND_REMOVE);
            return;
        }
        if (player.getMediaItemCount() == 0) {
            // The track is checked before any rebuild so an empty URL never reaches the player.
            if (isTrackInvalid(queue.get(currentIndex))) {
                stopForeground(STOP_FOREGROUND_REMOVE);
                return;
            }
            reloadQueue();
        }
        // In STATE_ENDED, which playbackState() reports as paused, the current item is sought to its
        // default position before playing.
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            player.seekTo(player.getCurrentMediaItemIndex(), C.TIME_UNSET);
        }
        showNotification();
        player.setPlaybackSpeed(clampSpeed(speedRate));
        // Speed is re-applied before every start so a rebuilt player uses the stored rate.
        player.play();
        emit("play", null);
        trackEvent("track.play");
        updateMediaSession();
    }

    /** Go back to the previous track in the queue, if any. */
    public final void previous() {
        // Example: at index 0 this is -1, so the call returns with no event at all.
        int prevIndex = currentIndex - 1;
        // The upper bound catches a currentIndex past the end, e.g. one left by SET_FEED's
        // start_index.
        if (prevIndex < 0 || prevIndex >= queue.size()) return;
        currentIndex = prevIndex;
        // As in next(), the index moves to the invalid track and only prev is emitted.
        if (isTrackInvalid(queue.get(prevIndex))) {
            emit("prev", null); trackEvent("track.prev"); updateMediaSession(); return;
        }
        if (player.getMediaItemCount() == 0) reloadQueue();
        else player.seekTo(prevIndex, C.TIME_UNSET);
        showNotification();
        player.setPlaybackSpeed(clampSpeed(speedRate));
        player.play();
        emit("play", null);
        trackEvent("track.play");
        emit("prev", null);
        trackEvent("track.prev");
        updateMediaSession();
    }

    /**
     * Seeks by a relative number of seconds within the current track, clamped to
     * zero and to the known duration, then emits the skip event.
     */
    public final void seekBy(String type, double seconds) {
        // When any check fails, nothing is sought and no event or webhook call is made.
        if (player != null && player.getMediaItemCount() != 0 && !Double.isNaN(seconds) && !Double.isInfinite(seconds)) {
            long currentPosition = player.getCurrentPosition();
            long durationMs = player.getDuration();
            // Example: at 10,000 ms a -15 s skip gives -5,000, which becomes 0 below.
            long targetMs = currentPosition + (long) (1000.0 * seconds);
            if (targetMs < 0L) {
                targetMs = 0L;
            }
            // Example: duration 60,000 ms and target 70,000 gives 60,000. When the duration is
            // unknown (negative) or 0, the target is not capped.
            long clampedMs = durationMs <= 0L || targetMs <= durationMs ? targetMs : durationMs;
            player.seekTo(player.getCurrentMediaItemIndex(), clampedMs);
            updateMediaSession();
            try {
                JSONObject evt = new JSONObject();
                evt.put("type", type);
                evt.put("state", buildState(false));
                // The size of the step is sent as a positive number, so a 15 s back skip reports
                // 15.
                evt.put("skipSeconds", Math.abs(seconds));
                broadcast(evt);
            } catch (Exception ignored) {}
            // Sends "track.skipforward" or "track.skipback".
            trackEvent("track.".concat(type));
        }
    }

    /** Called when the queue runs out of tracks. */
    public final void handleEnded() {
        if (player != null) {
            // Pauses rather than stops, so the items stay loaded; play() later seeks if the player
            // is in STATE_ENDED.
            player.pause();
        }
        emit("ended", null);
        trackEvent("track.ended");
        updateMediaSession();
    }

    // ================================================================
    // Feed — auto-load next page when current page is exhausted
    // ================================================================

    /**
     * Fetches the next page of the feed on the IoUtils executor.
     *
     * @param callback  receives false right away when no page can be requested; may be null
     */
    public final void loadMoreFeed(TrackEndCallback callback) {
        // A request starts only in feed mode, with the feed not exhausted, no load in flight and a
        // URL set; otherwise the callback gets false at once.
        if (MODE_FEED.equals(mode) && !feedExhausted && !feedLoading && feedUrl != null) {
            feedLoading = true;
            // The id of the last queued track, or null for an empty queue, is passed to
            // getNextFeedPage with the URL.
            String lastTrackId = queue.isEmpty() ? null : queue.get(queue.size() - 1).id;
            // The URL and fetcher are copied to locals so the background task does not read fields
            // that may change in the meantime.
            String url = feedUrl;
            IoUtils fetcher = feedFetcher;
            // The callback goes to FeedRequest, which becomes the handler for getNextFeedPage.
            FeedRequest handler = new FeedRequest(this, url, callback);
            IoUtils.executor.execute(() -> fetcher.getNextFeedPage(url, lastTrackId, handler));
            return;
        }
        if (callback != null) {
            // This false is reported synchronously on the calling thread.
            callback.onTrackEnded(false);
        }
    }

    // ================================================================
    // Notification (built by the PlaybackController)
    // ================================================================

    public final void showNotification() {
        // Requires playbackController, which is null after onDestroy.
        Notification notification = playbackController.buildNotification();
        // From Android Q the three-argument startForeground also passes the media-playback service
        // type; earlier versions use the two-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    /** Downloads artwork for the notification on the calling thread; null when it cannot be had. */
    public final Bitmap fetchBitmap(String url) {
        // Does blocking network I/O on the calling thread; Android rejects network calls on the
        // main thread.
        InputStream stream = null;
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 5 seconds, which ends in a null result.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Accept", "image/*,*/*;q=0.8");
            stream = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            // Responses over about 5 MB are dropped without a bitmap
            do {
                // Reads 8 KB chunks while the buffer holds at most 5,242,880 bytes. Once it grows
                // past that, the loop ends without decoding and null is returned.
                int read = stream.read(chunk);
                if (read == -1) {
                    byte[] data = buffer.toByteArray();
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    // This first pass only reads the image size; bytes that are not a decodable
                    // image leave it at 0 and no bitmap is made.
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
                    if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 1;
                        // The sample size doubles until halving once more would bring both sides
                        // under 1024. Example: for 3000×2000, step 2 gives 1500×1000 (too wide),
                        // so the size becomes 2; step 4 gives 750×500, so it decodes at size 2,
                        // about 1500×1000. An 800×600 image decodes at size 1.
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
            // Stream and connection are closed on every path, including a decode failure or
            // OutOfMemoryError.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {}
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    // ================================================================
    // Position ticker
    // ================================================================

    public final void stopTicker() {
        // Safe to call repeatedly; a second call finds the field null and does nothing.
        if (positionTicker != null) {
            mainHandler.removeCallbacks(positionTicker);
            positionTicker = null;
        }
    }

    /**
     * Refreshes the notification / media session state. Call on every transition:
     * play, pause, next, prev, seek.
     */
    public final void updateMediaSession() {
        // Does nothing after onDestroy, when the controller has been cleared.
        if (playbackController != null) playbackController.publishState();
    }

    // ================================================================
    // Queue hygiene
    // ================================================================

    /**
     * Returns true and emits "track_error" if the track has an empty URL.
     * Call before reloadQueue() whenever a navigation is about to start playback,
     * so that an empty URL never reaches the player.
     */
    public final boolean isTrackInvalid(Track track) {
        // A null track counts as valid; only an empty URL string is rejected, and the track_error
        // event is emitted before the method returns.
        if (track != null && track.url.isEmpty()) {
            emit("track_error", "invalid_url");
            return true;
        }
        return false;
    }

    /**
     * Uses currentIndex as the start item, so callers bring it into range first.
     */
    public final void reloadQueue() {
        // Clear the player's items before adding the whole queue again.
        player.clearMediaItems();
        List<MediaItem> items = new ArrayList<>();
        for (Track t : queue) items.add(toMediaItem(t));
        // The current track starts from zero.
        int startIndex = currentIndex;
        // The start position is always 0, so the saved lastPositionMs is not used here.
        player.setMediaItems(items, startIndex, 0L);
        player.prepare();
        // Repeat and speed are set again after each rebuild to keep the new items in line with the
        // stored settings.
        player.setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        player.setPlaybackSpeed(clampSpeed(speedRate));
    }

    /** Builds the player's media item for a queue track: its id, URL, title, author and poster. */
    public static MediaItem toMediaItem(Track t) {
        // A null or empty poster gives no artwork URI in the metadata.
        String poster = t.poster;
        MediaMetadata metadata = new MediaMetadata.Builder().setTitle(t.title).setArtist(t.author)
                .setArtworkUri(poster != null && !poster.isEmpty() ? Uri.parse(poster) : null).build();
        return new MediaItem.Builder().setMediaId(t.id).setUri(t.url).setMediaMetadata(metadata).build();
    }

    // ================================================================
    // Webhook (trackEvent events)
    // ================================================================

    public final void trackEvent(String type) {
        // Without a webhook no payload is built at all.
        if (webhookUrl == null || webhookUrl.isEmpty()) return;
        try {
            String timestamp;
            // The shared SimpleDateFormat is not thread-safe, so every format call locks on it.
            synchronized (ISO_8601_FORMAT) {
                timestamp = ISO_8601_FORMAT.format(new Date());
            }
            // The webhook payload always includes the queue, whatever the event type.
            JSONObject payload = new JSONObject()
                    .put("type", type)
                    .put("state", buildState(true))
                    .put("timestamp", timestamp);
            // The URL is copied and checked again because the static field can change while the
            // payload is built.
            String target = webhookUrl;
            String body = payload.toString();
            if (target != null && !target.isEmpty()) {
                // The POST runs on the IoUtils executor, and any exception while building the
                // payload is dropped.
                IoUtils.executor.execute(new JsonPostTask(1, target, body));
            }
        } catch (Exception ignored) {}
    }

    // ================================================================
    // State → JSON
    // ================================================================

    /** Single event choke point: builds the event with its state and broadcasts it. */
    public final void emit(String type, String errorCode) {
        // The event types in STATE_EVENT_TYPES carry the full queue; all other types carry state
        // only.
        try {
            JSONObject evt = new JSONObject();
            evt.put("type", type);
            // only the listed event types serialize the queue
            evt.put("state", buildState(STATE_EVENT_TYPES.contains(type)));
            if (errorCode != null) evt.put("error", errorCode);
            broadcast(evt);
        } catch (JSONException e) {
            // A JSON failure is printed and no broadcast is sent.
            e.printStackTrace();
        }
    }

    public final void broadcast(JSONObject evt) {
        String type = evt.optString("type");
        // Position events are left out of the log.
        if (!"position".equals(type)) Log.e("AudioService", "emit → " + type);
        Intent broadcast = new Intent(EVENT_ACTION);
        // Limits delivery to receivers in this app's package.
        broadcast.setPackage(getPackageName());   // explicit target package
        // The event travels as a JSON string in the "payload" extra.
        broadcast.putExtra(EVENT_EXTRA, evt.toString());
        sendBroadcast(broadcast);
    }

    /** Builds the event/state payload, with the queue only when asked for. */
    public final JSONObject buildState(boolean includeQueue) throws JSONException {
        // Reads live player values where a player exists and falls back to 0 or null without one.
        JSONObject state = new JSONObject();
        state.put("status", playbackState());
        state.put("mode", mode);
        state.put("current_index", currentIndex);
        // Milliseconds are turned into seconds, e.g. 12,500 becomes 12.5.
        state.put("position_seconds", player != null ? player.getCurrentPosition() / 1000.0 : 0.0);
        long durationMs = player != null ? player.getDuration() : 0L;
        // An unknown duration (negative) or 0 is sent as JSON null.
        state.put("duration_seconds", durationMs > 0 ? Double.valueOf(durationMs / 1000.0) : JSONObject.NULL);
        state.put("loop", loop);
        double skipNorm = skipIntervalSeconds;
        state.put("skip_interval", (Double.isNaN(skipNorm) || Double.isInfinite(skipNorm)) ? 15.0 : skipNorm);
        // Float.toString gives the float's shortest decimal, so 1.1f is reported as 1.1.
        double speedNorm = Double.parseDouble(Float.toString(speedRate));
        // A NaN or infinite rate, which the clamped setters do not produce, would be reported as
        // 1.0.
        state.put("speed_rate", (Double.isNaN(speedNorm) || Double.isInfinite(speedNorm)) ? 1.0 : speedNorm);
        state.put("feed_exhausted", feedExhausted);

        if (includeQueue) {
            JSONArray arr = new JSONArray();
            for (Track t : queue) {
                JSONObject trackJson = new JSONObject();
                try {
                    trackJson.put("id", t.id);
                    trackJson.put("url", t.url);
                    trackJson.put("title", t.title);
                    trackJson.put("author", t.author);
                    trackJson.put("poster", t.poster);
                    // A null duration is written as JSONObject.NULL because put with a null value
                    // removes the key instead of storing it.
                    Double durationSeconds = t.durationSeconds;
                    if (durationSeconds != null) {
                        trackJson.put("duration_seconds", durationSeconds);
                    } else {
                        trackJson.put("duration_seconds", JSONObject.NULL);
                    }
                    trackJson.put("metadata", t.metadata);
                } catch (JSONException ignored) {}
                arr.put(trackJson);
            }
            state.put("queue", arr);
        }
        return state;
    }

    /**
     * Maps player states to the strings "stopped", "buffering", "playing" and "paused".
     */
    public final String playbackState() {
        if (player == null) return "stopped";
        switch (player.getPlaybackState()) {
            // Any state other than buffering, ready and ended reports paused only when prepared is set.
            case Player.STATE_BUFFERING: return player.isLoading() ? "buffering" : "paused";
            case Player.STATE_READY: return player.isPlaying() ? "playing" : "paused";
            // An ended player reports "paused"; play() then seeks back to the start of the current
            // item.
            case Player.STATE_ENDED: return "paused";
            default: return prepared ? "paused" : "stopped";
        }
    }

    // ================================================================
    // Constants
    // ================================================================

    private static final String ACTION_PLAY = "com.pelnorex.leaguesheet.audio.PLAY";
    private static final String ACTION_PLAY_AT = "com.pelnorex.leaguesheet.audio.PLAY_AT";
    private static final String ACTION_PAUSE = "com.pelnorex.leaguesheet.audio.PAUSE";
    private static final String ACTION_SPEED = "com.pelnorex.leaguesheet.audio.SPEED";
    private static final String ACTION_NOTIFICATION_SKIP_FORWARD = "com.pelnorex.leaguesheet.audio.NOTIFICATION_SKIP_FORWARD";
    private static final String ACTION_NOTIFICATION_SKIP_BACK = "com.pelnorex.leaguesheet.audio.NOTIFICATION_SKIP_BACK";
    private static final String ACTION_SET_FEED = "com.pelnorex.leaguesheet.audio.SET_FEED";
    private static final String ACTION_SKIP_FORWARD = "com.pelnorex.leaguesheet.audio.SKIP_FORWARD";
    private static final String ACTION_SKIP_BACK = "com.pelnorex.leaguesheet.audio.SKIP_BACK";
    private static final String ACTION_EMIT_ERROR = "com.pelnorex.leaguesheet.audio.EMIT_ERROR";
    private static final String ACTION_NOTIFICATION_NEXT = "com.pelnorex.leaguesheet.audio.NOTIFICATION_NEXT";
    private static final String ACTION_NEXT = "com.pelnorex.leaguesheet.audio.NEXT";
    private static final String ACTION_NOTIFICATION_PREV = "com.pelnorex.leaguesheet.audio.NOTIFICATION_PREV";
    private static final String ACTION_PREV = "com.pelnorex.leaguesheet.audio.PREV";
    private static final String ACTION_SEEK = "com.pelnorex.leaguesheet.audio.SEEK";
    private static final String ACTION_SYNC = "com.pelnorex.leaguesheet.audio.SYNC";
    private static final String ACTION_NOTIFICATION_PLAY_PAUSE = "com.pelnorex.leaguesheet.audio.NOTIFICATION_PLAY_PAUSE";
    private static final String ACTION_CONFIG = "com.pelnorex.leaguesheet.audio.CONFIG";
    private static final String ACTION_SET_QUEUE = "com.pelnorex.leaguesheet.audio.SET_QUEUE";
    private static final String ACTION_TERMINATE = "com.pelnorex.leaguesheet.audio.TERMINATE";
    private static final String ACTION_WEBHOOK = "com.pelnorex.leaguesheet.audio.WEBHOOK";

    /**
     * Action of every event broadcast; the JSON text goes in the EVENT_EXTRA extra.
     */
    private static final String EVENT_ACTION = "com.pelnorex.leaguesheet.audio.EVENT";
    private static final String EVENT_EXTRA = "payload";
    private static final String CHANNEL_ID = "audio_playback_channel";
    private static final int NOTIFICATION_ID = 9001;
    /**
     * Inline mode is compared against the literal "inline", and feed mode against this constant.
     */
    private static final String MODE_FEED = "feed";

    /**
     * The pattern writes a literal Z, so the formatter must run in UTC, which the static block
     * sets.
     */
    public static final SimpleDateFormat ISO_8601_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    static {
        // Without this the device's local time would be formatted but still labelled Z.
        ISO_8601_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
}
