/*
 * An ObjectEncoder for scan session records, registered for ScanSession by EncoderRegistrar. Class
 * initialization builds sixteen field descriptors, options first and
 * numManualCapturesTriggeredForDuplicateDocument last, with tags 1 through 16. The encode method
 * writes none of these fields.
 */
package app.core;

import app.fragment.FragmentUtils;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class ScanSessionEncoder implements ObjectEncoder {
    /**
     * This singleton is the object EncoderRegistrar registers. It is created before the static
     * block runs, because static initializers run in textual order.
     */
    public static final ScanSessionEncoder INSTANCE = new ScanSessionEncoder();

    static {
        // Builds the field descriptors; the result is not kept.
        FragmentUtils.applyTaggedDescriptor(16,
                FragmentUtils.withTagAndNewBuilder(15,
                FragmentUtils.withTagAndNewBuilder(14,
                FragmentUtils.withTagAndNewBuilder(13,
                FragmentUtils.withTagAndNewBuilder(12,
                FragmentUtils.withTagAndNewBuilder(11,
                FragmentUtils.withTagAndNewBuilder(10,
                FragmentUtils.withTagAndNewBuilder(9,
                FragmentUtils.withTagAndNewBuilder(8,
                FragmentUtils.withTagAndNewBuilder(7,
                FragmentUtils.withTagAndNewBuilder(6,
                FragmentUtils.withTagAndNewBuilder(5,
                FragmentUtils.withTagAndNewBuilder(4,
                FragmentUtils.withTagAndNewBuilder(3,
                FragmentUtils.withTagAndNewBuilder(2, FragmentUtils.withTagAndNewBuilder(1, FieldDescriptor.builder("options"), "sessionId"), "sessionDurationMs"),
                "callerAppId"), "numRetakes"), "pages"), "isSessionCanceled"), "autoEnhancementDisablementReason"),
                "numEnhanceButtonClicks"), "experienceType"), "v2sFeatureInfo"), "hatsSurveyInfo"), "numPageDeletes"),
                "maxPagesCapturedInSingleScan"), "numDuplicateDocumentsDetected"),
                "numManualCapturesTriggeredForDuplicateDocument"));
    }

    public ScanSessionEncoder() {
    }

    @Override
    public final void encode(Object value, Object encoderContext) {
        // Never returns normally. A null value first casts encoderContext, so a non-context
        // encoderContext throws ClassCastException, and a context encoderContext leads to
        // NullPointerException. Any non-null value throws ClassCastException.
        if (value == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) encoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
