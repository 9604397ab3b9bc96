package app.loader;

import audio.player.TrackEndCallback;

import com.pelnorex.leaguesheet.audio.AudioService;

/** One feed page request: the service that asked, the feed URL it was made for and the callback to run when it is merged. */
public final class FeedRequest {
    public final AudioService service;
    public final String feedUrl;
    public final TrackEndCallback callback;

    public FeedRequest(AudioService service, String feedUrl, TrackEndCallback callback) {
        this.service = service;
        this.feedUrl = feedUrl;
        this.callback = callback;
    }
}
