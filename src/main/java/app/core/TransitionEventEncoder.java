/*
 * Holds one shared, stateless ObjectEncoder and, on class initialization, chains descriptors for
 * fromScreen, toScreen, versionName, sessionId and transitionLatencyMs, numbered 1 to 5.
 */
package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.DescriptorChain;

public final class TransitionEventEncoder implements ObjectEncoder {
    public static final TransitionEventEncoder INSTANCE = new TransitionEventEncoder();

    // Builds the field descriptors with their proto tags.
    static {
        // Inside out: link 1 wraps the fromScreen builder and names toScreen, links 2 to 4 name
        // versionName, sessionId and transitionLatencyMs, and finish closes the chain with 5.
        DescriptorChain.finish(5,
                DescriptorChain.link(4,
                DescriptorChain.link(3, DescriptorChain.link(2, DescriptorChain.link(1, FieldDescriptor.builder("fromScreen"), "toScreen"), "versionName"),
                "sessionId"), "transitionLatencyMs"));
    }

    @Override
    public final void encode(Object transitionEvent, Object objectEncoderContext) {
        if (transitionEvent == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
