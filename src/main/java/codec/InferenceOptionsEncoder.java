/*
 * Exposes one shared ObjectEncoder; class setup runs SharedUtils builder helpers over a descriptor
 * named inferenceCommonLogEvent.
 */
package codec;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import app.common.SharedUtils;

public final class InferenceOptionsEncoder implements ObjectEncoder {
  public static final InferenceOptionsEncoder INSTANCE = new InferenceOptionsEncoder();
  
  static {
    // The innermost call runs first: index 1 with options, then 2 with imageInfo, and index 3 goes
    // to the final build step.
    SharedUtils.addPropertyAndBuildVoid(3, SharedUtils.addPropertyThenStart(2, SharedUtils.addPropertyThenStart(1, FieldDescriptor.builder("inferenceCommonLogEvent"), "options"), "imageInfo"));
  }

  @Override
  public final void encode(final Object value, Object objectEncoderContext) {
    // Only a null value reaches the context; it then fails with a NullPointerException.
    if (value == null) {
      ObjectEncoderContext context = (ObjectEncoderContext) objectEncoderContext;
      throw null;
    }
    throw new ClassCastException();
  }

}
