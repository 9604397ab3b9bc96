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
