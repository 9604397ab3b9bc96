/*
 * Decides whether an audio format can be played with offload on this device, building the answer
 * through l and returning h_2.d on every rejection. It checks the SDK level, sample rate, encoding
 * and channel mask, builds a platform AudioFormat, then asks the AudioManager query that matches
 * the SDK level. A variable-rate probe of the audio parameters is cached in variableRateSupported
 * after the first call. The target field is also read by removeDurationScaleListener, which
 * unregisters a ValueAnimator duration-scale listener.
 */
package app.webbridge;

import app.bridge.l;

import android.animation.ValueAnimator;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Build;

import i7.e_2;
import i7.h0_2;
import i7.p_2;

import app.tasks.l0_2;

import r7.h_2;
import r7.i0_2;

/**
 * Library copy (Media3's DefaultAudioOffloadSupportProvider, and an animator duration-scale
 * listener release) that was merged into CdnIndexStore; left out of the build.
 */
public final class AudioOffloadSupport implements i0_2 {

    /**
     * Read as a Context by e() and as the listener by removeDurationScaleListener.
     */
    public Object target;
    public Object variableRateSupported;

    /**
     * Used by e(): target holds the application context, and variableRateSupported starts null
     * until e() caches its probe result there.
     */
    public AudioOffloadSupport(Context context) {
        target = context == null ? null : context.getApplicationContext();
    }

    public AudioOffloadSupport(int unused) {}

    // Reports whether the given format can be played with audio offload on this device.
    public h_2 e(e_2 sink, p_2 format) {
        // getClass on a null argument throws NullPointerException, so a null format or sink fails
        // here.
        format.getClass();
        sink.getClass();
        // format.H feeds setSampleRate below, so -1 leaves no usable rate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || format.H == -1) {
            return h_2.d;
        }
        Context context = (Context) target;

        boolean variableRate = false;
        boolean gaplessSupported = false;

        // Holds the cached variable-rate probe once set. This requires the Context constructor,
        // because a String here fails the cast.
        Boolean cache = (Boolean) variableRateSupported;
        // The probe runs once per instance; for example, a first reply of
        // offloadVariableRateSupported=0 caches false for every later call.
        if (cache != null) {

            variableRate = cache;
        } else {

            if (context != null) {
                AudioManager am = j7.h_2.e(context);
                String reply = am.getParameters("offloadVariableRateSupported");
                // Only the exact reply "offloadVariableRateSupported=1" counts as supported.
                // Without a context, false is cached.
                this.variableRateSupported = reply != null && reply.equals("offloadVariableRateSupported=1");
            } else {
                this.variableRateSupported = Boolean.FALSE;
            }
            variableRate = (Boolean) this.variableRateSupported;
        }

        String mimeType = format.o;
        // A null MIME type throws NullPointerException here.
        mimeType.getClass();

        int encoding = h0_2.b(mimeType, format.k);
        if (encoding == AudioFormat.ENCODING_INVALID) {
            return h_2.d;
        }

        // The device's SDK level must reach the level that l0_2.p returns for the encoding.
        if (Build.VERSION.SDK_INT < l0_2.p(encoding)) {
            return h_2.d;
        }

        int channelMask = l0_2.q(format.G);
        if (channelMask == AudioFormat.CHANNEL_INVALID) {
            return h_2.d;
        }

        android.media.AudioFormat platformFormat;
        // The builder rejects invalid rate, mask and encoding combinations, and those are reported
        // the same as unsupported.
        try {
            platformFormat = new android.media.AudioFormat.Builder().setSampleRate(format.H)
                    .setChannelMask(channelMask).setEncoding(encoding).build();
        } catch (IllegalArgumentException e) {
            return h_2.d;
        }

        // There are three platform queries, chosen by SDK level. Level 33 and above gets a bit
        // mask from getDirectPlaybackSupport. Levels 31 and 32 get a single value from
        // getPlaybackOffloadSupport. Levels 29 and 30 get a boolean from
        // isOffloadedPlaybackSupported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            android.media.AudioAttributes attrs = sink.a();

            int result = AudioManager.getDirectPlaybackSupport(platformFormat, attrs);
            // Example: a result with the offload bit but not the gapless bit passes here and gives
            // gaplessSupported false.
            if ((result & AudioManager.DIRECT_PLAYBACK_OFFLOAD_SUPPORTED)
                    == 0) {
                return h_2.d;
            }

            // This flag holds the gapless-offload bit, which is passed as builder.b.
            gaplessSupported = (result & AudioManager.DIRECT_PLAYBACK_OFFLOAD_GAPLESS_SUPPORTED)
                    == AudioManager.DIRECT_PLAYBACK_OFFLOAD_GAPLESS_SUPPORTED;
            l builder = new l();
            builder.a = true;
            builder.b = gaplessSupported;
            builder.c = variableRate;
            return builder.a();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            android.media.AudioAttributes attrs = sink.a();

            int result = AudioManager.getPlaybackOffloadSupport(platformFormat, attrs);
            if (result == AudioManager.PLAYBACK_OFFLOAD_NOT_SUPPORTED) {
                return h_2.d;
            }

            l builder = new l();
            gaplessSupported =
                    Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 && result == AudioManager.PLAYBACK_OFFLOAD_GAPLESS_SUPPORTED;
            builder.a = true;
            builder.b = gaplessSupported;
            builder.c = variableRate;
            return builder.a();
        } else if (!AudioManager.isOffloadedPlaybackSupported(platformFormat, sink.a())) {
            return h_2.d;
        }

        // On levels 29 and 30, builder.b is left unset, while builder.c still gets the cached
        // variable-rate probe.
        l builder = new l();
        builder.a = true;
        builder.c = variableRate;
        return builder.a();
    }

    public boolean removeDurationScaleListener() {
        // Requires target to hold the listener. The field is cleared afterwards so the
        // listener is not retained, and a second call passes null.
        q6.a_2 listener = (q6.a_2) target;
        // The platform's boolean result is returned as is.
        boolean updated = ValueAnimator.unregisterDurationScaleChangeListener(listener);

        target = null;
        return updated;
    }
}
