/*
 * Runs one of two jobs, chosen by kind. Kind 0 finishes a SplashScreenActivity with no exit
 * animation. Any other kind treats target as an AudioService and runs a once-a-second tick that
 * broadcasts the playback position and prefetches feed items. The tick reschedules itself on the
 * service's mainHandler, so it repeats until that handler's callbacks are removed.
 */
package app.web;

import com.pelnorex.leaguesheet.SplashScreenActivity;
import com.pelnorex.leaguesheet.audio.AudioService;

import org.json.JSONObject;

/** Runnable whose action is chosen by {@code kind}. */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0 -> {
                // Splash end -> finish + disable transition.
                SplashScreenActivity activity = (SplashScreenActivity) target;
                activity.finish();
                // overridePendingTransition(0, 0) right after finish suppresses the exit
                // animation.
                activity.overridePendingTransition(0, 0);
            }
            default -> {
                // Publish the playback position every second and load more feed items when few remain.
                AudioService service = (AudioService) target;
                try {
                    JSONObject data = new JSONObject();
                    data.put("type", "position");
                    // Converts milliseconds to seconds as a double, e.g. 2500 ms becomes 2.5.
                    data.put("positionSeconds", service.player.getCurrentPosition() / 1000.0);
                    long durationMs = service.player.getDuration();
                    // A duration of zero or less is sent as JSON null instead of a number.
                    if (durationMs > 0L) {
                        data.put("durationSeconds", durationMs / 1000.0);
                    } else {
                        data.put("durationSeconds", JSONObject.NULL);
                    }
                    data.put("status", service.playbackState());
                    service.broadcast(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if ("feed".equals(AudioService.mode) && !AudioService.feedExhausted && !AudioService.feedLoading) {
                    // Counts the items after the current one, e.g. a queue of 10 at index 6 leaves
                    // 3; if that is at or below prefetchThreshold, more feed is loaded.
                    int remaining = AudioService.queue.size() - AudioService.currentIndex - 1;
                    if (remaining <= AudioService.prefetchThreshold) {
                        service.loadMoreFeed(null);
                    }
                }
                service.mainHandler.postDelayed(this, 1000L);
            }
        }
    }

}
