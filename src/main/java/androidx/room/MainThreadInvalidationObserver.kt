/*
 * Reacts to changes in the table names handed to m. Whatever tables changed, it runs a fresh h0_2
 * built around b on the main thread, either inline when the caller is already on that thread or
 * posted through AppExecutor.
 */
package androidx.room

import android.os.Looper
import androidx.lifecycle.h0_2
import executors.AppExecutor

class MainThreadInvalidationObserver(
    tableNames: Array<String>,
    @JvmField val b: r0_2
) : m(tableNames) {

    override fun a(tables: Set<String>) {
        val executor = AppExecutor.getInstance()
        // A new runnable is built with tag 1 and b on every call; the changed table names are not
        // passed to it.
        val runnable = h0_2(1, b)
        // Run directly when already on the main thread, otherwise post to it.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            runnable.run()
            return
        }
        executor.postToMainThread(runnable)
    }
}
