/*
 * Settings2 holds two gc_2 list fields and an int, with one shared default instance and the same
 * numeric dispatch as the other messages in this package.
 */
package proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ac_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gc_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.x6_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.xc_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.yc_2;

public final class Settings2 extends ac_2 {
  private static final Settings2 DEFAULT_INSTANCE;
  private int bitField0_;
  private gc_2 options_ = xc_2.e0;
  /**
   * Field initializers run in order, so pretty_ starts as the same object as options_, which is
   * xc_2.e0; assigning a new value to one field later does not change the other.
   */
  private gc_2 pretty_ = options_;
  private int varint_;

  static {
    Settings2 settings2 = new Settings2();
    DEFAULT_INSTANCE = settings2;
    ac_2.d(Settings2.class, settings2);
  }

  @Override
  public final Object i(int methodToInvoke, ac_2 arg1) {
    // Code 1 returns byte 1, 3 a yc_2 naming x6_2, 4 a new Settings2, 5 a MessageBuilder and 6 the
    // default instance; all other codes return null.
    int i = methodToInvoke - 1;
    if (i == 0) {
      return (byte) 1;
    }
    if (i != 2) {
      if (i != 3) {
        if (i != 4) {
          return i != 5 ? null : DEFAULT_INSTANCE;
        }
        return new MessageBuilder(DEFAULT_INSTANCE);
      }
      return new Settings2();
    }
    return new yc_2(DEFAULT_INSTANCE, "", new Object[]{"", "", x6_2.class, "", ""});
  }
}
