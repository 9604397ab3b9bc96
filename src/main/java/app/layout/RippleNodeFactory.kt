package app.layout

import kotlin.jvm.internal.Intrinsics

class RippleNodeFactory(
    @JvmField val color: Long,
    @JvmField val bounded: Boolean,
) : p1.u0 {

    override fun a(interactionSource: s1.i_2): y3.j_2 {
        // This instance is handed to ab.r_2 with selector 14.
        val colorProducer = ab.r_2(14, this)
        return x_2(interactionSource, bounded, colorProducer)
    }

    /**
     * Only bounded and color vary between instances. The other terms compare fixed
     * values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is RippleNodeFactory
            && bounded == other.bounded
            && t4.f_2.b(Float.NaN, Float.NaN)
            && Intrinsics.areEqual(null as Any?, null as Any?)
            && g3.u_2.c(color, other.color)
    }

    /**
     * Built from the same two fields that equals compares.
     */
    override fun hashCode(): Int {
        val result = xa.a_2.b(Float.NaN, bounded.hashCode() * 31, 961)
        return color.hashCode() + result
    }
}
