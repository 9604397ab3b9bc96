package app.web

import counter.CounterAction
import j2.i1_2
import p1.v0_2
import y1.a0_2
import y1.b_2

// 0: previous page (clamped to the first), 1: previous page if any, 2: next page if any, else: scroll action
suspend fun b_2.switchPage(state: Int): Unit {
    when (state) {
        0 -> {
            // On the first page this targets index 0 again.
            val target = ((d.c as i1_2).g() - 1).coerceAtLeast(0)
            a0_2.g(this, target)
        }
        // Unlike state 0, on the first page nothing happens.
        1 -> ((d.c as i1_2).g() - 1).takeIf { it >= 0 }?.let { a0_2.g(this, it) }
        2 -> {
            ((d.c as i1_2).g() + 1).takeIf { it < l() }?.let {
                a0_2.g(this, it)
            }
        }
        else -> {
            a0_2.q(this, v0_2.Default, CounterAction(2, 1))
        }
    }
}
