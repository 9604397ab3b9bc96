package app.core;

import app.fragment.FragmentUtils;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

/**
 * A single field: errorCode, tag 1.
 */
public final class ErrorCodeEncoder implements ObjectEncoder {
    public static final ErrorCodeEncoder INSTANCE = new ErrorCodeEncoder();

    static {
        // Builds the field descriptor; the result is not kept.
        FragmentUtils.applyTaggedDescriptor(1, FieldDescriptor.builder("errorCode"));
    }

    public ErrorCodeEncoder() {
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
