package app.web;

import android.media.MediaPlayer;

import androidx.annotation.NonNull;

import androidx.compose.runtime.MutableState;

import kotlin.ResultKt;

/**
 * MediaCompletionListener
 * Marks playback as stopped, seeks back to 0, and resets the position state
 * on MediaPlayer.onCompletion.
 */
public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MutableState playingState;
    public final MutableState positionState;

    /**
     * @param durationState Unused.
     * @param playingState State set to false when playback ends.
     * @param positionState State reset to 0 after seeking back.
     */
    public MediaCompletionListener(@NonNull Object durationState, @NonNull MutableState playingState, @NonNull MutableState positionState) {
        // durationState is accepted but never stored.
        this.playingState = playingState;
        this.positionState = positionState;
    }

    /** Flips playing=false, seeks to 0, and resets the position to 0. */
    @Override public void onCompletion(MediaPlayer mp) {
        // The playing flag is cleared before the seek, so it ends up false even if seeking fails.
        playingState.setValue(false);
        // seekTo throws if the player is in an invalid state. The throwable is handed to ResultKt.createFailure,
        // and the position reset below still runs.
        try { mp.seekTo(0); } catch (Throwable t) { ResultKt.createFailure(t); }
        positionState.setValue(0);
    }
}
