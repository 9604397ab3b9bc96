/*
 * Exposes one shared ObjectEncoder; class setup runs SharedUtils builder helpers over a descriptor
 * named errorCode.
 */
package codec;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import app.common.SharedUtils;

public final class ColdCallEncoder implements ObjectEncoder {
	public static final ColdCallEncoder INSTANCE = new ColdCallEncoder();

	static {
		// The innermost call runs first: index 1 with isColdCall, then 2 with imageInfo, 3 with
		// detectorOptions, and index 4 goes to the final build step.
		SharedUtils.addPropertyAndBuildVoid(4, SharedUtils.addPropertyThenStart(3, SharedUtils.addPropertyThenStart(2, SharedUtils.addPropertyThenStart(1, FieldDescriptor.builder("errorCode"), "isColdCall"), "imageInfo"), "detectorOptions"));
	}

	@Override
	public final void encode(final Object value, final Object encoderContext) {
		// Only a null value reaches the context; it then fails with a NullPointerException.
		if (value == null) {
			ObjectEncoderContext context = (ObjectEncoderContext) encoderContext;
			throw null;
		}
		throw new ClassCastException();
	}
}
