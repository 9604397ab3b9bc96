/*
 * Forwards media-session transport commands to the AudioService held by the shared
 * PlaybackController, reading controller.service at each call rather than caching it. Stop is
 * mapped to pause, and fast-forward and rewind call seekBy with AudioService.skipIntervalSeconds
 * in opposite signs. Seek-to works on the player directly, then emits a "seek" event, records
 * "track.seek" and refreshes the media session.
 */
package audio.player;

import android.support.v4.media.session.MediaSessionCompat;

import com.pelnorex.leaguesheet.audio.AudioService;

import app.playback.PlaybackController;

/**
 * Turns media-session commands into {@link AudioService} calls.
 */
public final class MediaSessionCallback extends MediaSessionCompat.Callback {
    public final PlaybackController controller;

    public MediaSessionCallback(PlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public void onPause() {
        controller.service.pause();
    }

    @Override
    public void onPlay() {
        controller.service.play();
    }

    @Override
    public void onSkipToNext() {
        controller.service.next();
    }

    @Override
    public void onSkipToPrevious() {
        controller.service.previous();
    }

    @Override
    public void onFastForward() {
        controller.service.seekBy("skipforward", AudioService.skipIntervalSeconds);
    }

    @Override
    public void onRewind() {
        controller.service.seekBy("skipback", -AudioService.skipIntervalSeconds);
    }

    @Override
    public void onSeekTo(long posMs) {
        AudioService svc = controller.service;
        // The call is ignored when there is no player or it holds no items. A negative position
        // is clamped to 0.
        if (svc.player == null || svc.player.getMediaItemCount() <= 0) return;
        // The item index is read back from the player, so a seek stays within the current track
        // and never changes tracks.
        svc.player.seekTo(svc.player.getCurrentMediaItemIndex(), Math.max(0L, posMs));
        svc.emit("seek", null);
        svc.trackEvent("track.seek");
        svc.updateMediaSession();
    }

    @Override
    public void onStop() {
        controller.service.pause();
    }
}
