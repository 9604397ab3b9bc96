package audio.player;

/**
 * The callback handed to {@code AudioService#loadMoreFeed}.
 */
public interface TrackEndCallback {
    /**
     * PlayerEventListener passes a NextTrackAction in mode 1 here.
     */
    void onTrackEnded(boolean submitHistory);
}
