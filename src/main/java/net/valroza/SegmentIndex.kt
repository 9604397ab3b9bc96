package net.valroza

import bk.s_2

/**
 * Returns the index of the segment that contains the byte at [pos].
 * This searches through the cumulative end offsets that the byte string keeps
 * for each of its segments.
 */
fun s_2.binarySearchSegment(pos: Int): Int {
    val directory = this.g0
    // Directory entries are end offsets, so search for pos + 1. With ends [3, 7], pos 2 hits entry
    // 0 exactly, and pos 3 returns 1.
    val target = pos + 1
    var lo = 0
    var hi = f0.size - 1
    while (lo <= hi) {
        val mid = (lo + hi) ushr 1            // unsigned shift = overflow-safe midpoint
        when {
            directory[mid] < target -> lo = mid + 1
            directory[mid] > target -> hi = mid - 1
            else -> return mid             // Exact segment hit
        }
    }
    return lo                          // No exact hit; the first segment ending after pos
}
