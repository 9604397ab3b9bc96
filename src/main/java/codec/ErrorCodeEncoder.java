/*
 * Exposes one shared ObjectEncoder; class setup builds a descriptor named errorCode through a
 * SharedUtils helper.
 */
package codec;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import app.common.SharedUtils;

public final class ErrorCodeEncoder implements ObjectEncoder {
  /**
   * Created before the static block runs, since static initializers execute in textual order.
   */
  public static final ErrorCodeEncoder INSTANCE = new ErrorCodeEncoder();

  static {
    // The bare errorCode builder goes straight to the build helper with index 1; no property names
    // are added.
    SharedUtils.addPropertyAndBuildVoid(1, FieldDescriptor.builder("errorCode"));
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
