package audio.player;

/**
 * Колбэк, передаваемый в {@code AudioService#loadMoreFeed}.
 */
public interface TrackEndCallback {
    /**
     * PlayerEventListener passes a NextTrackAction in mode 1 here.
     */
    void onTrackEnded(boolean submitHistory);
}
