package app.web;

import android.media.MediaPlayer;

import androidx.annotation.NonNull;

import androidx.compose.runtime.MutableState;

/**
 * MediaErrorListener
 * Sets the state to true on every MediaPlayer.onError and always returns
 * true to consume the error.
 */
public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    public final MutableState failedState;

    /**
     * @param failedState State set to true on any error.
     */
    public MediaErrorListener(@NonNull MutableState failedState) {
        this.failedState = failedState;
    }

    /** Always flips the state to true and returns true (error handled). */
    @Override public boolean onError(MediaPlayer mp, int what, int extra) {
        failedState.setValue(true);
        // Returning true tells MediaPlayer the error was handled, so the OnCompletionListener is
        // not called for this error.
        return true;
    }
}
