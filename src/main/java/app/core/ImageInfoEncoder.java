/*
 * Holds one shared, stateless ObjectEncoder and, on class initialization, chains descriptors for
 * inferenceCommonLogEvent, options and imageInfo, numbered 1 to 3.
 */
package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.DescriptorChain;

public final class ImageInfoEncoder implements ObjectEncoder {
    public static final ImageInfoEncoder INSTANCE = new ImageInfoEncoder();

    // Builds the field descriptors with their proto tags.
    static {
        // Link 1 wraps the inferenceCommonLogEvent builder and names options, link 2 names
        // imageInfo, and finish closes the chain with 3.
        DescriptorChain.finish(3,
                DescriptorChain.link(2, DescriptorChain.link(1, FieldDescriptor.builder("inferenceCommonLogEvent"), "options"), "imageInfo"));
    }

    @Override
    public final void encode(Object imageInfo, Object objectEncoderContext) {
        if (imageInfo == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
