/*
 * Exposes one shared ObjectEncoder for category data; class setup runs SharedUtils builder helpers
 * over a descriptor named category.
 */
package codec;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import app.common.SharedUtils;

public final class CategoryEncoder implements ObjectEncoder {
  public static final CategoryEncoder INSTANCE = new CategoryEncoder();

  static {
    // The innermost call runs first: index 1 with classificationConfidence, then 2 with
    // trackingId, 3 with labelCount, and index 4 in the final build.
    SharedUtils.addPropertyAndBuildVoid(4, SharedUtils.addPropertyThenStart(3, SharedUtils.addPropertyThenStart(2, SharedUtils.addPropertyThenStart(1, FieldDescriptor.builder("category"), "classificationConfidence"), "trackingId"), "labelCount"));
  }

  @Override
  public final void encode(final Object value, Object encoderContext) {
    // Only a null value reaches the context; it then fails with a NullPointerException.
    if (value == null) {
      ObjectEncoderContext context = (ObjectEncoderContext) encoderContext;
      throw null;
    }
    throw new ClassCastException();
  }

}
