/*
 * Two string helpers: one checks whether a string equals a target exactly or inside a single outer
 * pair of parentheses, the other joins a collection into a newline-separated block.
 */
package app.text

object StringUtils {

    @JvmStatic
    fun matchesParenthesized(current: String, desired: String?): Boolean {
        if (current == desired) return true
        if (current.isEmpty()) return false

        var depth = 0
        var sawOpen = false

        for (i in current.indices) {
            val c = current[i]
            val wasFirst = !sawOpen
            sawOpen = true

            // Only the first character is tested here: anything other than '(' fails, as with
            // "a(b)".
            if (wasFirst && c != '(') return false

            when (c) {
                '(' -> depth++
                ')' -> {
                    // An outer pair that closes before the end fails; "(a)(b)" reaches depth 0 at
                    // index 2.
                    depth--
                    if (depth == 0 && i != current.length - 1) return false
                }
            }
        }

        if (depth != 0) return false
        // For example, "( abc )" yields "abc".
        val inner = current.substring(1, current.length - 1).trim()
        return inner == desired
    }

    @JvmStatic
    fun formatBlock(collection: Collection<Any>): String {
        if (collection.isNotEmpty()) {
            val name = xi.e_2.b(
                collection.joinToString(
                    separator = ",\n",
                    prefix = "\n",
                    postfix = "\n"
                )
            )
            return "$name},"
        }
        return " }"
    }
}
