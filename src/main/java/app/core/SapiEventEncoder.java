/*
 * Holds one shared, stateless ObjectEncoder and, on class initialization, chains descriptors for
 * options and sapiInferenceCommonEvent, numbered 1 and 2.
 */
package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.DescriptorChain;

public final class SapiEventEncoder implements ObjectEncoder {
    public static final SapiEventEncoder INSTANCE = new SapiEventEncoder();

    // Builds the field descriptors with their proto tags.
    static {
        // Link 1 wraps the options builder and names sapiInferenceCommonEvent; finish then closes
        // the chain with number 2.
        DescriptorChain.finish(2, DescriptorChain.link(1, FieldDescriptor.builder("options"), "sapiInferenceCommonEvent"));
    }

    @Override
    public final void encode(Object sapiGenerationEvent, Object objectEncoderContext) {
        if (sapiGenerationEvent == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
