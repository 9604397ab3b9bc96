/*
 * Adds nothing to its proxy superclass; the constructor forwards binder, string and int unchanged.
 */
package codec;

import android.os.IBinder;

import app.ipc.BinderProxy;

public final class BinderConnection
  extends BinderProxy {

  public BinderConnection(final IBinder iBinder, final String s, final int n) {
    super(iBinder, s, n);
  }

}
