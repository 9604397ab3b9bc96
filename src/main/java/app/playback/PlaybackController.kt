/*
 * Drives the system media controls for the audio service by owning a media session, publishing
 * playback state and track metadata to it, and posting a media-style notification whose buttons
 * send action intents back to the service. publishState refreshes the session and the notification
 * together. buildNotification may start a background artwork download for the current track. The
 * download's result is applied on the main thread and calls publishState again. The artwork fields
 * form a small state machine shared by these two methods and the main-thread handler.
 */
package app.playback

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media.app.NotificationCompat.MediaStyle
import audio.player.MediaSessionCallback
import com.pelnorex.leaguesheet.MainActivity
import com.pelnorex.leaguesheet.audio.AudioService

class PlaybackController(@JvmField val service: AudioService) {

    /**
     * Bound to the main looper, so the download thread never writes the artwork fields itself and
     * only posts work here.
     */
    val handler = Handler(Looper.getMainLooper())
    @JvmField var session: MediaSessionCompat? = null
    @JvmField var artwork: Bitmap? = null        // downloaded artwork of the track in artworkId
    @JvmField var artworkId: String? = null      // track id whose artwork is currently loaded
    var lastTrackId: String? = null    // track id at last notification update
    var pendingArtId: String? = null   // track id whose artwork is being fetched
    /**
     * Once set, buildNotification will not start another download for that track until a different
     * track's failure replaces this value.
     */
    @JvmField var failedArtId: String? = null    // track id whose artwork could not be fetched

    /**
     * The session is created active, with the launcher intent as its session activity, before any
     * publishState call, and MediaSessionCallback is given this controller.
     */
    init {
        val mediaSession = MediaSessionCompat(service, "AudioService")
        session = mediaSession
        mediaSession.setSessionActivity(createContentIntent())
        mediaSession.setCallback(MediaSessionCallback(this))
        mediaSession.setActive(true)
    }

