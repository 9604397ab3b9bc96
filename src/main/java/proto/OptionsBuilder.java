/*
 * Builder type that Options.i returns for code 5; it passes the message on to the vb_2
 * constructor.
 */
package proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ac_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.vb_2;

public final class OptionsBuilder extends vb_2 {
  public OptionsBuilder(ac_2 message) {
    super(message);
  }
}
