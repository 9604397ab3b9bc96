/*
 * Holds one shared, stateless ObjectEncoder and, on class initialization, chains descriptors for
 * maxLabels, confidenceThreshold and customLocalModelOptions, numbered 1 to 3.
 */
package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.DescriptorChain;

public final class CustomLocalModelEncoder implements ObjectEncoder {
    public static final CustomLocalModelEncoder INSTANCE = new CustomLocalModelEncoder();

    // Builds the field descriptors with their proto tags.
    static {
        // Inside out: link 1 wraps the maxLabels builder and names confidenceThreshold, link 2
        // names customLocalModelOptions, and finish closes the chain with 3.
        DescriptorChain.finish(3,
                DescriptorChain.link(2, DescriptorChain.link(1, FieldDescriptor.builder("maxLabels"), "confidenceThreshold"),
                "customLocalModelOptions"));
    }

    @Override
    public final void encode(Object imageLabelerLogEvent, Object objectEncoderContext) {
        if (imageLabelerLogEvent == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
