/*
 * Bridges Media3 player callbacks to AudioService. Playing changes start or stop a position
 * ticker, and pauses from focus loss or noisy audio, along with suppression changes, become pause
 * or play events plus trackEvent records. Item transitions sync the static currentIndex and clear
 * cached artwork. The ended state either pulls the next feed page or finishes playback. It shares
 * AudioService's static queue, currentIndex, mode and feedExhausted, and the instance's player,
 * prepared flag, positionTicker and playbackController. Player errors become a track_error event
 * carrying the state.
 */
package audio.player;

import com.pelnorex.leaguesheet.audio.AudioService;

import app.web.TaskRunnable;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import org.json.JSONObject;

/**
 * Turns player events into {@link AudioService} calls and events.
 */
public final class PlayerEventListener implements Player.Listener {
    public final AudioService audioService;

    public PlayerEventListener(AudioService service) {
        this.audioService = service;
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        AudioService svc = audioService;
        if (isPlaying) {
            svc.emit("playing", null);
            // The old ticker is stopped first, so repeated onIsPlayingChanged(true) calls never
            // leave two tickers posted.
            svc.stopTicker();
            // A new TaskRunnable in mode 6 is made each time and kept in positionTicker before it
            // is posted to the main handler.
            svc.positionTicker = new TaskRunnable(6, svc);
            svc.mainHandler.post(svc.positionTicker);
        } else {
            svc.stopTicker();
        }
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {
        AudioService svc = audioService;
        // Transient focus loss suppresses playback while playWhenReady stays true, so
        // onPlayWhenReadyChanged never sees it and the pause is reported here instead.
        if (reason == Player.PLAYBACK_SUPPRESSION_REASON_TRANSIENT_AUDIO_FOCUS_LOSS) {
            svc.emit("pause", null);
            svc.trackEvent("track.pause");
        } else if (reason == Player.PLAYBACK_SUPPRESSION_REASON_NONE) {
            // When suppression ends, play is reported only if the player still wants to play, such
            // as after focus comes back.
            if (svc.player != null && svc.player.getPlayWhenReady()) {
                svc.emit("play", null);
                svc.trackEvent("track.play");
            }
        }
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        // Only position jumps, playing changes and state changes refresh the media session; other
        // event batches leave it untouched.
        if (events.contains(Player.EVENT_POSITION_DISCONTINUITY) ||
                events.contains(Player.EVENT_IS_PLAYING_CHANGED) ||
                events.contains(Player.EVENT_PLAYBACK_STATE_CHANGED)) {
            audioService.updateMediaSession();
        }
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        AudioService svc = audioService;
        // currentIndex follows the player's item index only when its item count equals the queue
        // size. Otherwise the stored index is kept.
        if (svc.player.getMediaItemCount() > 0 && svc.player.getMediaItemCount() == AudioService.queue.size()) {
            AudioService.currentIndex = svc.player.getCurrentMediaItemIndex();
        }
        // Clears the previous track's artwork.
        if (svc.playbackController != null) {
            svc.playbackController.artwork   = null;
            svc.playbackController.artworkId = null;
            svc.playbackController.failedArtId     = null;
        }
        // Only automatic advances after an item finishes count as next; transitions caused by
        // seeks or playlist changes emit nothing.
        if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
            svc.emit("next", null);
            svc.trackEvent("track.next");
        }
        svc.updateMediaSession();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // A pause the user asked for returns here without an event; only focus loss and audio
        // becoming noisy, such as headphones unplugged, are reported.
        if (playWhenReady) return;
        if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS
                || reason == Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY) {
            AudioService svc = audioService;
            svc.emit("pause", null);
            svc.trackEvent("track.pause");
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        AudioService svc = audioService;
        if (state == Player.STATE_READY || state == Player.STATE_BUFFERING) {
            // Within this listener, prepared is cleared on buffering and ready and set back to true
            // only in onPlayerError.
            svc.prepared = false;
        }
        if (state == Player.STATE_BUFFERING) {
            // Buffering while paused, for example during a prepare, stays silent.
            if (svc.player.getPlayWhenReady()) svc.emit("buffering", null);
        } else if (state == Player.STATE_ENDED) {
            svc.stopTicker();
            // In feed mode, while the feed is not exhausted, the next page is loaded and playback goes on.
            if ("feed".equals(AudioService.mode) && !AudioService.feedExhausted) {
                svc.emit("buffering", null);
                // Mode 1 advances if the queue then has a track after currentIndex, and otherwise
                // calls handleEnded, so an empty page still ends playback.
                svc.loadMoreFeed(new NextTrackAction(svc, 1));
                return;
            }
            svc.handleEnded();
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Playback error.
        AudioService svc = audioService;
        svc.prepared = true;
        if (svc.player != null) {
            svc.player.pause();
        }
        try {
            JSONObject errObj = new JSONObject();
            errObj.put("type", "track_error");
            String message = error.getMessage();
            errObj.put("error", message != null ? message : "playback_failed");
            errObj.put("state", svc.buildState(true));
            svc.broadcast(errObj);
        } catch (Exception e) {
            // A JSON failure only prints the stack trace; the player stays paused and no event is
            // sent.
            e.printStackTrace();
        }
    }

}
