package audio.player;

import com.pelnorex.leaguesheet.audio.AudioService;

/**
 * Moves to the next track of the queue, if there is one. Mode 0 does nothing more; in the other
 * modes, with no next track, it calls {@code handleEnded()}.
 */
public final class NextTrackAction implements TrackEndCallback {
    public final int mode;
    public final AudioService service;

    public NextTrackAction(AudioService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public void onTrackEnded(boolean submitHistory) {
        // This is read from the static queue when the callback runs, not when the action is
        // created.
        boolean hasNext = AudioService.currentIndex + 1 < AudioService.queue.size();
        switch (mode) {
            case 0:
                if (hasNext) {
                    service.advanceTrack();
                }
                return;
            // PlayerEventListener passes mode 1 after loading more feed, so a load that adds
            // nothing still ends playback.
            default:
                if (hasNext) {
                    service.advanceTrack();
                } else {
                    service.handleEnded();
                }
                return;
        }
    }
}
