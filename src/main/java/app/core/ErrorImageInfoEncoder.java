/*
 * Implements Firebase's ObjectEncoder for three fields: errorCode, isColdCall and imageInfo. Their
 * tags, 1 to 3, follow the nesting of the builder calls from the inside out.
 */
package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import app.fragment.FragmentUtils;

public final class ErrorImageInfoEncoder implements ObjectEncoder {
    /**
     * Initialized before the static block, in source order.
     */
    public static final ErrorImageInfoEncoder INSTANCE = new ErrorImageInfoEncoder();

    static {
        // Builds the numbered field descriptors.
        FragmentUtils.buildTagged(3, FragmentUtils.buildTaggedThen(2, FragmentUtils.buildTaggedThen(1, FieldDescriptor.builder("errorCode"), "isColdCall"), "imageInfo"));
    }

    @Override
    public final void encode(Object value, Object dataEncoderContext) {
        // Every branch throws: NullPointerException for null via throw null, ClassCastException
        // otherwise.
        if (value == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) dataEncoderContext;
            throw null;
        }
        // Any non-null value is rejected.
        throw new ClassCastException();
    }
}