    // ── State publisher ───────────────────────────────────────────────────────
    fun publishState() {
        session?.let {
            val allowed = AudioService.controls
            // Play and pause are always offered; the other transport actions only when listed in
            // AudioService.controls.
            var actions = PlaybackStateCompat.ACTION_PLAY_PAUSE or
                    PlaybackStateCompat.ACTION_PLAY or
                    PlaybackStateCompat.ACTION_PAUSE
            if ("next" in allowed) actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            if ("prev" in allowed) actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            if ("skipforward" in allowed) actions = actions or PlaybackStateCompat.ACTION_FAST_FORWARD
            if ("skipback" in allowed) actions = actions or PlaybackStateCompat.ACTION_REWIND
            if ("seek" in allowed) actions = actions or PlaybackStateCompat.ACTION_SEEK_TO
            // Any status string other than the three listed is published as stopped.
            val state = when (service.playbackState()) {
                "paused"    -> PlaybackStateCompat.STATE_PAUSED
                "playing"   -> PlaybackStateCompat.STATE_PLAYING
                "buffering" -> PlaybackStateCompat.STATE_BUFFERING
                else        -> PlaybackStateCompat.STATE_STOPPED
            }
            // Passing the speed and the current elapsedRealtime lets controllers extrapolate the
            // position between updates; with no player the position is reported as 0.
            it.setPlaybackState(
                PlaybackStateCompat.Builder()
                    .setActions(actions)
                    .setState(state, service.player?.currentPosition ?: 0L, AudioService.speedRate, SystemClock.elapsedRealtime())
                    .build()
            )
        }

        session?.let {
            val track = AudioService.queue.getOrNull(AudioService.currentIndex)
            val player = service.player
            // With no track at currentIndex, either because the queue is empty or the index is out
            // of range, the session keeps whatever metadata it had before.
            if (track != null) {
                val builder = MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.author ?: "")
                val dur = player?.duration ?: 0L
                // A duration of zero or less is left out, so no duration key is published for it.
                if (dur > 0L) builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, dur)
                val bitmap = artwork
                // The bitmap is attached only when it belongs to this track, so artwork from a
                // previous track never shows under a new title.
                if (bitmap != null && track.id == artworkId) {
                    builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,     bitmap)
                    builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap)
                }
                it.setMetadata(builder.build())
            }
        }

        try {
            // Posting with the same id replaces the earlier notification instead of adding another
            // one; a SecurityException is printed and otherwise ignored, so publishState still
            // returns normally.
            NotificationManagerCompat.from(service).notify(
                9001,
                buildNotification()
            )
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    // ── Notification ──────────────────────────────────────────────────────────
    fun buildNotification(): Notification {
        val track = AudioService.queue.getOrNull(AudioService.currentIndex)
        val player = service.player
        // playing also makes the notification ongoing, so it cannot be swiped away while playback
        // runs.
        val playing = player != null && player.isPlaying
        val title = if (track != null) track.title else "Audio Playback"
        val body  = track?.author ?: ""

        val builder = NotificationCompat.Builder(service, "audio_playback_channel")
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(title)
            .setContentText(body)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .setShowWhen(false)
            .setOngoing(playing)
            .setContentIntent(createContentIntent())
            .setCategory(NotificationCompat.CATEGORY_TRANSPORT)

        // ── Fetch artwork asynchronously, update only on change ───────────────
        if (track != null) {
            val art = track.poster
            val trackId = track.id
            lastTrackId = trackId
            val bitmap = artwork
            // When artwork for this track is already loaded, it is used directly and no download
            // starts.
            if (bitmap != null && trackId == artworkId) {
                builder.setLargeIcon(bitmap)
            } else if (!art.isNullOrEmpty() && trackId != pendingArtId && trackId != failedArtId) {
                pendingArtId = trackId
                // The download runs off the main thread; the result, or its failure, is applied on
                // the main thread through handler.
                Thread {
                    // A null bitmap marks the track failed on the main thread and ends the thread
                    // without touching artwork.
                    val bmp = service.fetchBitmap(art) ?: run {
                        handler.post { failedArtId = trackId }
                        return@Thread
                    }
                    handler.post {
                        // Drops the result if another track's fetch began meanwhile; e.g. fetching
                        // A and then switching to B leaves pendingArtId as B, so A's bitmap is
                        // discarded.
                        if (trackId == pendingArtId) {
                            // artworkId is set together with artwork, so the rebuilt notification
                            // and metadata see a matching pair and do not fetch again.
                            artwork = bmp; artworkId = trackId
                            // Trigger a fresh publishState so both media session and notification update
                            publishState()
                        }
                    }
                }.start()
            }
        }

        val allowed = AudioService.controls

        // Three parallel lists kept in step by add, so index i in each describes the same button.
        val labels = mutableListOf<String>()
        val intents = mutableListOf<PendingIntent>()
        val icons = mutableListOf<Int>()
        fun add(iconRes: Int, label: String, action: String) {
            icons.add(iconRes)
            labels.add(label)
            intents.add(createActionIntent(action))
        }

        if ("skipback" in allowed) {
            // skipIntervalSeconds is truncated, e.g. 15.0 gives "-15s" and 7.9 gives "-7s".
            add(android.R.drawable.ic_media_rew, "-${AudioService.skipIntervalSeconds.toInt()}s", "com.pelnorex.leaguesheet.audio.NOTIFICATION_SKIP_BACK")
        }
        if ("prev"        in allowed) add(android.R.drawable.ic_media_previous, "Previous",             "com.pelnorex.leaguesheet.audio.NOTIFICATION_PREV")
        // Recorded before play/pause is added, so it equals that button's index in the final list:
        // 0, 1 or 2, depending on how many of skip back and previous are allowed.
        val playPauseIndex = labels.size
        // Play/pause is always added, with its icon and label chosen from the current playing
        // state.
        add(if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play, if (playing) "Pause" else "Play",                                "com.pelnorex.leaguesheet.audio.NOTIFICATION_PLAY_PAUSE")
        if ("next"        in allowed) add(android.R.drawable.ic_media_next, "Next",                     "com.pelnorex.leaguesheet.audio.NOTIFICATION_NEXT")
        if ("skipforward" in allowed) {
            add(android.R.drawable.ic_media_ff, "+${AudioService.skipIntervalSeconds.toInt()}s", "com.pelnorex.leaguesheet.audio.NOTIFICATION_SKIP_FORWARD")
        }

        labels.forEachIndexed { i, label ->
            builder.addAction(
                NotificationCompat.Action(icons[i], label, intents[i])
            )
        }

        // Compact view shows at most three actions: all of them when there are
        // three or fewer, otherwise three consecutive ones starting just before
        // play/pause, clamped to the end of the list.
        val totalActions = labels.size
        // With all five controls allowed, playPauseIndex is 2 and the total is 5, so start is 1
        // and the compact slots are 1, 2 and 3: previous, play/pause and next.
        val compactSlots: IntArray = if (totalActions <= 3) {
            IntArray(totalActions) { it }
        } else {
            val start = kotlin.math.max(0, playPauseIndex - 1)
            val clamped = if (start + 3 > totalActions) totalActions - 3 else start
            intArrayOf(clamped, clamped + 1, clamped + 2)
        }

        val style = MediaStyle()
            .setShowActionsInCompactView(*compactSlots)
        // Linking the session token lets the system media controls drive this session.
        session?.let { style.setMediaSession(it.sessionToken) }
        builder.setStyle(style)

        return builder.build()
    }

    fun createContentIntent(): PendingIntent {
        // The launcher action with REORDER_TO_FRONT brings an existing MainActivity forward rather
        // than stacking a new one.
        val intent = Intent(service, MainActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call refresh the same PendingIntent,
        // and FLAG_IMMUTABLE stops receivers from changing it.
        return PendingIntent.getActivity(service, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    fun createActionIntent(action: String): PendingIntent {
        val intent = Intent(service, AudioService::class.java).apply { this.action = action }
        // Using the action's hashCode as the request code gives each button its own PendingIntent,
        // each delivering its action string to AudioService.
        return PendingIntent.getService(service, action.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
