package audio.player;

import android.support.v4.media.session.MediaSessionCompat;

import com.pelnorex.leaguesheet.audio.AudioService;

import app.playback.PlaybackController;

/**
 * Переводит команды медиасессии в вызовы {@link AudioService}.
 */
public final class MediaSessionCallback extends MediaSessionCompat.Callback {
    public final PlaybackController serviceHolder;

    public MediaSessionCallback(PlaybackController serviceHolder) {
        this.serviceHolder = serviceHolder;
    }

    @Override
    public void onPause() {
        // Every callback casts serviceHolder.service to AudioService, so any other object fails
        // with ClassCastException.
        AudioService svc = (AudioService) serviceHolder.service;
        svc.pause();
    }

    @Override
    public void onPlay() {
        AudioService svc = (AudioService) serviceHolder.service;
        svc.play();
    }

    @Override
    public void onSkipToNext() {
        ((AudioService) serviceHolder.service).next();
    }

    @Override
    public void onSkipToPrevious() {
        ((AudioService) serviceHolder.service).previous();
    }

    @Override
    public void onFastForward() {
        ((AudioService) serviceHolder.service).seekBy("skipforward", AudioService.skipIntervalSeconds);
    }

    /**
     * seekBy takes a signed offset, so skipping back negates the same interval.
     */
    @Override
    public void onRewind() {
        ((AudioService) serviceHolder.service).seekBy("skipback", -AudioService.skipIntervalSeconds);
    }

    @Override
    public void onSeekTo(long posMs) {
        AudioService svc = (AudioService) serviceHolder.service;
        // The call is ignored when there is no player or it holds no items. A negative position
        // is clamped to 0.
        if (svc.player == null || svc.player.getMediaItemCount() <= 0) return;
        svc.player.seekTo(svc.player.getCurrentMediaItemIndex(), Math.max(0L, posMs));
        svc.emit("seek", null);
        svc.trackEvent("track.seek");
        svc.updateMediaSession();
    }

    @Override
    public void onStop() {
        ((AudioService) serviceHolder.service).pause();
    }
}
