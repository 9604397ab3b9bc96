package app.loader;

import audio.player.TrackEndCallback;

import com.pelnorex.leaguesheet.audio.AudioService;

/** One feed page request: the service that asked, the feed URL it was made for and the callback to run when it is merged. */
public final class FeedRequest {
    public final AudioService service;
    public final String feedId;
    public final TrackEndCallback callback;

    public FeedRequest(AudioService service, String feedId, TrackEndCallback callback) {
        this.service = service;
        this.feedId = feedId;
        this.callback = callback;
    }
}
