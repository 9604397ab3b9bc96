package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import app.fragment.FragmentUtils;

/**
 * Shared encoder. inputType is tagged 1 and language is tagged 2, following the nesting order.
 */
public final class SapiLanguageEncoder implements ObjectEncoder {
    public static final SapiLanguageEncoder INSTANCE = new SapiLanguageEncoder();

    static {
        // Builds the numbered field descriptors.
        FragmentUtils.buildTagged(2, FragmentUtils.buildTaggedThen(1, FieldDescriptor.builder("inputType"), "language"));
    }

    /**
     * Never returns normally: null throws NullPointerException and anything else throws
     * ClassCastException.
     */
    @Override
    public final void encode(Object value, Object dataEncoderContext) {
        if (value == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) dataEncoderContext;
            throw null;
        }
        // Any non-null value is rejected.
        throw new ClassCastException();
    }
}
