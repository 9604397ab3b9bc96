/*
 * Converts an autofill type string into an f_2, and casts a q_2 back to f_2 to read its string
 * collection as an array.
 */
package app.autofill

import a3.f_2
import a3.q_2
import ue.r5

object AutofillUtils {

    fun toAutofillType(autofillType: String): f_2 {
        return f_2(r5.b(autofillType))
    }

    @Suppress("UNCHECKED_CAST")
    fun toStringArray(autofillTypes: q_2): Array<String> {
        val types = (autofillTypes as f_2).b as Collection<String>
        return types.toTypedArray()
    }
}
