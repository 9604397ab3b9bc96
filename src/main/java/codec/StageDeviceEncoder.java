/*
 * Exposes one shared ObjectEncoder; class setup runs SharedUtils builder helpers over a descriptor
 * named stageId.
 */
package codec;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import app.common.SharedUtils;

public final class StageDeviceEncoder implements ObjectEncoder {
  /**
   * The class has no instance fields, so this shared instance carries no state.
   */
  public static final StageDeviceEncoder INSTANCE = new StageDeviceEncoder();
  
  static {
    // Index 1 goes with device, and index 2 goes to the final build step.
    SharedUtils.addPropertyAndBuildVoid(2, SharedUtils.addPropertyThenStart(1, FieldDescriptor.builder("stageId"), "device"));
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
