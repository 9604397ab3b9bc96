package audio.player;

import android.support.v4.media.session.k_2;

import com.pelnorex.leaguesheet.audio.AudioService;

import app.playback.PlaybackController;

/**
 * Переводит команды медиасессии в вызовы {@link AudioService}.
 */
public final class MediaSessionCallback extends k_2 {
    public final PlaybackController serviceHolder;

    public MediaSessionCallback(PlaybackController serviceHolder) {
        this.serviceHolder = serviceHolder;
    }

    @Override
    public void d() {
        // Every callback casts serviceHolder.service to AudioService, so any other object fails
        // with ClassCastException.
        AudioService svc = (AudioService) serviceHolder.service;
        svc.pause();
    }

    @Override
    public void e() {
        AudioService svc = (AudioService) serviceHolder.service;
        svc.play();
    }

    @Override
    public void h() {
        ((AudioService) serviceHolder.service).next();
    }

    @Override
    public void i() {
        ((AudioService) serviceHolder.service).previous();
    }

    @Override
    public void c() {
        ((AudioService) serviceHolder.service).seekBy("skipforward", AudioService.skipIntervalSeconds);
    }

    /**
     * seekBy takes a signed offset, so skipping back negates the same interval.
     */
    @Override
    public void f() {
        ((AudioService) serviceHolder.service).seekBy("skipback", -AudioService.skipIntervalSeconds);
    }

    @Override
    public void g(long posMs) {
        AudioService svc = (AudioService) serviceHolder.service;
        // The call is ignored when there is no player or u() is not positive. A negative position
        // is clamped to 0.
        if (svc.player == null || svc.player.u() <= 0) return;
        svc.player.C(svc.player.k(), Math.max(0L, posMs), false);
        svc.emit("seek", null);
        svc.trackEvent("track.seek");
        svc.updateMediaSession();
    }

    @Override
    public void j() {
        ((AudioService) serviceHolder.service).pause();
    }
}
