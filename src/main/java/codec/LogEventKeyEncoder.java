/*
 * Exposes one shared ObjectEncoder; class setup runs SharedUtils builder helpers over a descriptor
 * named logEventKey.
 */
package codec;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import app.common.SharedUtils;

public final class LogEventKeyEncoder implements ObjectEncoder {
	public static final LogEventKeyEncoder INSTANCE = new LogEventKeyEncoder();

	static {
		// The innermost call runs first: index 1 with eventCount, then 2 with
		// inferenceDurationStats, and index 3 in the final build step.
		SharedUtils.addPropertyAndBuildVoid(3, SharedUtils.addPropertyThenStart(2, SharedUtils.addPropertyThenStart(1, FieldDescriptor.builder("logEventKey"), "eventCount"), "inferenceDurationStats"));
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
