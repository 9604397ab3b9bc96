/*
 * Response holds count, meta, message, flag and code fields, with one shared default instance and
 * the same numeric dispatch as the other messages here.
 */
package proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ac_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.s2_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.yc_2;

public final class Response extends ac_2 {
  private static final Response DEFAULT_INSTANCE;
  private int bitField0_;
  private int count_;
  private s2_2 meta_;
  private String message_ = "";
  private boolean flag_;
  private int code_;

  static {
    Response response = new Response();
    DEFAULT_INSTANCE = response;
    ac_2.d(Response.class, response);
  }

  @Override
  public final Object i(int methodToInvoke, ac_2 arg1) {
    // Code 1 returns byte 1, 4 a new Response, 5 a MessageBuilder and 6 the shared default; code 2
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
      return new Response();
    }
    // The table ends with CHANNEL_9, whose a accepts only 0 and 1.
    return new yc_2(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", "", Channel.CHANNEL_9});
  }
}
