/*
 * Runs one of many small callback bodies, chosen by the integer id fixed at construction, using
 * the two captured values type and arg plus the argument obj passed at call time. Each branch
 * casts these three values to the types it expects, so an id paired with the wrong captured values
 * fails with ClassCastException only when invoke runs. The first eight branches hand off to static
 * DAO helpers and return their results. The others update lock-guarded collections, layout and
 * scroll values, or recomposer shutdown state, and many of them return r_2.a.
 */
package androidx.work.impl.model

import aj.f0_2
import aj.i0_2
import aj.s_2
import aj.v1_2
import androidx.room.o1_2
import androidx.work.Data
import androidx.work.WorkInfo
import bi.r_2
import app.capture.pipeline.a2_2
import app.capture.pipeline.i3_2
import e3.v_2
import app.layout.k4_2
import app.layout.n1_2
import app.layout.u1_2
import app.layout.v2_2
import app.layout.v3_2
import app.layout.w3_2
import f4.a0_2
import f4.w_2
import f4.y_2
import g3.c0_2
import g3.k0_2
import j2.b1_2
import j2.e2_2
import j2.p_2
import j2.y0_2
import java.util.concurrent.CancellationException
import k1.o0_2
import kotlin.jvm.internal.Ref
import mg.g1_2
import n1.b0_2
import n1.e0_2
import n1.f1_2
import n1.h1_2
import n1.i1_2
import q1.f3_2
import q1.h2_2
import q1.j2_2
import q1.k1_2
import q1.t_2
import s3.n_2
import u1.m0_2
import ue.g0_2
import w3.s0_2
import w3.t0_2

/**
 * id picks the branch inside invoke, and type and arg are the captured values that branch reads.
 * All three are set once in the constructor and never reassigned.
 */
