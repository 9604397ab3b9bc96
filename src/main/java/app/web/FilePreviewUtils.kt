/*
 * Splits CSV text into rows of string fields in a single pass, tracking whether the cursor is
 * inside quotes.
 */
package app.web

object FilePreviewUtils {
    /**
     * Rows of comma-separated fields. A field may be quoted; inside quotes commas and line breaks
     * are kept and "" stands for one quote. Blank lines are skipped.
     */
    @JvmStatic
    fun parseCsv(text: String): List<List<String>> {
        val rows = ArrayList<List<String>>()
        var row = ArrayList<String>()
        val field = StringBuilder()
        var quoted = false
        var i = 0
        fun endRow() {
            row.add(field.toString()); field.setLength(0)
            // A row holding one empty field is dropped, which also drops a line made only of two
            // quotes.
            if (row.size > 1 || row[0].isNotEmpty()) rows.add(row)
            row = ArrayList()
        }
        // Traced on a,"b,c" then two newlines then x: the rows are [a, b,c] and [x], the blank
        // line is skipped, and a carriage return is dropped unless quoted.
        while (i < text.length) {
            val c = text[i]
            if (quoted) {
                if (c == '"' && i + 1 < text.length && text[i + 1] == '"') { field.append('"'); i++ }
                else if (c == '"') quoted = false
                else field.append(c)
            } else when (c) {
                '"' -> quoted = true
                ',' -> { row.add(field.toString()); field.setLength(0) }
                '\r' -> {}
                '\n' -> endRow()
                else -> field.append(c)
            }
            i++
        }
        // Flushes a last line that has no trailing newline; an unclosed quote leaves the rest of
        // the text in the last field.
        if (field.isNotEmpty() || row.isNotEmpty()) endRow()
        return rows
    }
}
