/*
 * Places three placeables in a row of the given height when invoked with a w3.s0_2 scope. The
 * start one goes at x=0 and the end one against the width read from constraints. The center one is
 * centered horizontally and then clamped between them, and its y depends on alignment.b.
 */
package app.layout

import kotlin.jvm.internal.Intrinsics

/**
 * Places the start and end placeables at the edges and centers the middle one
 * horizontally without letting it overlap either of them.
 */
class LayoutMeasureLambda(
    @JvmField val startPlaceable: w3.t0_2,
    @JvmField val height: Int,
    @JvmField val centerPlaceable: w3.t0_2,
    @JvmField val endPlaceable: w3.t0_2,
    @JvmField val constraints: Long,
    @JvmField val density: w3.k0_2,
    @JvmField val alignment: o4_2,
    flags: Int,
    mask: Int,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        val scope = p1 as w3.s0_2
        val startY = (height - startPlaceable.Y) / 2
        w3.s0_2.g(scope, startPlaceable, 0, startY)

        val minOffset = Math.max(density.Z(e_2.c), startPlaceable.X)
        val layoutWidth = t4.a_2.h(constraints)
        // The factor (1 + 0f) is 1, so labelX is half the free width, rounded: a width of 300 and
        // a center width of 100 give 100.
        var labelX = Math.round((1 + 0f) * ((layoutWidth - centerPlaceable.X) / 2.0f))

        val maxEndX = (t4.a_2.h(constraints) - endPlaceable.X) - centerPlaceable.X
        // The left bound is checked first, so when the row is too narrow for both bounds,
        // minOffset wins.
        if (labelX < minOffset) {
            labelX = minOffset
        } else if (centerPlaceable.X + labelX > t4.a_2.h(constraints) - endPlaceable.X) {
            labelX = maxEndX
        }

        val centerY = when {
            // u1.g_2.e centers vertically, u1.g_2.d aligns to the bottom, and any other value
            // gives y=0.
            Intrinsics.areEqual(alignment.b, u1.g_2.e) -> (height - centerPlaceable.Y) / 2
            else -> if (Intrinsics.areEqual(alignment.b, u1.g_2.d)) height - centerPlaceable.Y else 0
        }

        w3.s0_2.g(scope, centerPlaceable, labelX, centerY)
        w3.s0_2.g(scope, endPlaceable, t4.a_2.h(constraints) - endPlaceable.X, (height - endPlaceable.Y) / 2)
        return Unit
    }

}
