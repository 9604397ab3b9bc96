/*
 * Exposes one shared ObjectEncoder; class setup runs SharedUtils builder helpers over a descriptor
 * named durationMs.
 */
package codec;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import app.common.SharedUtils;

public final class DurationEncoder implements ObjectEncoder {
  public static final DurationEncoder INSTANCE = new DurationEncoder();
  
  static {
    // The innermost call runs first: index 1 with errorCode, then 2 with options, 3 with
    // pageCount, and index 4 in the final build step.
    SharedUtils.addPropertyAndBuildVoid(4, SharedUtils.addPropertyThenStart(3, SharedUtils.addPropertyThenStart(2, SharedUtils.addPropertyThenStart(1, FieldDescriptor.builder("durationMs"), "errorCode"), "options"), "pageCount"));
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
