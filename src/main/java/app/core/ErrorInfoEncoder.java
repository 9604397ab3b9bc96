package app.core;

import app.fragment.FragmentUtils;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

/**
 * Tags follow nesting from innermost: errorCode 1, imageInfo 2, isColdCall 3, options 4.
 */
public final class ErrorInfoEncoder implements ObjectEncoder {
    public static final ErrorInfoEncoder INSTANCE = new ErrorInfoEncoder();

    static {
        // Builds the field descriptors; the result is not kept.
        FragmentUtils.applyTaggedDescriptor(4,
                FragmentUtils.withTagAndNewBuilder(3, FragmentUtils.withTagAndNewBuilder(2, FragmentUtils.withTagAndNewBuilder(1, FieldDescriptor.builder("errorCode"), "imageInfo"), "isColdCall"),
                "options"));
    }

    public ErrorInfoEncoder() {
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
