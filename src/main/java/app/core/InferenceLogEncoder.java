package app.core;

import app.fragment.FragmentUtils;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

/**
 * Tags follow nesting from innermost: inferenceCommonLogEvent 1, options 2, imageInfo 3.
 */
public final class InferenceLogEncoder implements ObjectEncoder {
    public static final InferenceLogEncoder INSTANCE = new InferenceLogEncoder();

    static {
        // Builds the field descriptors; the result is not kept.
        FragmentUtils.applyTaggedDescriptor(3,
                FragmentUtils.withTagAndNewBuilder(2, FragmentUtils.withTagAndNewBuilder(1, FieldDescriptor.builder("inferenceCommonLogEvent"), "options"), "imageInfo"));
    }

    public InferenceLogEncoder() {
    }

    @Override
    public final void encode(Object value, Object encoderContext) {
        // Never returns normally. A null value throws NullPointerException, after the
        // encoderContext cast; any other value throws ClassCastException.
        if (value == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) encoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
