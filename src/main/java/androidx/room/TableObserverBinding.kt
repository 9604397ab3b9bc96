package androidx.room

/**
 * 绑定一个 'observer' 到一组表上。
 */
class TableObserverBinding(
    observer: m,
    tableIds: IntArray,
    tableNames: Array<String>
) {
    @JvmField
    val a: m = observer

    @JvmField
    val b: IntArray = tableIds

    @JvmField
    val c: Array<String> = tableNames

    @JvmField
    val d: Set<String>

    init {
        // Ids and names are parallel arrays and must have equal length.
        if (tableIds.size != tableNames.size) {
            throw IllegalStateException("Check failed.")
        }
        // Holds only the first table name, or is empty when there are none.
        d = if (tableNames.isNotEmpty()) setOf(tableNames[0]) else emptySet()
    }
}
