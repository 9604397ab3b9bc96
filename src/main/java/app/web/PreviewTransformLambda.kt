/*
 * Toggles preview zoom on a double tap and clears any pan.
 */
package app.web

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/** Double tap on a preview: back to scale 1 when zoomed in, else zoom in 2.5 times. */
class PreviewTransformLambda(
    @JvmField val scale: MutableState<Float>,
    @JvmField val offset: MutableState<Offset>,
    @JvmField val mode: Int,
) : (Offset) -> Unit {
    override fun invoke(tap: Offset) {
        // Example: a scale of 1.8 becomes 1, while 1 or 0.7 becomes 2.5.
        scale.value = if (scale.value > 1f) 1f else 2.5f
        offset.value = Offset.Zero
    }
}
