package app.core;

import app.fragment.FragmentUtils;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

/**
 * A single field: options, tag 1.
 */
public final class OptionsEncoder implements ObjectEncoder {
    public static final OptionsEncoder INSTANCE = new OptionsEncoder();

    static {
        // Builds the field descriptor; the result is not kept.
        FragmentUtils.applyTaggedDescriptor(1, FieldDescriptor.builder("options"));
    }

    public OptionsEncoder() {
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
