package app.layout

import androidx.compose.runtime.MutableState

/** A no-argument action by [kind]. 2: the file-preview sheet asks to close: its visibility [state] turns false. */
class SheetCloseAction(@JvmField val state: MutableState<Boolean>, @JvmField val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            2 -> state.value = false
        }
    }
}
