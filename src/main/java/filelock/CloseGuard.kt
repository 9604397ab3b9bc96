/*
 * Counts active blockers under the instance monitor and rejects new ones once closed is set; every
 * successful tryAcquire must be matched by one release.
 */
package filelock

import androidx.room.m0_2
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class CloseGuard(val closeAction: m0_2) {
    val closed = AtomicBoolean(false)
    val blockCount = AtomicInteger(0)

    fun tryAcquire(): Boolean {
        synchronized(this) {
            if (closed.get()) return false
            blockCount.incrementAndGet()
        }
        return true
    }

    fun release(): Unit = synchronized(this) {
        val remaining = blockCount.decrementAndGet()
        // A count below zero means release ran more often than tryAcquire succeeded.
        if (remaining < 0) {
            throw IllegalStateException("Unbalanced call to unblock() detected.")
        }
    }
}
