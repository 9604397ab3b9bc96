package androidx.room

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * 计数式表观察数据结构。
 */
class ObservedTableCounter(
    /**
     * 支持的表数量。
     */
    size: Int
) {
    /**
     * 观察状态发生变化时置为 true。
     */
    @JvmField
    var d = false

    /**
     * Guards the counts in b and the flag d; both methods hold it for the whole loop.
     */
    @JvmField
    val a = ReentrantLock()

    /**
     * Observer count per table id; every id passed in must lie in 0 until size.
     */
    @JvmField
    val b: LongArray = LongArray(size)

    @JvmField
    val c: BooleanArray = BooleanArray(size)

    /**
     * 标记指定表格为“被观察状态”。
     *
     * @param tableIds 将要观察的表格的 id。
     * @return 如果这些表格中的任何一个是第一个观察者，则为 TRUE。
     */
    fun a(tableIds: IntArray): Boolean {
        a.withLock {
            var observed = false
            for (tableId in tableIds) {
                // Zero means this is the first observer. Example: a(intArrayOf(2, 2)) from zero
                // returns true and leaves b[2] at 2.
                if (b[tableId] == 0L) {
                    observed = true
                    d = true
                }
                b[tableId]++
            }
            return observed
        }
    }

    /**
     * 标记指定的表格不再被观察到。
     *
     * @param tableIds 将观察结果更改为未被观察结果的表的 id。
     * @return 如果其中任何表格不再有观察者，则为 TRUE。
     */
    fun b(tableIds: IntArray): Boolean {
        a.withLock {
            var removed = false
            for (tableId in tableIds) {
                // One means this call removes the last observer.
                if (b[tableId] == 1L) {
                    removed = true
                    d = true
                }
                b[tableId]--
            }
            return removed
        }
    }
}
