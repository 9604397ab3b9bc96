/*
 * Holds one shared, stateless ObjectEncoder and, on class initialization, chains descriptors for
 * errorCode and durationMs, numbered 1 and 2.
 */
package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.DescriptorChain;

public final class ErrorLatencyEncoder implements ObjectEncoder {
    public static final ErrorLatencyEncoder INSTANCE = new ErrorLatencyEncoder();

    // Builds the field descriptors with their proto tags.
    static {
        // Link 1 wraps the errorCode builder and names durationMs; finish then closes the chain
        // with number 2, matching the written order.
        DescriptorChain.finish(2, DescriptorChain.link(1, FieldDescriptor.builder("errorCode"), "durationMs"));
    }

    @Override
    public final void encode(Object errorLatency, Object objectEncoderContext) {
        if (errorLatency == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
