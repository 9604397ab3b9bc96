/*
 * Holds one shared, stateless ObjectEncoder and, on class initialization, chains descriptors for
 * latencyMs and logSceneBrightness, numbered 1 and 2.
 */
package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.DescriptorChain;

public final class SceneBrightnessEncoder implements ObjectEncoder {
    public static final SceneBrightnessEncoder INSTANCE = new SceneBrightnessEncoder();

    // Builds the field descriptors with their proto tags.
    static {
        // Link 1 wraps the latencyMs builder and names logSceneBrightness; finish then closes the
        // chain with number 2.
        DescriptorChain.finish(2, DescriptorChain.link(1, FieldDescriptor.builder("latencyMs"), "logSceneBrightness"));
    }

    @Override
    public final void encode(Object performanceLog, Object objectEncoderContext) {
        if (performanceLog == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
