/*
 * Implements Firebase's ObjectEncoder for a seven-field processing record. Tags 1 to 7 go in order
 * to versionName, sessionId, pageId, imageResolutionBucket, processingStageLatencies,
 * totalProcessingTimeMs and processingUseCase. The innermost builder call carries tag 1 and each
 * enclosing call carries the next one.
 */
package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import app.fragment.FragmentUtils;

public final class ProcessingEventEncoder implements ObjectEncoder {
    /**
     * Created before the static block, as static initializers run in source order.
     */
    public static final ProcessingEventEncoder INSTANCE = new ProcessingEventEncoder();

    static {
        // Builds the numbered field descriptors.
        FragmentUtils.buildTagged(7,
                FragmentUtils.buildTaggedThen(6,
                FragmentUtils.buildTaggedThen(5,
                FragmentUtils.buildTaggedThen(4,
                FragmentUtils.buildTaggedThen(3, FragmentUtils.buildTaggedThen(2, FragmentUtils.buildTaggedThen(1, FieldDescriptor.builder("versionName"), "sessionId"), "pageId"),
                "imageResolutionBucket"), "processingStageLatencies"), "totalProcessingTimeMs"), "processingUseCase"));
    }

    @Override
    public final void encode(Object value, Object dataEncoderContext) {
        // Every path throws; null input gets NullPointerException from throw null.
        if (value == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) dataEncoderContext;
            throw null;
        }
        // Any non-null value is rejected.
        throw new ClassCastException();
    }
}
