/*
 * Implements Firebase's ObjectEncoder for the single field userSelectedArea, tag 1. Its descriptor
 * builder is made at class initialization.
 */
package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import app.fragment.FragmentUtils;

public final class UserAreaEncoder implements ObjectEncoder {
    /**
     * Created ahead of the static block, in source order.
     */
    public static final UserAreaEncoder INSTANCE = new UserAreaEncoder();

    static {
        // Builds the numbered field descriptors.
        FragmentUtils.buildTagged(1, FieldDescriptor.builder("userSelectedArea"));
    }

    @Override
    public final void encode(Object value, Object dataEncoderContext) {
        // No normal return: null input hits throw null, and other input throws ClassCastException.
        if (value == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) dataEncoderContext;
            throw null;
        }
        // Any non-null value is rejected.
        throw new ClassCastException();
    }
}
