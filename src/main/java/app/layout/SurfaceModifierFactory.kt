package app.layout

import kotlin.jvm.internal.Intrinsics

class SurfaceModifierFactory(
    @JvmField val clientId: Long,
    @JvmField val roundedPolygon: Boolean,
) : p1.u0 {

    override fun a(window: s1.i_2): y3.j_2 {
        // This instance is handed to ab.r_2 with selector 14.
        val colorProducer = ab.r_2(14, this)
        return x_2(window, roundedPolygon, colorProducer)
    }

    /**
     * Only roundedPolygon and clientId vary between instances. The other terms compare fixed
     * values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is SurfaceModifierFactory
            && roundedPolygon == other.roundedPolygon
            && t4.f_2.b(Float.NaN, Float.NaN)
            && Intrinsics.areEqual(null as Any?, null as Any?)
            && g3.u_2.c(clientId, other.clientId)
    }

    /**
     * Built from the same two fields that equals compares.
     */
    override fun hashCode(): Int {
        val result = xa.a_2.b(Float.NaN, roundedPolygon.hashCode() * 31, 961)
        return clientId.hashCode() + result
    }
}
