/*
 * Implements Firebase's ObjectEncoder for two strategy fields: handwritingRecognitionStrategy with
 * tag 1 and recognitionSchedulingStrategy with tag 2. They are set up by nested builder calls when
 * the class loads.
 */
package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import app.fragment.FragmentUtils;

public final class HandwritingStrategyEncoder implements ObjectEncoder {
    /**
     * Initialized before the static block below, in source order.
     */
    public static final HandwritingStrategyEncoder INSTANCE = new HandwritingStrategyEncoder();

    static {
        // Builds the numbered field descriptors.
        FragmentUtils.buildTagged(2,
                FragmentUtils.buildTaggedThen(1, FieldDescriptor.builder("handwritingRecognitionStrategy"), "recognitionSchedulingStrategy"));
    }

    @Override
    public final void encode(Object value, Object dataEncoderContext) {
        // Each branch throws, so encode has no normal return.
        if (value == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) dataEncoderContext;
            throw null;
        }
        // Any non-null value is rejected.
        throw new ClassCastException();
    }
}
