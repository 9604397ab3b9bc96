package xb;

import android.os.Trace;
import android.util.Log;
import android.webkit.WebView;

import z3.a_2;
import z3.w_2;

import network.SocketManager;

import audio.player.AudioBridge;

/**
 * Runs one of five actions picked by kind, each casting target to the type that action needs. Any
 * kind other than 0 to 3 takes the default branch, so target must then be an AudioBridge.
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
            case 1:
                ((a_2) target).b();
                return;
            case 2:
                w_2 view = (w_2) target;
                Trace.beginSection("measureAndLayout");
                // The finally blocks keep each beginSection paired with endSection even if the
                // traced call throws.
                try {
                    view.e0.s(true);
                } finally {
                    Trace.endSection();
                }
                Trace.beginSection("checkForSemanticsChanges");
                try {
                    view.n();
                } finally {
                    Trace.endSection();
                }
                view.J0 = false;
                return;
            case 3:
                ((SocketManager) target).runScheduled();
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
