package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import app.fragment.FragmentUtils;

/**
 * Shared encoder. The fields are numbered 1 to 5 in the order written: options, latencyMs,
 * burstCount, estimatedCaptureLatencyMs, errorCode.
 */
public final class TrackerOptionsEncoder implements ObjectEncoder {
    public static final TrackerOptionsEncoder INSTANCE = new TrackerOptionsEncoder();

    static {
        // Builds the numbered field descriptors.
        FragmentUtils.buildTagged(5,
                FragmentUtils.buildTaggedThen(4,
                FragmentUtils.buildTaggedThen(3, FragmentUtils.buildTaggedThen(2, FragmentUtils.buildTaggedThen(1, FieldDescriptor.builder("options"), "latencyMs"), "burstCount"),
                "estimatedCaptureLatencyMs"), "errorCode"));
    }

    /**
     * Never returns normally: null throws NullPointerException and anything else throws
     * ClassCastException.
     */
    @Override
    public final void encode(Object value, Object dataEncoderContext) {
        if (value == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) dataEncoderContext;
            throw null;
        }
        // Any non-null value is rejected.
        throw new ClassCastException();
    }
}
