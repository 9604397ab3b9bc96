/*
 * Config is a message type holding an entries list and a name. It has one shared default instance,
 * created in the static block, and a method i that returns a different object for each numeric
 * code.
 */
package proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ac_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gc_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ke_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.xc_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.yc_2;

public final class Config extends ac_2 {
  private static final Config DEFAULT_INSTANCE;
  private int bitField0_;
  private gc_2 entries_ = xc_2.e0;
  private String name_ = "";

  static {
    Config config = new Config();
    DEFAULT_INSTANCE = config;
    ac_2.d(Config.class, config);
  }

  @Override
  public final Object i(int methodToInvoke, ac_2 arg1) {
    // Codes after subtracting one: 1 returns byte 1, 3 returns a yc_2 built from the default
    // instance and a table naming Descriptor, 4 a new Config, 5 a ke_2 builder and 6 the default
    // instance; 2 and any other code return null.
    int i = methodToInvoke - 1;
    if (i == 0) {
      return (byte) 1;
    }
    if (i != 2) {
      if (i != 3) {
        if (i != 4) {
          return i != 5 ? null : DEFAULT_INSTANCE;
        }
        return new ke_2(DEFAULT_INSTANCE);
      }
      return new Config();
    }
    return new yc_2(DEFAULT_INSTANCE, "", new Object[]{"", "", Descriptor.class, ""});
  }
}
