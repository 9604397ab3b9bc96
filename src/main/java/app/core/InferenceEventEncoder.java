/*
 * Implements Firebase's ObjectEncoder for four fields: inferenceCommonLogEvent, imageInfo,
 * errorCode and params, tagged 1 to 4. Each nesting level of the builder calls adds the next tag,
 * innermost first.
 */
package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import app.fragment.FragmentUtils;

public final class InferenceEventEncoder implements ObjectEncoder {
    /**
     * Assigned ahead of the static block, since static initializers run in source order.
     */
    public static final InferenceEventEncoder INSTANCE = new InferenceEventEncoder();

    static {
        // Builds the numbered field descriptors.
        FragmentUtils.buildTagged(4,
                FragmentUtils.buildTaggedThen(3,
                FragmentUtils.buildTaggedThen(2, FragmentUtils.buildTaggedThen(1, FieldDescriptor.builder("inferenceCommonLogEvent"), "imageInfo"), "errorCode"),
                "params"));
    }

    @Override
    public final void encode(Object value, Object dataEncoderContext) {
        // Null input reaches throw null and raises NullPointerException; all other input throws
        // ClassCastException.
        if (value == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) dataEncoderContext;
            throw null;
        }
        // Any non-null value is rejected.
        throw new ClassCastException();
    }
}
