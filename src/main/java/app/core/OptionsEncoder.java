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
