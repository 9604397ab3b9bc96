package app.layout

import app.core.cb_2

/** Composable content function; [kind] selects which content is emitted. */
class ContentLambda private constructor(
    @JvmField val kind: Int,
    @JvmField val size: Float,
    @JvmField val color: Long,
    @JvmField val content: Any?,
) : (Any?, Any?) -> Any? {

    /**
     * The arguments are stored crosswise: the Long lands in color and the Float in size.
     */
    constructor(size: Long, content: i4.i0_2, fallback: Float) :
        this(0, fallback, size, content)

    constructor(size: Float, color: Long, content: t2.d_2) :
        this(1, size, color, content)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val context = p1 as j2.j0_2
                val scopeId = (p2 as Number).toInt()

                // Only the low two bits of the second argument matter here. For example, 2 passes
                // 0 and false, and when O returns false the content is skipped through R().
                if (context.O(scopeId and 1, (scopeId and 3) != 2)) {
                    val textStyle = content as i4.i0_2
                    val item = t2.i_2.d(-1767363041, h0_2(size), context)
                    g2.j_2.b(color, textStyle, item, context, 384)
                } else {
                    context.R()
                }
                return Unit
            }
            else -> {
                val context = p1 as j2.j0_2
                val maxMagnitude = (p2 as Number).toInt()

                if (context.O(maxMagnitude and 1, (maxMagnitude and 3) != 2)) {
                    val elevationModifier = u1.l0_2.d(u1.x0_2.f(size), h4_2.d)
                    val content2 = content as t2.d_2
                    val surfaceBox = u1.k_2.d(z2.a_2.X, false)
                    val linearEasing = j2.q_2.o(context)
                    val localMap = context.l()
                    val hznLinearEasingValue = cb_2.b(context, elevationModifier)
                    val factory = y3.g_2.b
                    // Opened here and closed by p(true) below. Both run only in the emitting
                    // branch.
                    context.Z()
                    // When S is true, k receives the factory; otherwise j0 runs instead.
                    if (context.S) {
                        context.k(factory)
                    } else {
                        context.j0()
                    }
                    j2.q_2.A(context, surfaceBox, y3.g_2.e)
                    j2.q_2.A(context, localMap, y3.g_2.d)
                    val widthValue = y3.g_2.f
                    // u runs when S is true or when L() differs from linearEasing, so an unchanged
                    // value is not written again.
                    if (context.S || context.L() != linearEasing) {
                        a0.g_2.u(linearEasing, context, linearEasing, widthValue)
                    }
                    j2.q_2.A(context, hznLinearEasingValue, y3.g_2.c)
                    val easingValue = q4_2.a(i2.w_2.d, context)
                    // Color and easingValue are supplied together to content2.
                    val insetValue = arrayOf<j2.u1_2>(
                        o_2.a.a(g3.u_2(color)),
                        b4_2.a.a(easingValue)
                    )
                    j2.q_2.c(insetValue, content2, context, 8)
                    context.p(true)
                } else {
                    context.R()
                }
                return Unit
            }
        }
    }
}
