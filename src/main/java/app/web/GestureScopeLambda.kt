/*
 * Turns raw pointer events into zoom and pan for preview images and PDF pages. One gesture runs as
 * a suspend block, and each move goes to ZoomAnimationStep, which writes the shared scale and
 * offset states.
 */
package app.web

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChanged
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * One pinch or drag gesture on a preview (the block awaitEachGesture runs): each move goes to
 * ZoomAnimationStep([mode]) as zoom and pan. At scale 1 a one-finger drag is left unconsumed, so the
 * PDF pager still swipes.
 */
class GestureScopeLambda(
    @JvmField val scale: MutableState<Float>,
    @JvmField val offset: MutableState<Offset>,
    @JvmField val mode: Int,
) : Function2<AwaitPointerEventScope, Continuation<Unit>, Any?> {
    /**
     * With requireUnconsumed set to false, the gesture starts even when another handler has
     * already consumed the down; the loop then runs until every pointer is lifted.
     */
    private val gesture: suspend AwaitPointerEventScope.() -> Unit = {
        awaitFirstDown(requireUnconsumed = false)
        do {
            val event = awaitPointerEvent()
            val zoom = event.calculateZoom()
            if (zoom != 1f || scale.value > 1f) {
                ZoomAnimationStep(scale, offset, mode).invoke(event.calculateCentroid(), event.calculatePan(), zoom, 0f)
                event.changes.forEach { if (it.positionChanged()) it.consume() }
            }
        } while (event.changes.any { it.pressed })
    }

    /**
     * Starts the gesture with scope as its receiver and returns either its result or the
     * suspension marker, so it can be called as a plain Function2.
     */
    override fun invoke(scope: AwaitPointerEventScope, continuation: Continuation<Unit>): Any? =
        gesture.startCoroutineUninterceptedOrReturn(scope, continuation)
}