class MultiActionLambda(val id: Int, val type: Any?, val arg: Any?) :
  pi.k_2 {

  /**
   * The when has no separate error case, so any id outside 0 to 28 falls through to the final else
   * branch.
   */
  override fun invoke(obj: Any?): Any? {
    when (id) {
      0 -> {
        // Branches 0 to 7 pass the captured DAO and entity, with obj cast to fa.a_2, to a static
        // helper and return its result unchanged.
        return DependencyDao_Impl.b(type as DependencyDao_Impl, arg as Dependency, obj as fa.a_2)
      }
      1 -> {
        return PreferenceDao_Impl.c(type as PreferenceDao_Impl, arg as Preference, obj as fa.a_2)
      }
      2 -> {
        return SystemIdInfoDao_Impl.e(type as SystemIdInfoDao_Impl, arg as SystemIdInfo, obj as fa.a_2)
      }
      3 -> {
        return WorkNameDao_Impl.c(type as WorkNameDao_Impl, arg as WorkName, obj as fa.a_2)
      }
      4 -> {
        return WorkProgressDao_Impl.d(type as WorkProgressDao_Impl, arg as WorkProgress, obj as fa.a_2)
      }
      5 -> {
        // Here type is a Data and arg is a String rather than a DAO and entity. The helper is
        // still static on WorkSpecDao_Impl.
        return WorkSpecDao_Impl.R(type as Data, arg as String, obj as fa.a_2)
      }
      6 -> {
        return WorkSpecDao_Impl.d(type as WorkInfo.State, arg as String, obj as fa.a_2)
      }
      7 -> {
        return WorkTagDao_Impl.a(type as WorkTagDao_Impl, arg as WorkTag, obj as fa.a_2)
      }
      8 -> {
        (type as bj.d_2).X.removeCallbacks(arg as y0.e_2)
        return r_2.a
      }
      9 -> {
        // With a non-null cause, every session receives h0(cause); otherwise each receives
        // U(r_2.a).
        val capturedSessions = type as List<aj.r_2>
        val listener = arg as a2_2
        val cause = obj as Throwable?
        if (cause != null) {
          capturedSessions.forEach { (it as s_2).h0(cause) }
        } else {
          for (session in capturedSessions) {
            (session as s_2).U(r_2.a)
          }
        }
        // The sessions are removed from listener.f only after all of them have been completed, and
        // the removal holds the lock on listener.d.
        synchronized(listener.d) {
          listener.f.removeAll(capturedSessions)
        }
        return r_2.a
      }
      10 -> {
        val manager = type as i3_2
        val job = arg as v1_2
        // The job is removed from manager.w while holding the lock on manager.k.
        synchronized(manager.k) {
          manager.w.remove(job)
        }
        return r_2.a
      }
      11 -> {
        val path = type as String
        val block = arg as pi.a_2
        val target = obj as a0_2
        // The steps run in order on target: set w_2.u to 1.0f, apply path through y_2.a, then
        // attach block wrapped in an n1_2 under f4.l.b.
        target.b(w_2.u, 1.0f)
        y_2.a(target, path)
        target.b(f4.l.b, f4.a_2(null, n1_2(0, block)))
        return r_2.a
      }
      12 -> {
        val container = type as v2_2
        val state = arg as n1.b_2
        val action = obj as k0_2
        val parentBounds = container.d.j.g()
        // The low 32 bits of action.o0 are reinterpreted as float bits.
        val shadowSize = java.lang.Float.intBitsToFloat((action.o0 and 0xFFFFFFFFL).toInt())

        if (!parentBounds.isNaN() && !shadowSize.isNaN() && shadowSize != 0.0f) {
          val scrollFraction = (state.d() as Number).toFloat()
          action.c(u1_2.d(action, scrollFraction))
          action.d(u1_2.e(action, scrollFraction))
          action.e(c0_2.f((parentBounds + shadowSize) / shadowSize))
        }
        return r_2.a
      }
      13 -> {
        val scope = type as f0_2
        val focusEvent = arg as k4_2
        val frequencyAnalyzer = obj as v_2
        // The work is launched in scope and is not awaited, so this branch returns at once.
        i0_2.v(scope, null, null, o1_2(frequencyAnalyzer, focusEvent, null, 19), 3)
        return r_2.a
      }
      14 -> {
        val receiver = type as b1_2
        val flow = arg as cj.a0_2
        val element = obj
        // The flow and the element are stored together as one y0_2 entry in receiver.Z.
        receiver.Z.add(y0_2(flow, element))
        return r_2.a
      }
      15 -> {
        val filterKeys = type as Set<Any?>
        val receiver = arg as b1_2
        val handler = obj
        // A handler that is not in filterKeys leaves refs and routes untouched.
        if (filterKeys.contains(handler)) {
          val refs = receiver.Y
          val routes = receiver.e0
          // The stored value is either an o0_2 set or a single cj.a0_2, and every route it holds
          // is passed to routes.d.
          val oldValue = refs.d(handler)

          if (oldValue != null) {
            if (oldValue is o0_2) {
              // Visit every occupied slot of the set, eight control bytes per word
              val metadata = oldValue.b
              val control = oldValue.a
              val lastIndex = control.size - 2
              if (lastIndex >= 0) {
                var i = 0
                while (true) {
                  var slotValue = control[i]
                  // A word that fails this test is skipped without looking at its individual
                  // bytes.
                  if (slotValue.inv().shl(7).and(slotValue).and(-9187201950435737472L) != -9187201950435737472L) {
                    // limit is 8 for every word before lastIndex. At i == lastIndex, (0).inv() is
                    // -1, and ushr 31 turns that into 1, so limit becomes 7.
                    val limit = 8 - (i - lastIndex).inv().ushr(31)
                    for (j in 0 until limit) {
                      // The slot index is (i shl 3) + j, so word 2, byte 3 maps to metadata[19].
                      if ((slotValue and 0xFFL) < 128L) {
                        routes.d(metadata[(i shl 3) + j] as cj.a0_2)
                      }
                      slotValue = slotValue shr 8
                    }
                    // Only the final word has a limit of 7, so this break ends the scan after that
                    // word.
                    if (limit != 8) break
                  }
                  if (i == lastIndex) break
                  i++
                }
              }
            } else {
              // Treat as single entry
              routes.d(oldValue as cj.a0_2)
            }
          }
        }
        return r_2.a
      }
      16 -> {
        val container = type as j2.w_2
        val element = arg as o0_2?
        (container as p_2).A(obj)
        // obj goes to container.A in every case, but only to element.d when element is non-null.
        element?.d(obj)
        return r_2.a
      }
      17 -> {
        val recomposer = type as e2_2
        val closeCause = arg as Throwable?

        synchronized(recomposer.c) {
          var cause = obj as Throwable?
          if (closeCause != null && cause != null) {
            // A cancellation cause is dropped, so only a non-cancellation failure is combined with
            // closeCause.
            if (cause is CancellationException) {
              cause = null
            }
            if (cause != null) {
              // The non-cancellation cause is handed to g0_2.a together with closeCause.
              g0_2.a(closeCause, cause)
            }
          }

          // closeCause is stored and the state moves to ShutDown inside the same lock as the
          // cause handling.
          recomposer.e = closeCause
          val state = recomposer.u
          val shutdownStates = j2.a2_2.ShutDown
          state.k(null, shutdownStates)
        }
        return r_2.a
      }
      18 -> {
        val callback = type as e0_2
        val watchable = arg as b0_2
        val value = obj as j2.c0_2
        // watchable is registered with callback.a and callback.b is set to true before the n1.f0_2
        // holding both is returned.
        callback.a.b(watchable)
        callback.b.setValue(true)
        return n1.f0_2(0, callback, watchable)
      }
      19 -> {
        val scope = type as f0_2
        val receiver = arg as i1_2
        val sub = obj as j2.c0_2
        // The launch is requested with UNDISPATCHED start, and a fresh h1_2(0) is returned without
        // waiting for it.
        i0_2.v(scope, null, aj.g0_2.UNDISPATCHED, e2.g_2(receiver, null), 1)
        return h1_2(0)
      }
      20 -> {
        val list = type as i1_2
        val element = arg as f1_2
        val value = obj as j2.c0_2
        // element is appended to list.g before an n1.f0_2 tagged 1 is built around list and
        // element.
        list.g.add(element)
        return n1.f0_2(1, list, element)
      }
      21 -> {
        val helper = type as s1.i_2
        val resultKey = arg as s1.j_2
        val value = obj as Throwable?
        helper.b(resultKey)
        return r_2.a
      }
      22 -> {
        val layoutNode = type as p3.b_2
        val result = arg as Ref.BooleanRef
        val value = obj as p1.f0_2
        val shouldEnlarge = value.w(layoutNode)
        // result keeps an OR across calls: once any w returns true, it stays true and every later
        // call returns false. For example, false then true returns true, then false.
        result.element = result.element || shouldEnlarge
        return !result.element
      }
      23 -> {
        val semanticsNode = type as n_2
        val result = arg as Ref.BooleanRef
        val value = obj as p1.f0_2
        val isOwn = value.f(semanticsNode)
        // This uses the same sticky OR as branch 22, applied to f on the semantics node.
        result.element = result.element || isOwn
        return !result.element
      }
      24 -> {
        val helper = type as s1.i_2
        val resultKey = arg as s1.h_2
        val value = obj as Throwable?
        helper.b(resultKey)
        return r_2.a
      }
      25 -> {
        val heap = type as g1_2
        val target = arg as q1.f_2
        val value = obj as Throwable?
        (heap.Y as k2.e_2).k(target)
        return r_2.a
      }
      26 -> {
        val scope = type as v3_2
        val node = arg as q1.i0_2
        val delta = (obj as t_2).a

        // P0 flips the sign: delta is scaled by -1.0f instead of 1.0f.
        val directedDelta = if (node.P0) f3.b_2.g(-1.0f, delta) else f3.b_2.g(1.0f, delta)

        val flingSpeed = q1.h0_2.a
        // Vertical nodes read the low 32 bits of directedDelta and every other orientation reads
        // the high 32 bits, each reinterpreted as a float.
        val magnitude =
          java.lang.Float.intBitsToFloat(
            if (node.L0 == k1_2.Vertical) (directedDelta and 0xFFFFFFFFL).toInt() else (directedDelta shr 32).toInt()
          )

        // scope.a equal to 0 sends magnitude to w3_2.b; any other value routes it through the
        // g2.p_2 event bridge.
        when (scope.a) {
          0 -> {
            val selectionFinder = scope.b as w3_2
            selectionFinder.b(magnitude)
          }
          else -> {
            val eventBridge = scope.b as g2.p_2
            g2.n_2.a(eventBridge.n, eventBridge.e(magnitude))
          }
        }
        return r_2.a
      }
      27 -> {
        val scrollScope = type as h2_2
        val logic = arg as j2_2
        val dragDelta = obj as t_2
        // A true dragDelta.b reverses the direction to -1.0f.
        val direction = if (!dragDelta.b) 1.0f else -1.0f
        val delta = dragDelta.a
        // Horizontal logic reads component 1 of delta and any other orientation reads component 2.
        // That value is scaled by direction before being passed to scrollScope.a with 1.
        scrollScope.a(1, f3.b_2.g(direction, if (logic.d == k1_2.Horizontal) f3.b_2.a(1, delta) else f3.b_2.a(2, delta)))
        return r_2.a
      }
      28 -> {
        val parent = type as f3_2
        val consumer = arg as pi.k_2
        val e = (obj as Long)
        // The value is read and reset before consumer runs. Anything added to e during the callback
        // is kept for the next call.
        val accumulated = parent.e
        parent.e = 0.0f
        consumer.invoke(accumulated)
        return r_2.a
      }
      else -> {
        val action = type as m0_2
        val command = arg as t0_2
        val target = obj as s0_2
        // t0 selects s0_2.g instead of s0_2.e. Both receive target.Z applied to p0 and to q0.
        if (action.t0) {
          s0_2.g(target, command, target.Z(action.p0), target.Z(action.q0))
        } else {
          s0_2.e(target, command, target.Z(action.p0), target.Z(action.q0))
        }
        return r_2.a
      }
    }
  }
}
