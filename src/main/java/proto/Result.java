/*
 * Result holds metadata, status and output fields, with one shared default instance and the same
 * numeric dispatch as the other messages in this package.
 */
package proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ac_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.i4_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.o2_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.x6_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.yc_2;

public final class Result extends ac_2 {
  private static final Result DEFAULT_INSTANCE;
  private int bitField0_;
  private x6_2 metadata_;
  private int status_ = 0;
  private Object output_;

  static {
    Result result = new Result();
    DEFAULT_INSTANCE = result;
    ac_2.d(Result.class, result);
  }

  @Override
  public final Object i(int methodToInvoke, ac_2 arg1) {
    // Code 1 returns byte 1, 4 a new Result, 5 a MessageBuilder and 6 the default instance; code 2
    // and unknown codes return null.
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
      return new Result();
    }
    // For code 3 the table lists four empty entries followed by the classes i4_2 and o2_2.
    return new yc_2(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", i4_2.class, o2_2.class});
  }
}
