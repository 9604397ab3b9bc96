package app.web;

import android.media.MediaPlayer;

import androidx.annotation.NonNull;

import androidx.compose.runtime.MutableState;

/**
 * MediaPreparedListener
 * Extracts the duration and latches the ready flag on MediaPlayer.onPrepared.
 */
public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final MutableState durationState;
    public final MutableState readyState;

    /**
     * @param durationState State holding the current duration in ms.
     * @param readyState State set to true when playback can begin.
     */
    public MediaPreparedListener(@NonNull MutableState durationState, @NonNull MutableState readyState) {
        this.durationState = durationState;
        this.readyState = readyState;
    }

    /** Writes duration (clamped to 0 for negatives) and flips ready=true. */
    @Override public void onPrepared(MediaPlayer mp) {
        // getDuration() returns a negative value when no duration is known, for example on live
        // streams, so 0 is stored instead.
        int duration = mp.getDuration();
        durationState.setValue(duration < 0 ? 0 : duration);
        // Duration is written before ready becomes true, so anything reacting to ready finds the
        // duration already set.
        readyState.setValue(true);
    }
}
