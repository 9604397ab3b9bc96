/*
 * Holds one shared, stateless ObjectEncoder and, on class initialization, chains descriptors for
 * cameraId, physicalCameraIds, deviceModel and enableMlDenoiser, numbered 1 to 4.
 */
package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.DescriptorChain;

public final class CameraSettingsEncoder implements ObjectEncoder {
    public static final CameraSettingsEncoder INSTANCE = new CameraSettingsEncoder();

    // Builds the field descriptors with their proto tags.
    static {
        // Read from the inside out: link 1 wraps the cameraId builder and names physicalCameraIds,
        // each outer link adds the next number and name, and finish gives the last name number 4.
        DescriptorChain.finish(4,
                DescriptorChain.link(3,
                DescriptorChain.link(2, DescriptorChain.link(1, FieldDescriptor.builder("cameraId"), "physicalCameraIds"), "deviceModel"),
                "enableMlDenoiser"));
    }

    @Override
    public final void encode(Object cameraSettings, Object objectEncoderContext) {
        if (cameraSettings == null) {
            ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
