package app.core;

import app.fragment.FragmentUtils;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

/**
 * Tags follow nesting from innermost: sourceLanguage 1, targetLanguage 2.
 */
public final class TranslationEncoder implements ObjectEncoder {
    public static final TranslationEncoder INSTANCE = new TranslationEncoder();

    static {
        // Builds the field descriptors; the result is not kept.
        FragmentUtils.applyTaggedDescriptor(2, FragmentUtils.withTagAndNewBuilder(1, FieldDescriptor.builder("sourceLanguage"), "targetLanguage"));
    }

    public TranslationEncoder() {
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
