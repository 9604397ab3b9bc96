/*
 * Holds one shared, stateless ObjectEncoder and, on class initialization, chains descriptors for
 * language, durationMs and errorCode, numbered 1 to 3.
 */
package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.DescriptorChain;

public final class LanguageEncoder implements ObjectEncoder {
    public static final LanguageEncoder INSTANCE = new LanguageEncoder();

    // Builds the field descriptors with their proto tags.
    static {
        // Link 1 wraps the language builder and names durationMs, link 2 names errorCode, and
        // finish closes the chain with 3.
        DescriptorChain.finish(3, DescriptorChain.link(2, DescriptorChain.link(1, FieldDescriptor.builder("language"), "durationMs"), "errorCode"));
    }

    @Override
    public final void encode(Object languageIdentificationLogEvent, Object objectEncoderContext) {
        if (languageIdentificationLogEvent == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
