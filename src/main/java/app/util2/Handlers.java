/*
 * Creates a Handler on a looper whose messages are asynchronous, so synchronization barriers do
 * not hold them back.
 */
package app.util2;

import android.os.Handler;
import android.os.Looper;

public abstract class Handlers {

    public static Handler createAsyncHandler(Looper looper) {
        return Handler.createAsync(looper);
    }

}
