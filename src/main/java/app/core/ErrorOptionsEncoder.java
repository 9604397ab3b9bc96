package app.core;

import app.fragment.FragmentUtils;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

/**
 * Tags follow nesting from innermost: options 1, errorCode 2.
 */
public final class ErrorOptionsEncoder implements ObjectEncoder {
    public static final ErrorOptionsEncoder INSTANCE = new ErrorOptionsEncoder();

    static {
        // Builds the field descriptors; the result is not kept.
        FragmentUtils.applyTaggedDescriptor(2, FragmentUtils.withTagAndNewBuilder(1, FieldDescriptor.builder("options"), "errorCode"));
    }

    public ErrorOptionsEncoder() {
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
