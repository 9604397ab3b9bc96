/*
 * Implements Firebase's ObjectEncoder for a message with one field, "detectionType", tagged 1. Its
 * descriptor builder is created during class initialization.
 */
package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import app.fragment.FragmentUtils;

public final class DetectionTypeEncoder implements ObjectEncoder {
    /**
     * Created before the static block, since static initializers run in source order.
     */
    public static final DetectionTypeEncoder INSTANCE = new DetectionTypeEncoder();

    static {
        // Builds the numbered field descriptors.
        FragmentUtils.buildTagged(1, FieldDescriptor.builder("detectionType"));
    }

    @Override
    public final void encode(Object value, Object dataEncoderContext) {
        // Every path throws: null input meets throw null, which raises NullPointerException, and
        // any other input gets ClassCastException.
        if (value == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) dataEncoderContext;
            throw null;
        }
        // Any non-null value is rejected.
        throw new ClassCastException();
    }
}
