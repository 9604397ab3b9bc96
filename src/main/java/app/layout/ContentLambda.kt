/*
 * Holds a size, a color and content, and works as a two-argument function whose branch is picked
 * by kind. The two public constructors set kind to 0 or 1. Both branches cast the first argument
 * to j2.j0_2 and the second to a Number of change bits, and they call R() on the context when
 * O(...) returns false. Kind 0 passes color, content and an item built from size to g2.j_2.b. The
 * other kind builds a modifier from size, makes a fixed series of calls on the context, and passes
 * color and a derived value to content.
 */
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
     * The arguments come in another order than the fields: the Long is the color and the Float
     * the size.
     */
    constructor(color: Long, content: i4.i0_2, size: Float) :
        this(0, size, color, content)

    /**
     * Selects kind 1, whose branch casts content to t2.d_2; unlike the other public constructor,
     * these arguments arrive in field order.
     */
    constructor(size: Float, color: Long, content: t2.d_2) :
        this(1, size, color, content)

    /**
     * Always returns Unit; p1 must be a j2.j0_2 and p2 a Number, or the casts throw
     * ClassCastException, and any kind other than 0 takes the second branch.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val context = p1 as j2.j0_2
                val changed = (p2 as Number).toInt()

                // O receives the lowest bit of changed and whether the low two bits differ from 2:
                // changed=2 gives 0 and false, changed=3 gives 1 and true.
                if (context.O(changed and 1, (changed and 3) != 2)) {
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
                val changed = (p2 as Number).toInt()

                if (context.O(changed and 1, (changed and 3) != 2)) {
                    // In this branch size is used only here, to build the modifier through
                    // u1.x0_2.f.
                    val elevationModifier = u1.l0_2.d(u1.x0_2.f(size), h4_2.d)
                    val innerContent = content as t2.d_2
                    val measurePolicy = u1.k_2.d(z2.a_2.X, false)
                    val compositeKeyHash = j2.q_2.o(context)
                    val localMap = context.l()
                    val modifier = cb_2.b(context, elevationModifier)
                    val factory = y3.g_2.b
                    // From Z() to p(true) the context calls run in a fixed order: Z, then k or j0,
                    // then the A writes, then c with the provided values.
                    context.Z()
                    // S decides whether factory is passed to k or j0 is called without it.
                    if (context.S) {
                        context.k(factory)
                    } else {
                        context.j0()
                    }
                    j2.q_2.A(context, measurePolicy, y3.g_2.e)
                    j2.q_2.A(context, localMap, y3.g_2.d)
                    val setCompositeKeyHash = y3.g_2.f
                    // u runs when S is true or when L() differs from compositeKeyHash, so an
                    // unchanged value is not written again.
                    if (context.S || context.L() != compositeKeyHash) {
                        a0.g_2.u(compositeKeyHash, context, compositeKeyHash, setCompositeKeyHash)
                    }
                    j2.q_2.A(context, modifier, y3.g_2.c)
                    val easingValue = q4_2.a(i2.w_2.d, context)
                    // Color and easingValue are supplied together to innerContent.
                    val providedValues = arrayOf<j2.u1_2>(
                        o_2.a.a(g3.u_2(color)),
                        b4_2.a.a(easingValue)
                    )
                    // innerContent is reached only through c, so it runs only when O returned
                    // true.
                    j2.q_2.c(providedValues, innerContent, context, 8)
                    context.p(true)
                } else {
                    context.R()
                }
                return Unit
            }
        }
    }
}
