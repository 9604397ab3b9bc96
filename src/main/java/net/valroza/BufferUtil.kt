package net.valroza

import bk.f_2
import bk.q_2

val HEX_DIGITS = "0123456789abcdef".toByteArray(xi.a_2.a)

// Largest value with the given number of decimal digits, indexed by the digit count.
val DECIMAL_BOUNDS = longArrayOf(
    -1,
    9,
    99,
    999,
    9999,
    99999,
    999999,
    9999999,
    99999999,
    999999999,
    9999999999,
    99999999999,
    999999999999,
    9999999999999,
    99999999999999,
    999999999999999,
    9999999999999999,
    99999999999999999,
    999999999999999999,
    Long.MAX_VALUE,
)

/**
 * Compares bytesOffset until bytesLimit of bytes against the segment chain, starting at pos in
 * segment. The chain must hold that many bytes, or segment.f!! throws.
 */
inline fun equals(
    segment: q_2,
    pos: Int,
    bytes: ByteArray,
    bytesOffset: Int,
    bytesLimit: Int,
): Boolean {
    var segment = segment
    var segmentPos = pos
    var segmentLimit = segment.c
    var segmentData = segment.a

    var i = bytesOffset
    while (i < bytesLimit) {
        // A finished segment continues at the next segment's own start offset b, not at pos.
        if (segmentPos == segmentLimit) {
            segment = segment.f!!
            segmentData = segment.a
            segmentPos = segment.b
            segmentLimit = segment.c
        }

        if (segmentData[segmentPos] != bytes[i]) return false
        segmentPos++
        i++
    }
    return true
}

/**
 * @param indexUnnormalized the length of the line up to the newline character. The returned text
 *   will not contain the newline character, but [indexUnnormalized] does include that
 *   character in its index.
 */
fun f_2.readUtf8Line(
    indexUnnormalized: Long,
): String {
    // A '\r' just before the '\n' is dropped as well. For "ab\r\n" with index 3, this reads "ab"
    // and skips two bytes.
    return if (indexUnnormalized > 0L && o(indexUnnormalized - 1L) == '\r'.code.toByte()) {
        // Read everything until '\r\n', then skip the '\r\n'.
        y(indexUnnormalized - 1L, xi.a_2.a).also { skip(2L) }
    } else {
        // Read everything until '\n', then skip the '\n'.
        y(indexUnnormalized, xi.a_2.a).also { skip(1L) }
    }
}
