/*
 * Keeps an observer count per table id and reports when a table moves between having no observers
 * and having some. onAdded and onRemoved each hold the lock for their whole loop, update the count
 * of every id passed in, and set needsSync when any count leaves zero or returns to it. Neither
 * method ever resets needsSync to false, so it stays true until other code clears it.
 */
package androidx.room

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Counts the observers of each table.
 */
class ObservedTableCounter(
    /**
     * The number of tables tracked.
     */
    size: Int
) {
    /**
     * Set to true when the observed state changes.
     */
    @JvmField
    var needsSync = false

    /**
     * Guards observerCounts and needsSync; both methods hold it for the whole loop.
     */
    @JvmField
    val lock = ReentrantLock()

    /**
     * Observer count per table id; every id passed in must lie in 0 until size.
     */
    @JvmField
    val observerCounts: LongArray = LongArray(size)

    /**
     * Holds one flag per table id and has the same length as observerCounts.
     */
    @JvmField
    val triggerStates: BooleanArray = BooleanArray(size)

    /**
     * Marks the given tables as observed.
     *
     * @param tableIds the ids of the tables to observe.
     * @return true if any of these tables gets its first observer.
     */
    fun onAdded(tableIds: IntArray): Boolean {
        lock.withLock {
            var observed = false
            for (tableId in tableIds) {
                // Zero means this is the first observer. Example: onAdded(intArrayOf(2, 2)) from
                // zero returns true and leaves observerCounts[2] at 2.
                if (observerCounts[tableId] == 0L) {
                    observed = true
                    needsSync = true
                }
                observerCounts[tableId]++
            }
            // The result is true if any id in the array crossed from zero, not only the last id
            // checked.
            return observed
        }
    }

    /**
     * Marks the given tables as no longer observed by one observer.
     *
     * @param tableIds the ids of the tables that lose an observer.
     * @return true if any of these tables has no observer left.
     */
    fun onRemoved(tableIds: IntArray): Boolean {
        lock.withLock {
            var removed = false
            for (tableId in tableIds) {
                // One means this call removes the last observer.
                if (observerCounts[tableId] == 1L) {
                    removed = true
                    needsSync = true
                }
                // The decrement runs after the check. For example, with observerCounts[4] at 1,
                // onRemoved(intArrayOf(4)) returns true and leaves the count at 0.
                observerCounts[tableId]--
            }
            return removed
        }
    }
}
