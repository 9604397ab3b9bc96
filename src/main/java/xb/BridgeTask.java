package xb;

import android.webkit.WebView;

import audio.player.AudioBridge;

/**
 * Runs one of two actions picked by kind, each casting target to the type that action needs. Any
 * kind other than 0 takes the default branch, so target must then be an AudioBridge.
 */
public final class BridgeTask implements Runnable {
    public final Object target;
    public final int kind;

    public BridgeTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((WebView) target).evaluateJavascript("if(typeof window.__onPelnorexAgeAssuranceForget==='function'){try{window.__onPelnorexAgeAssuranceForget();}catch(e){}}", null);
                return;
            default:
                AudioBridge bridge = (AudioBridge) target;
                // Cleared first, so the bridge no longer holds this task once the timeout has
                // fired.
                bridge.timeoutTask = null;
                android.util.Log.e("NewAudioBridge", "No event from AudioService within 3s of a command — the :audio process is dying before it can respond. Check logcat for a FATAL EXCEPTION in process :audio (filter: tag:AndroidRuntime or tag:ActivityManager).");
                AudioBridge.reportEvent("audio_service_timeout", null);
                return;
        }
    }
}
