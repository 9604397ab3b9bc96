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
    public final void encode(Object o, Object o2) {
        // Never returns normally. A null o throws NullPointerException, after the o2 cast; any
        // other o throws ClassCastException.
        if (o == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) o2;
            throw null;
        }
        throw new ClassCastException();
    }
}
