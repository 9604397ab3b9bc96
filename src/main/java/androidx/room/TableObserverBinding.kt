/*
 * Pairs an observer with parallel arrays of table ids and names, rejects arrays of unequal length,
 * and builds a set that holds only the first table name.
 */
package androidx.room

/**
 * Binds an observer to a set of tables.
 */
class TableObserverBinding(
    observer: m,
    tableIds: IntArray,
    tableNames: Array<String>
) {
    @JvmField
    val observer: m = observer

    @JvmField
    val tableIds: IntArray = tableIds

    @JvmField
    val tableNames: Array<String> = tableNames

    @JvmField
    val singleTableSet: Set<String>

    init {
        // Ids and names are parallel arrays and must have equal length.
        if (tableIds.size != tableNames.size) {
            // A length mismatch makes construction throw, so every binding that exists has arrays
            // of equal length.
            throw IllegalStateException("Check failed.")
        }
        // Holds only the first table name, or is empty when there are none.
        singleTableSet = if (tableNames.isNotEmpty()) setOf(tableNames[0]) else emptySet()
    }
}
