/*
 * Holds one shared, stateless ObjectEncoder and, on class initialization, chains descriptors for
 * errorCode, durationMs and subjectSegmenterOptions, numbered 1 to 3.
 */
package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.DescriptorChain;

public final class SubjectSegmenterEncoder implements ObjectEncoder {
    public static final SubjectSegmenterEncoder INSTANCE = new SubjectSegmenterEncoder();

    // Builds the field descriptors with their proto tags.
    static {
        // Link 1 wraps the errorCode builder and names durationMs, link 2 names
        // subjectSegmenterOptions, and finish closes the chain with 3.
        DescriptorChain.finish(3,
                DescriptorChain.link(2, DescriptorChain.link(1, FieldDescriptor.builder("errorCode"), "durationMs"), "subjectSegmenterOptions"));
    }

    @Override
    public final void encode(Object subjectSegmenterLogEvent, Object objectEncoderContext) {
        if (subjectSegmenterLogEvent == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
