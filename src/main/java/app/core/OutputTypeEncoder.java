/*
 * Holds one shared, stateless ObjectEncoder and, on class initialization, chains descriptors for
 * outputType and language, numbered 1 and 2.
 */
package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.DescriptorChain;

public final class OutputTypeEncoder implements ObjectEncoder {
    public static final OutputTypeEncoder INSTANCE = new OutputTypeEncoder();

    // Builds the field descriptors with their proto tags.
    static {
        // Link 1 wraps the outputType builder and names language; finish then closes the chain
        // with number 2.
        DescriptorChain.finish(2, DescriptorChain.link(1, FieldDescriptor.builder("outputType"), "language"));
    }

    @Override
    public final void encode(Object sapiGenerationOptions, Object objectEncoderContext) {
        if (sapiGenerationOptions == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
