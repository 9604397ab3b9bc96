/*
 * Holds one shared, stateless ObjectEncoder and, on class initialization, chains descriptors for
 * language and inferenceCommonLogEvent, numbered 1 and 2.
 */
package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.DescriptorChain;

public final class InferenceLogEventEncoder implements ObjectEncoder {
    public static final InferenceLogEventEncoder INSTANCE = new InferenceLogEventEncoder();

    // Builds the field descriptors with their proto tags.
    static {
        // Link 1 wraps the language builder and names inferenceCommonLogEvent; finish then closes
        // the chain with number 2.
        DescriptorChain.finish(2, DescriptorChain.link(1, FieldDescriptor.builder("language"), "inferenceCommonLogEvent"));
    }

    @Override
    public final void encode(Object inferenceLogEvent, Object objectEncoderContext) {
        if (inferenceLogEvent == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
