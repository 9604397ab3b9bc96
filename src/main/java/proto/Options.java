/*
 * Options is a message type with level, mode and temperature fields, one shared default instance
 * and builders of type OptionsBuilder. It uses the same numeric dispatch as the other message
 * types in this package, with CHANNEL_3 placed in its table.
 */
package proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ac_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.yc_2;

public final class Options extends ac_2 {
  private static final Options DEFAULT_INSTANCE;
  private int bitField0;
  /**
   * level starts at 2 rather than 0 in every new instance.
   */
  private int level_ = 2;
  private int mode_;
  private String temperature_ = "";

  static {
    Options options = new Options();
    DEFAULT_INSTANCE = options;
    ac_2.d(Options.class, options);
  }

  public static OptionsBuilder newBuilder() {
    return (OptionsBuilder) DEFAULT_INSTANCE.k();
  }

  /**
   * Stores one less than the given value and sets bit 0 to mark mode as present. Example: a value
   * of 3 stores 2 and bitField0 becomes 1. The passed instance is changed in place.
   */
  public static void setMode(Options options, int value) {
    options.mode_ = value - 1;
    options.bitField0 |= 1;
  }

  @Override
  public final Object i(int methodToInvoke, ac_2 arg1) {
    int i = methodToInvoke - 1;
    if (i == 0) {
      return (byte) 1;
    }
    if (i != 2) {
      if (i != 3) {
        if (i != 4) {
          return i != 5 ? null : DEFAULT_INSTANCE;
        }
        return new OptionsBuilder(DEFAULT_INSTANCE);
      }
      return new Options();
    }
    return new yc_2(DEFAULT_INSTANCE, "", new Object[]{"", "", Channel.CHANNEL_3, "", ""});
  }
}
