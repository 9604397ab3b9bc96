/*
 * Works as a one-argument function with up to three captured values, where kind picks one of nine
 * numbered branches (0 to 8) or a fallback for every other value. Each branch casts first, second,
 * third and the argument to its own types, so the values must match the kind they were built for
 * or a ClassCastException follows. The four secondary constructors fix kinds 6, 1, 5 and 4 and
 * rearrange their arguments into the fields. Other kinds come only from the primary constructor.
 */
package app.layout

import android.content.Context
import com.google.mlkit.nl.languageid.IdentifiedLanguage
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import recognition.RecognizedText

/**
 * Single-argument function whose behaviour is selected by [kind];
 * [first], [second] and [third] hold the captured values.
 */
class MultiActionLambda(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int,
) : (Any?) -> Any? {

    /**
     * moreItems becomes third, which kind 6 reads both as a Collection for its size and as a List
     * for indexing.
     */
    constructor(state: j2.c1_2, items: ArrayList<*>, moreItems: List<*>, flag: Boolean) :
        this(state, items, moreItems, 6)

    /**
     * scope becomes first and label second, in the order the casts in kind 1 expect.
     */
    constructor(label: String, scope: aj.f0_2, holder: k4_2) :
        this(scope, label, holder, 1)

    /**
     * The two FloatRefs sit in first and third so kind 5 can update them in place across calls.
     */
    constructor(previousValue: Ref.FloatRef, scrollScope: q1.f2_2, velocity: Ref.FloatRef, owner: q1.l) :
        this(previousValue, scrollScope, velocity, 5)

    /**
     * job goes to second and scrollScope to third, as kind 4 reads them.
     */
    constructor(scrollable: q1.i_2, settings: q1.f3_2, job: aj.j1_2, scrollScope: q1.h2_2) :
        this(scrollable, job, scrollScope, 4)

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val scope = first as aj.f0_2
                val safeDelegate = second as v2_2
                val flowItem = third as Function0<*>
                val progress = p1 as Float
                // p1 must be a Float; an e4.c_2 carrying progress goes to aj.i0_2.v, and a j1_2
                // built from safeDelegate and flowItem is passed to S on its result.
                aj.i0_2.v(scope, null, null, e4.c_2(safeDelegate, progress, null), 3)
                    .S(j1_2(safeDelegate, flowItem, 1))
                return Unit
            }
            1 -> {
                val label = second as String
                val scope = first as aj.f0_2
                val tag = third as k4_2
                val receiver = p1 as f4.a0_2
                // The action built from scope and tag is paired with label in f4.a_2 and passed to
                // receiver.b together with f4.l.c.
                val action = a0.a_2(4, scope, tag)
                receiver.b(f4.l.c, f4.a_2(label, action))
                return Unit
            }
            2 -> {
                val measureScope: w3.k0_2 = first as y3.q0_2
                val state = second as g2.d0_2
                val placeable = third as w3.t0_2
                val placementScope = p1 as w3.s0_2
                // Q() on the measure scope decides which source in state.p0 supplies the offset.
                val offset = if (measureScope.Q()) {
                    state.p0.d().d(state.p0.h.value)
                } else {
                    state.p0.f()
                }
                val orientation = state.r0
                // Only the axis matching the orientation gets the offset, and the other stays 0.
                // For example, Horizontal with offset 12.6 places at x=13, y=0.
                val xOffset = if (orientation == q1.k1_2.Horizontal) offset else 0f
                // An orientation equal to neither Horizontal nor Vertical leaves both axes at 0.
                val yOffset = if (orientation != q1.k1_2.Vertical) 0f else offset
                // X is true only around this single placement call.
                placementScope.X = true
                w3.s0_2.e(placementScope, placeable, xOffset.roundToInt(), yOffset.roundToInt())
                placementScope.X = false
                return Unit
            }
            3 -> {
                val id = first as j1.e_2
                val sp = second as n0.w_2
                val context = third as Context
                val config = p1 as Void?
                id.e(sp, w0.d_2.a(context))
                // Returns the argument unchanged after the Void? cast.
                return config
            }
            4 -> {
                val scrollable = first as q1.i_2
                val job = second as aj.j1_2
                val scrollScope = third as q1.h2_2
                val value = p1 as Float
                // r0 picks the sign, and consumed is multiplied by the same sign to return to the
                // input's direction: with r0 false and value 10, delta is -10.
                val sign = if (scrollable.r0) 1.0f else -1.0f
                val delta = sign * value
                val logic = scrollable.q0
                val offset = logic.e(logic.h(delta))
                val state = scrollScope.a
                val consumed = logic.g(logic.e(state.c(state.k, offset, 1))) * sign

                // Only magnitudes are compared: a value of 10 with 6 consumed cancels job with the
                // message, while 10 consumed does nothing.
                if (Math.abs(consumed) < Math.abs(value)) {
                    val msg =
                        "Scroll animation cancelled because scroll was not consumed ($consumed < $value)"
                    val ex = CancellationException(msg)
                    ex.initCause(null)
                    job.j(ex)
                }

                return Unit
            }

            5 -> {
                val previousOffset = first as Ref.FloatRef
                val scrollScope = second as q1.f2_2
                val velocity = third as Ref.FloatRef
                val animation = p1 as n1.g_2

                // The delta is the animated value minus the value stored on the last call: 40
                // before and 55 now give 15.
                val transformedOffset = (animation.e.value as Number).toFloat() - previousOffset.element
                val consumedOffset = scrollScope.a(transformedOffset)

                // Both refs are written after the scroll, so the next call measures from this
                // value, and the velocity stays readable by whoever holds the ref.
                previousOffset.element = (animation.e.value as Number).toFloat()
                velocity.element = (animation.a.b.invoke(animation.f) as Number).toFloat()

                // Stop the animation once the scroll is no longer consumed
                if (Math.abs(transformedOffset - consumedOffset) > 0.5f) {
                    // A delta of 15 with 14.6 consumed leaves 0.4 and skips this call, while 14
                    // consumed leaves 1 and reaches it.
                    animation.a()
                }

                return Unit
            }

            6 -> {
                val state: j2.v2_2 = first as j2.c1_2
                val items = second as ArrayList<*>
                val placementScope = p1 as w3.s0_2
                // X stays true while every item from both lists is placed and is reset once the
                // loops finish.
                placementScope.X = true

                val size = items.size
                for (i in 0 until size) {
                    (items[i] as w1.o_2).b(placementScope)
                }

                val moreSize = (third as Collection<*>).size
                for (i in 0 until moreSize) {
                    ((third as List<*>)[i] as w1.o_2).b(placementScope)
                }

                placementScope.X = false
                state.value
                return Unit
            }

            7 -> {
                val registry = first as w2.e_2
                val key = second
                val entry = third as w2.i_2
                val keys = registry.Y
                // When keys.a(key) is true the call throws before anything changes; otherwise the
                // key is removed from registry.X, stored with entry in keys, and a w2.d_2 is
                // returned instead of Unit.
                if (keys.a(key)) {
                    throw IllegalArgumentException("Key $key was used multiple times ")
                }
                registry.X.remove(key)
                keys.m(key, entry)
                return w2.d_2(registry, key, entry)
            }

            8 -> {
                val weights: MutableMap<String, Double> = first as ConcurrentHashMap<String, Double>
                val hash = second as String
                val recognized = third as RecognizedText
                val languages = p1 as List<IdentifiedLanguage>

                // Confidence of the most likely determined language, weighted by the text length
                val topConfidence = languages.filter { it.languageTag != "und" }
                    .maxByOrNull { it.confidence }
                    ?.confidence?.toDouble() ?: 0.0

                // put replaces any earlier weight for the same hash, and ConcurrentHashMap allows
                // writes from several threads.
                weights.put(hash, recognized.text.length * topConfidence)
                return Unit
            }

            else -> {
                val block = first as aj.l0_2
                val sink = second as aj.s_2
                val callback = third as aj.z_2

                // A null argument gives callback the result of block.o() and sink Unit; a
                // CancellationException goes to r and any other throwable to h0.
                when (val throwable = p1 as Throwable?) {
                    null -> {
                        callback.invoke(block.o())
                        sink.U(Unit)
                    }
                    is CancellationException -> sink.r(throwable)
                    else -> sink.h0(throwable)
                }
                return Unit
            }
        }
    }
}
