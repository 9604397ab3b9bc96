/*
 * Gives every instance built with the same file name one shared ReentrantLock, taken from a
 * process-wide map guarded by the companion monitor; safe mode also attaches a TaggedHolder for
 * that name.
 */
package filelock

import app.bridge2.TaggedHolder
import sync.LockMonitor
import java.util.LinkedHashMap
import java.util.concurrent.locks.ReentrantLock

class NamedLock(filename: String, safeMode: Boolean) {
    val lock: ReentrantLock
    val store: TaggedHolder?

    init {
        // One shared lock per file name
        lock = synchronized(monitor) {
            locks.getOrPut(filename) { ReentrantLock() }
        }
        store = if (safeMode) TaggedHolder(filename) else null
    }

    companion object {
        val monitor: LockMonitor = LockMonitor()
        val locks: LinkedHashMap<String, ReentrantLock> = LinkedHashMap()
    }
}
