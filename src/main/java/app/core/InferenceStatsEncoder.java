/*
 * Holds one shared, stateless ObjectEncoder and, on class initialization, chains descriptors for
 * logEventKey, eventCount and inferenceDurationStats, numbered 1 to 3.
 */
package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.DescriptorChain;

public final class InferenceStatsEncoder implements ObjectEncoder {
    public static final InferenceStatsEncoder INSTANCE = new InferenceStatsEncoder();

    // Builds the field descriptors with their proto tags.
    static {
        // Link 1 wraps the logEventKey builder and names eventCount, link 2 names
        // inferenceDurationStats, and finish closes the chain with 3.
        DescriptorChain.finish(3,
                DescriptorChain.link(2, DescriptorChain.link(1, FieldDescriptor.builder("logEventKey"), "eventCount"), "inferenceDurationStats"));
    }

    @Override
    public final void encode(Object inferenceStats, Object objectEncoderContext) {
        if (inferenceStats == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
