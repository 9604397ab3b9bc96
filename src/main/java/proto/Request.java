/*
 * Request holds a single Payload field and uses the same numeric dispatch as Config, except that
 * code 5 returns a MessageBuilder.
 */
package proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ac_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.yc_2;

public final class Request extends ac_2 {
  private static final Request DEFAULT_INSTANCE;
  private int bitField0;
  private Payload payload_;

  static {
    Request request = new Request();
    DEFAULT_INSTANCE = request;
    ac_2.d(Request.class, request);
  }

  @Override
  public final Object i(int methodToInvoke, ac_2 arg1) {
    // Code 1 returns byte 1, code 3 a yc_2 with a two-entry table, 4 a new Request and 6 the
    // shared default; code 2 and unknown codes return null.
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
      return new Request();
    }
    return new yc_2(DEFAULT_INSTANCE, "", new Object[]{"", ""});
  }
}
