/*
 * Holds one shared, stateless ObjectEncoder and, on class initialization, chains descriptors for
 * inferenceCommonLogEvent and imageInfo, numbered 1 and 2.
 */
package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.DescriptorChain;

public final class InferenceImageEncoder implements ObjectEncoder {
    public static final InferenceImageEncoder INSTANCE = new InferenceImageEncoder();

    // Builds the field descriptors with their proto tags.
    static {
        // Link 1 wraps the inferenceCommonLogEvent builder and names imageInfo; finish then closes
        // the chain with number 2.
        DescriptorChain.finish(2, DescriptorChain.link(1, FieldDescriptor.builder("inferenceCommonLogEvent"), "imageInfo"));
    }

    @Override
    public final void encode(Object inferenceImage, Object objectEncoderContext) {
        if (inferenceImage == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
