/*
 * Runs one of thirty coroutine bodies, chosen by the fixed index X, inside a single suspend-lambda
 * class. The bodies cover table-invalidation notices, channel sends, camera capture and shutdown,
 * data-store reads and updates, scroll and drag handling, and a bring-into-view queue.
 * Constructors place the captured values in Z, e0 and f0. create copies them into a fresh instance
 * with the same X and stores the call argument where that body expects it. invoke runs the copy
 * through invokeSuspend, which dispatches on X. Each body is a small state machine driven by the
 * label Y. Before a call that may suspend, it saves whatever its resumption needs in Z or e0 and
 * then sets Y.
 */
package androidx.room

import android.util.Log
import app.capture.pipeline.c2_2
import app.capture.pipeline.h2_2
import app.capture.pipeline.n2_2
import app.layout.k4_2
import app.layout.v3_2
import app.playback.g2_2
import app.playback.t3_2
import app.playback.v2_2
import app.playback.y3_2
import j2.d2_2
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import q1.j2_2
import ue.o7_2
import ue.r5
import ue.v7_2
import app.web.k2_2

/**
 * Several suspend lambdas merged into one class; [X] selects which body runs.
 */
class MultiSuspendLambda : hi.i_2, pi.n_2 {

    /**
     * Resume label. Each body sets it before a call that may suspend, so the resumption knows
     * where to continue.
     */
    @JvmField
    var Y: Int = 0

    /**
     * Fixed at construction. create passes it on, so a copy always runs the same body.
     */
    @JvmField
    val X: Int

    /**
     * Holds a capture for most bodies. Some bodies reuse it to keep state across a suspension,
     * such as the controller in body 4, the camera in body 12, the collector in body 16 and the
     * channel iterator in the last body.
     */
    @JvmField
    var e0: Any? = null

    /**
     * Holds a capture that never changes after construction. create passes it to the copy as the
     * same object, so every copy of a lambda shares it.
     */
    @JvmField
    val f0: Any?

    @JvmField
    var Z: Any? = null

    /**
     * X is 27. Body 27 completes the deferred in e0 with the result of the block in f0.
     */
    constructor(deferred: aj.s_2, block: pi.n_2, completion: fi.c_2?) : super(2, completion) {
        X = 27
        e0 = deferred
        // The block is kept as hi.i_2, and body 27 casts it back to pi.n_2 before invoking it with
        // the scope from Z.
        f0 = block as hi.i_2
    }

    /**
     * Runs the body for X == 28. Y is 0 on the first entry and 1 on the single resumption; any
     * other value throws.
     */
    private fun e(result: Any?): Any? {
        // For this body the three-capture constructor put the node in Z and the two provider
        // inputs in e0 and f0, so every copy made by create rebuilds the same provider.
        val node = Z as z1.c_2
        val suspended = gi.a_2.COROUTINE_SUSPENDED
        val label = Y
        val unit = bi.r_2.a
        // Label 1 is the only resumption point. It is reached after the continuation below
        // suspended, and nothing is left to do, so the body ends with Unit.
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            ue.i0_2.b(result)
            return unit
        }
        ue.i0_2.b(result)
        val responder = node.p0
        // The provider is built from the node and both captures. It is called twice in this
        // method: once here and once more after the continuation exists.
        val boundsProvider = z1.a_2(node, e0 as y3.l1_2, f0 as c4.b_2)
        // The label is set before any path that can suspend, so the single resumption always lands
        // in the label-1 branch above.
        Y = 1
        val bounds = boundsProvider.invoke() as f3.c_2?
        var outcome: Any?
        if (bounds != null && !q1.i_2.B0(responder, bounds, 0L, 0L, 3)) {
            // The continuation is built from this coroutine. Its r() result decides below whether
            // this body suspends until the continuation is resumed.
            val continuation = aj.m(1, v7_2.b(this))
            continuation.s()
            // Each queued request pairs a bounds provider with a continuation. The scan below
            // reads bounds through .a and cancels through .b, so the same shape holds for every
            // entry in the list.
            val request = q1.f_2(boundsProvider, continuation)
            val queueHolder = responder.u0
            // The scan uses requests.Z as the number of queued entries and requests.X as the
            // backing array that it indexes.
            val requests = queueHolder.Y as k2.e_2
            // Bounds are read again after the continuation is set up. If they are now null, the
            // caller resumes at once and the request is never queued.
            val newBounds = boundsProvider.invoke() as f3.c_2?
            if (newBounds == null) {
                continuation.resumeWith(unit)
            } else {
                // The handler is registered before the request is queued. It is built from the
                // queue holder and this request.
                continuation.u(androidx.work.impl.model.MultiActionLambda(25, queueHolder, request))
                // Walks the queue from the newest entry (index range.Y) down to the oldest
                // (range.X). For example, with 3 queued requests it visits 2, 1, 0.
                val range = we.l.g(0, requests.Z)
                // These bounds come from the range computed just above, and the loop below never
                // reads outside them.
                val first = range.X
                var index = range.Y
                // Insert the request after the newest one whose bounds contain it, else at the front
                run insert@{
                    // When first is greater than index, as for an empty queue, the scan is skipped
                    // and the request goes straight to position 0.
                    if (first <= index) {
                        while (true) {
                            // Each queued request's bounds are taken again from its own provider
                            // at this point. A null result skips that entry and neither inserts
                            // nor cancels.
                            val existingBounds = (requests.X[index] as q1.f_2).a.invoke() as f3.c_2?
                            if (existingBounds != null) {
                                val intersection = newBounds.c(existingBounds)
                                // The intersection equals the new bounds only when the new
                                // rectangle lies inside the queued one. The request then goes
                                // right after that entry, so it sits behind the request that
                                // already covers it.
                                if (intersection == newBounds) {
                                    // Example: the queue holds A, B and C, C lies inside the new
                                    // bounds and B contains them. C is passed over without being
                                    // cancelled, and the request is inserted at index 2, right
                                    // after B.
                                    requests.a(index + 1, request)
                                    return@insert
                                }
                                // Neither rectangle contains the other here, since the check above
                                // failed and the queued bounds are not inside the new ones either.
                                if (intersection != existingBounds) {
                                    // One cause object is created for the pass and shared by every
                                    // request cancelled in it.
                                    val cause = CancellationException("bringIntoView call interrupted by a newer, non-overlapping call")
                                    // The cancellation covers every entry from the newest down to
                                    // the one just checked, not only the entry that failed to
                                    // overlap. With 4 queued entries and index 1, entries 3, 2 and
                                    // 1 all receive the cause.
                                    var last = requests.Z - 1
                                    if (index <= last) {
                                        while (true) {
                                            (requests.X[last] as q1.f_2).b.g(cause)
                                            if (last == index) {
                                                break
                                            }
                                            last--
                                        }
                                    }
                                }
                            }
                            // The scan stops after the oldest entry in the range has been checked.
                            // Cancelling some entries does not end the scan early.
                            if (index == first) {
                                break
                            }
                            index--
                        }
                    }
                    // Reached only when no queued request contains the new bounds. The request is
                    // then placed at position 0, the oldest end of the queue.
                    requests.a(0, request)
                }
                // C0 is called only while x0 is false, so a request joining a queue that is
                // already being served does not start it again.
                if (!responder.x0) {
                    responder.C0(0L)
                }
            }
            // r() either suspends or returns a result. Any non-suspended result is reported as
            // Unit.
            outcome = continuation.r()
            if (outcome != gi.a_2.COROUTINE_SUSPENDED) {
                outcome = unit
            }
        } else {
            // Null bounds, or a true result from the responder check, end the body at once with
            // Unit. In that case no continuation or request is made.
            outcome = unit
        }
        // Both paths leave either Unit or COROUTINE_SUSPENDED in outcome. The marker is passed up,
        // so the caller waits for the label-1 resumption.
        if (outcome == suspended) {
            return suspended
        }
        return unit
    }

    /**
     * Builds a fresh instance with the same X and the same captures. Bodies that use the argument
     * store it in Z, or in e0 for X == 16.
     */
    override fun create(value: Any?, completion: fi.c_2): fi.c_2 {
        // f0 is read once, and each branch hands it to the new instance as the same capture, so
        // the copy shares those objects with its source.
        val captured = this.f0
        // Each branch calls the constructor whose field layout matches what invokeSuspend reads
        // for that X. Two-capture bodies that use the argument get it in Z. Three-capture bodies,
        // and bodies 0, 4, 11 and 12, ignore it.
        when (X) {
            0 -> return MultiSuspendLambda(this.e0 as Array<String>, captured as w_2, completion, 0)
            1 -> {
                val lambda = MultiSuspendLambda(this.e0 as cj.a0_2, captured, completion, 1)
                lambda.Z = value
                return lambda
            }
            // Three-capture bodies pass their current Z as the first capture, so the copy starts
            // with the same object in Z as its source.
            2 -> return MultiSuspendLambda(Z as d0.c1_2, completion, this.e0 as Map<*, *>, captured as t0.s0_2)
            3 -> return MultiSuspendLambda(Z as d0.c1_2, completion, this.e0 as d0.b_2, captured as Map<*, *>)
            4 -> return MultiSuspendLambda(captured as h2_2, completion, 4)
            5 -> {
                val lambda = MultiSuspendLambda(this.e0 as dj.h_2, captured as ej.e_2, completion, 5)
                lambda.Z = value
                return lambda
            }
            6 -> return MultiSuspendLambda(Z as ej.k_2, this.e0 as dj.h_2, this.f0, completion, 6)
            7 -> {
                val lambda = MultiSuspendLambda(this.e0 as s1.i_2, captured as f2.e0_2, completion, 7)
                lambda.Z = value
                return lambda
            }
            // Body 8 ignores the argument. The block in Z, its argument in e0 and the scope in f0
            // carry over unchanged.
            8 -> return MultiSuspendLambda(Z as pi.n_2, this.e0, captured as aj.f0_2, completion, 8)
            9 -> {
                val lambda = MultiSuspendLambda(this.e0 as pi.o_2, captured as g2.p_2, completion, 9)
                lambda.Z = value
                return lambda
            }
            10 -> {
                val lambda = MultiSuspendLambda(this.e0 as pi.p_2, captured as g2.p_2, completion, 10)
                lambda.Z = value
                return lambda
            }
            11 -> return MultiSuspendLambda(this.e0 as dj.i0_2, captured as k4_2, completion, 11)
            12 -> return MultiSuspendLambda(captured as h0.h0_2, completion, 12)
            13 -> return MultiSuspendLambda(Z as ab.d_2, this.e0 as String, captured as h0.l0_2, completion, 13)
            14 -> return MultiSuspendLambda(Z as g2_2, this.e0 as String, captured as h0.h_2, completion, 14)
            15 -> {
                val lambda = MultiSuspendLambda(this.e0 as d2_2, captured as j2.c_2, completion, 15)
                lambda.Z = value
                return lambda
            }
            16 -> {
                // Body 16 keeps the argument in e0 and reads it back there as the collector. Z
                // stays free for the state that body saves across a suspension.
                val lambda = MultiSuspendLambda(captured as l6.b0_2, completion, 16)
                lambda.e0 = value
                return lambda
            }
            17 -> {
                // The three-argument constructors set X themselves, which is why this call, and
                // the ones for 26 and 27, pass no index.
                val lambda = MultiSuspendLambda(this.e0 as l6.b0_2, captured as pi.n_2, completion)
                lambda.Z = value
                return lambda
            }
            18 -> return MultiSuspendLambda(Z as s1.i_2, this.e0 as s1.j_2, captured as aj.t0_2?, completion, 18)
            19 -> return MultiSuspendLambda(Z as s1.i_2, this.e0 as s1.h_2, captured as aj.t0_2?, completion, 19)
            20 -> {
                val lambda = MultiSuspendLambda(this.e0 as k2_2, captured as pi.n_2, completion, 20)
                lambda.Z = value
                return lambda
            }
            21 -> return MultiSuspendLambda(Z as k2_2, this.e0 as p1.v0_2, captured as pi.n_2, completion, 21)
            22 -> {
                val lambda = MultiSuspendLambda(this.e0 as q1.c0_2, captured as q1.i0_2, completion, 22)
                lambda.Z = value
                return lambda
            }
            23 -> {
                val lambda = MultiSuspendLambda(this.e0 as q1.i0_2, captured as q1.v_2, completion, 23)
                lambda.Z = value
                return lambda
            }
            24 -> {
                val lambda = MultiSuspendLambda(this.e0 as q1.c0_2, captured as j2_2, completion, 24)
                lambda.Z = value
                return lambda
            }
            25 -> {
                val lambda = MultiSuspendLambda(this.e0 as j2_2, captured as pi.n_2, completion, 25)
                lambda.Z = value
                return lambda
            }
            26 -> {
                val lambda = MultiSuspendLambda(this.e0 as aj.j1_2, captured as pi.n_2, completion)
                lambda.Z = value
                return lambda
            }
            27 -> {
                val lambda = MultiSuspendLambda(this.e0 as aj.s_2, captured as pi.n_2, completion)
                lambda.Z = value
                return lambda
            }
            // Body 28 is rebuilt with the same node and provider inputs. Any X beyond 28 falls to
            // the last branch, which always builds the channel body with index 29.
            28 -> return MultiSuspendLambda(Z as z1.c_2, this.e0 as y3.l1_2, captured as c4.b_2, completion, 28)
            else -> return MultiSuspendLambda(captured as cj.j_2, completion, 29)
        }
    }

    /**
     * Every call starts a new instance at label 0, so concurrent invocations never share Y or the
     * saved fields.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // p2 must be the completion. The result of the first invokeSuspend step is returned as it
        // is, so it can be COROUTINE_SUSPENDED.
        return (create(p1, p2 as fi.c_2) as MultiSuspendLambda).invokeSuspend(bi.r_2.a)
    }

    /**
     * In every body, Y == 0 is the first entry and higher labels are resumptions. An unexpected
     * label throws.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val suspended = gi.a_2.COROUTINE_SUSPENDED
        when (X) {
            0 -> {
                // f0 supplies both the flow emitted to, through h, and the invalidation tracker,
                // through b. Both are read from the same object on every entry.
                val tracker = this.f0 as w_2
                val tables: Set<*>
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // On resume the set saved in Z is used. The names array in e0 is not read
                    // again, so both paths notify with the same set.
                    tables = Z as Set<*>
                    ue.i0_2.b(result)
                } else {
                    ue.i0_2.b(result)
                    val names = this.e0 as Array<String>
                    // The names array is copied before building the set from it.
                    val elements = Arrays.copyOf(names, names.size)
                    // Because tables is a Set, repeated names collapse. A names array such as [a,
                    // a, b] gives two entries.
                    tables = ci.n_2.B(elements)
                    val flow = tracker.h
                    Z = tables
                    Y = 1
                    // Z holds the table set before suspending, so a resume (label 1) notifies
                    // observers with the same set.
                    if (flow.emit(tables, this) == suspended) {
                        return suspended
                    }
                }
                // The emit has already finished when the lock is taken, so the tracker lock is
                // never held across a suspension.
                val invalidationTracker = tracker.b
                val lock = invalidationTracker.e
                lock.lock()
                // Observers are copied while holding the tracker lock. Their callbacks run after
                // the lock is released.
                val observers = try {
                    ci.v_2.L(invalidationTracker.d.values as Iterable<*>)
                } finally {
                    lock.unlock()
                }
                for (observer in observers as Iterable<TableObserverBinding>) {
                    val target = observer.observer
                    // Observers whose target is a u_2 are skipped and never notified.
                    if (target !is u_2) {
                        // This starts as a shared empty set and stays empty when no observed name
                        // matches a changed table.
                        var invalidated: Set<*> = ci.a0_2.X
                        val observedNames = observer.tableNames
                        val length = observedNames.size
                        // An observer with no names always ends with the empty set, so it is not
                        // notified.
                        if (length != 0) {
                            // With several names, each table adds at most one matching observed
                            // name, because the inner loop breaks on the first match.
                            if (length != 1) {
                                val matches = di.j_2()
                                for (table in tables as Set<String>) {
                                    for (name in observedNames) {
                                        // Matching goes through xi.k_2.i with the observed name
                                        // first. The single-name branch below passes the table
                                        // name first.
                                        if (xi.k_2.i(name, table)) {
                                            matches.add(name)
                                            break
                                        }
                                    }
                                }
                                // The matched names become the set handed to the callback. With
                                // observed names user and book, if only book matches a changed
                                // table, the callback receives a set holding book alone.
                                invalidated = r5.a(matches)
                            } else {
                                // With a single observed name, a match hands over the observer's
                                // prebuilt singleTableSet instead of building a new one.
                                val tableNames = tables as Iterable<String>
                                // An empty Collection skips the walk. Any other Iterable is walked
                                // until the first match.
                                if (tableNames !is Collection<*> || !tableNames.isEmpty()) {
                                    val iterator = tableNames.iterator()
                                    while (iterator.hasNext()) {
                                        if (xi.k_2.i(iterator.next(), observedNames[0])) {
                                            invalidated = observer.singleTableSet
                                            break
                                        }
                                    }
                                }
                            }
                        }
                        // A callback fires only when at least one name matched.
                        if (!invalidated.isEmpty()) {
                            // The callback goes to the same observer that passed the u_2 check
                            // above, and only once per run.
                            observer.observer.a(invalidated)
                        }
                    }
                }
                return bi.r_2.a
            }
            1 -> {
                // This starts as Unit and is replaced only when the send or its resume threw.
                var channelValue: Any = bi.r_2.a
                val outcome: Any?
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // A throw while resuming is caught and passed to ue.i0_2.a. The result is then
                    // tested against bi.k_2 below, just as it is on the first entry.
                    outcome = try {
                        ue.i0_2.b(result)
                        channelValue
                    } catch (error: Throwable) {
                        ue.i0_2.a(error)
                    }
                } else {
                    ue.i0_2.b(result)
                    // e0 is the channel and f0 is the element sent to it. Both come from the
                    // two-capture constructor.
                    val channel = this.e0 as cj.a0_2
                    val element = this.f0
                    outcome = try {
                        // Whether the send returns at once or resumes later, both paths reach the
                        // same result check below.
                        Y = 1
                        if (channel.k(this, element) == suspended) {
                            return suspended
                        }
                        channelValue
                    } catch (error: Throwable) {
                        ue.i0_2.a(error)
                    }
                }
                // A failure from the send becomes a closed channel result carrying the error.
                // Otherwise the result wraps Unit.
                if (outcome is bi.k_2) {
                    val error = bi.l.a(outcome)
                    channelValue = cj.o_2(error)
                }
                // The outcome is always wrapped in cj.q_2, so a failed send is reported through
                // the returned value and is not thrown.
                return cj.q_2(channelValue)
            }
            2 -> {
                var value: Any? = result
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ue.i0_2.b(value)
                } else {
                    ue.i0_2.b(value)
                    // The processor actually used is the one that d0.c1_2.l derives from the
                    // processor held in Z.
                    val processor = d0.c1_2.l(Z as d0.c1_2)
                    val parameters = this.e0 as Map<*, *>
                    // The parameter map from e0 and the config from f0 go in. The deferred that
                    // comes back is awaited below.
                    val deferred = processor.h(parameters, this.f0 as t0.s0_2)
                    Y = 1
                    // Y is set before awaiting, so the awaited value is returned unchanged on both
                    // the direct path and the resume path.
                    value = (deferred as aj.s_2).p(this)
                }
                return value
            }
            3 -> {
                var value: Any? = result
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ue.i0_2.b(value)
                } else {
                    ue.i0_2.b(value)
                    // This body follows body 2, but the processor call takes the request from e0
                    // and the parameter map from f0.
                    val deferred = d0.c1_2.l(Z as d0.c1_2).e(this.e0 as d0.b_2, this.f0 as Map<*, *>)
                    Y = 1
                    // As in body 2, the awaited value is returned directly from both paths.
                    value = (deferred as aj.s_2).p(this)
                }
                return value
            }
            4 -> {
                val mutex: jj.c_2
                val controller: h2_2
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    controller = this.e0 as h2_2
                    mutex = Z as jj.c_2
                    ue.i0_2.b(result)
                } else {
                    ue.i0_2.b(result)
                    controller = this.f0 as h2_2
                    // The mutex is the controller's c field. Draining the queue happens only while
                    // it is held.
                    mutex = controller.c
                    Z = mutex
                    // Controller and mutex are kept in fields because the resume path (label 1)
                    // reads them from there.
                    this.e0 = controller
                    Y = 1
                    // The drain starts only after the mutex is obtained, whether that happens at
                    // once or on the label-1 resume.
                    if (mutex.j(this) == suspended) {
                        return suspended
                    }
                }
                // The finally block releases the mutex even if completing a request throws. Every
                // request polled while the queue is non-empty is failed with the reset error.
                try {
                    // Polling continues until the queue is seen empty, so requests added during
                    // the drain are also failed if they arrive before that check.
                    while (!controller.e.isEmpty()) {
                        // A null poll adds nothing and the loop checks for emptiness again.
                        val request = controller.e.poll() as c2_2?
                        if (request != null) {
                            // Each polled request is completed through its d field with an n0.j0_2
                            // error built from 3, the reset message and no cause.
                            request.d.h0(n0.j0_2(3, "Capture request is cancelled due to a reset", null))
                        }
                    }
                } finally {
                    // The release runs on both a normal exit and a thrown one, so the drain never
                    // returns with the mutex still held.
                    mutex.d(null)
                }
                return bi.r_2.a
            }
            5 -> {
                var outcome: Any = bi.r_2.a
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ue.i0_2.b(result)
                } else {
                    ue.i0_2.b(result)
                    val scope = Z as aj.f0_2
                    val collector = this.e0 as dj.h_2
                    // The channel comes from the f0 capture applied to the scope in Z. dj.q0_2.l
                    // then feeds it to the collector in e0 with the flag true.
                    val channel = (this.f0 as ej.e_2).g(scope)
                    Y = 1
                    val emitted = dj.q0_2.l(collector, channel, true, this)
                    // This branch returns COROUTINE_SUSPENDED only when the emit suspended;
                    // otherwise it returns Unit.
                    if ((if (emitted != suspended) outcome else emitted) == suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
            6 -> {
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ue.i0_2.b(result)
                } else {
                    ue.i0_2.b(result)
                    // The transform is read from the f0 field of the object in Z, not from this
                    // instance's own f0.
                    val transform = (Z as ej.k_2).f0
                    val collector = this.e0 as dj.h_2
                    val value = this.f0
                    Y = 1
                    // The transform receives the collector from e0 and the value from f0, in that
                    // order.
                    if ((transform as pi.o_2).invoke(collector, value, this) == suspended) {
                        return suspended
                    }
                }
                return bi.r_2.a
            }
            7 -> {
                // On the first entry this body returns COROUTINE_SUSPENDED after starting the
                // collection, so it finishes only through the label-1 resumption, which yields
                // Unit.
                var outcome: Any = suspended
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ue.i0_2.b(result)
                    outcome = bi.r_2.a
                } else {
                    ue.i0_2.b(result)
                    val scope = Z as aj.f0_2
                    // Each run gets a fresh list, which is handed to the collector along with the
                    // scope from Z and the f0 capture.
                    val list = ArrayList<Any?>()
                    val flow = (this.e0 as s1.i_2).a
                    val collector = ej.b0_2(list, scope, this.f0 as f2.e0_2)
                    Y = 1
                    dj.p0_2.k(flow, collector, this)
                }
                return outcome
            }
            8 -> {
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ue.i0_2.b(result)
                } else {
                    ue.i0_2.b(result)
                    // Z holds the block and e0 its argument. f0 is the scope used after the block
                    // finishes.
                    val block = Z as pi.n_2
                    val argument = this.e0
                    Y = 1
                    if (block.invoke(argument, this) == suspended) {
                        return suspended
                    }
                }
                // This call is reached only after the block has finished, either directly or after
                // a resume.
                aj.i0_2.g(this.f0 as aj.f0_2, g2.d_2())
                return bi.r_2.a
            }
            9 -> {
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ue.i0_2.b(result)
                } else {
                    ue.i0_2.b(result)
                    val event = Z as g2.h0_2
                    val handler = this.e0 as pi.o_2
                    // The handler receives the n field of the f0 object as its receiver and the
                    // argument from Z as the event.
                    val receiver = (this.f0 as g2.p_2).n
                    Y = 1
                    if (handler.invoke(receiver, event, this) == suspended) {
                        return suspended
                    }
                }
                return bi.r_2.a
            }
            10 -> {
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ue.i0_2.b(result)
                } else {
                    ue.i0_2.b(result)
                    // Here the argument is a pair: its X is the event and its Y is the extra value
                    // passed to the three-argument handler.
                    val pair = Z as bi.i_2
                    val event = pair.X as g2.h0_2
                    val extra = pair.Y
                    val handler = this.e0 as pi.p_2
                    val receiver = (this.f0 as g2.p_2).n
                    Y = 1
                    if (handler.invoke(receiver, event, extra, this) == suspended) {
                        return suspended
                    }
                }
                return bi.r_2.a
            }
            11 -> {
                // Both captures are read on every entry, so each resume sees the same state and
                // mutator.
                val state = this.e0 as dj.i0_2
                val mutator = this.f0 as k4_2
                // This holds a failure from either the first entry or the label-1 resume, so the
                // reset logic below treats both alike.
                var failure: Throwable? = null
                if (Y != 0) {
                    if (Y != 1) {
                        if (Y != 2) {
                            if (Y != 3) {
                                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                            }
                            // Label 3 means the reset after a failure finished. The saved failure
                            // is rethrown now.
                            val error = Z as Throwable
                            ue.i0_2.b(result)
                            throw error
                        }
                        // Label 2 means the reset after a normal finish completed.
                        ue.i0_2.b(result)
                        return bi.r_2.a
                    }
                    // Label 1 is the resume after mutator.c. A failure delivered there is caught
                    // in the same way as one thrown on the first entry.
                    try {
                        ue.i0_2.b(result)
                    } catch (error: Throwable) {
                        failure = error
                    }
                } else {
                    ue.i0_2.b(result)
                    try {
                        val flag = true
                        val stateFlow = state as dj.a1_2
                        // This runs before mutator.c, so the state flag is set before the mutator
                        // is entered.
                        stateFlow.k(null, flag)
                        val priority = p1.v0_2.PreventUserInput
                        Y = 1
                        if (mutator.c(priority, this) == suspended) {
                            return suspended
                        }
                    } catch (error: Throwable) {
                        failure = error
                    }
                }
                // Reset runs only when mutator.b() is true. The failure is stored in Z with label
                // 3, so it is rethrown after the reset resumes.
                if (failure != null) {
                    // Example: mutator.c throws and mutator.b() is true, so the reset runs under
                    // label 3 and the error is thrown after it resumes. If b() is false, the error
                    // is thrown at once with no reset.
                    if (mutator.b()) {
                        val reset = n2_2(mutator, null)
                        Z = failure
                        Y = 3
                        if (dj.q0_2.i(state, reset, this) == suspended) {
                            return suspended
                        }
                    }
                    throw failure
                }
                // After success, the reset runs under the same condition but at label 2, and the
                // body then ends with Unit.
                if (mutator.b()) {
                    val reset = n2_2(mutator, null)
                    Y = 2
                    if (dj.q0_2.i(state, reset, this) == suspended) {
                        return suspended
                    }
                }
                return bi.r_2.a
            }
            12 -> {
                val iterator: Iterator<*>
                if (Y != 0) {
                    if (Y != 1) {
                        if (Y != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        ue.i0_2.b(result)
                        return bi.r_2.a
                    }
                    val camera = this.e0 as g0.i_2
                    // A label-1 resume continues the saved iterator, so cameras already awaited
                    // are not visited again.
                    iterator = Z as Iterator<*>
                    ue.i0_2.b(result)
                    // result is the Boolean from the camera's close await. False only logs a
                    // warning, and the loop carries on with the next camera.
                    if (!(result as Boolean)) {
                        Log.w("CXCP", "Failed to await closure from " + camera + "!")
                    }
                } else {
                    ue.i0_2.b(result)
                    val backend = this.f0 as h0.h0_2
                    // The camera collection is read while holding backend.f. Iteration then
                    // happens outside that lock.
                    val cameras = synchronized(backend.f) {
                        backend.g
                    }
                    iterator = cameras.iterator()
                }
                while (iterator.hasNext()) {
                    val camera = iterator.next() as g0.i_2
                    Log.d("CXCP", "Camera2Backend#shutdownAsync: Awaiting closure from " + camera)
                    // The iterator and the camera are saved before each suspension, so a resume
                    // continues the same loop and can name the camera in its warning.
                    Z = iterator
                    this.e0 = camera
                    Y = 1
                    val cameraController = camera as h0.r0_2
                    // Cameras are awaited one after another, and each await must finish before the
                    // next camera is taken from the iterator.
                    val closed = cameraController.c(this)
                    if (closed == suspended) {
                        return suspended
                    }
                    if (!(closed as Boolean)) {
                        Log.w("CXCP", "Failed to await closure from " + cameraController + "!")
                    }
                }
                Log.d("CXCP", "Camera2Backend#shutdownAsync: Closing all cameras (if any)")
                val devices = (this.f0 as h0.h0_2).d
                val unit = bi.r_2.a
                ((devices.a as y3_2).a.h as aj.s_2).U(unit)
                // The request's a field is the completion that the label-2 resume waits on.
                val closeAllRequest = t3_2()
                val completion = closeAllRequest.a
                // When the close-all request cannot be handed to the channel, its completion is
                // finished here, so the await below does not wait on a request that was never
                // sent.
                if ((devices.e.e as cj.j_2).i(closeAllRequest) is cj.p_2) {
                    Log.e("CXCP", "Camera close all request failed!")
                    completion.U(unit)
                }
                // Fields are cleared before the final await. This resumption (label 2) needs
                // neither of them.
                Z = null
                this.e0 = null
                Y = 2
                // Whether the request was sent or its completion was finished above, this await
                // covers both cases.
                val awaited = completion.p(this)
                if (awaited == suspended) {
                    return suspended
                }
                return bi.r_2.a
            }
            13 -> {
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ue.i0_2.b(result)
                } else {
                    ue.i0_2.b(result)
                    // The flow is the f0 field of the object in Z. The collector is a q_2 built
                    // with 5, the string from e0 and the capture from f0.
                    val flow: ej.e_2 = (Z as ab.d_2).f0 as dj.c_2
                    val collector = q_2(5, this.e0 as String, this.f0 as h0.l0_2)
                    Y = 1
                    // The body ends with Unit only after the collection finishes, whether directly
                    // or at label 1.
                    if (flow.collect(collector, this) == suspended) {
                        return suspended
                    }
                }
                return bi.r_2.a
            }
            14 -> {
                val callback = this.f0 as h0.h_2
                val cameraId = this.e0 as String
                // Success returns null. Any Exception thrown by the open call or on resume falls
                // through to the logging below.
                val failure: Exception = if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    try {
                        ue.i0_2.b(result)
                        // Both success paths return null from inside the try, so the logging below
                        // runs only when an Exception was caught.
                        return null
                    } catch (error: Exception) {
                        error
                    }
                } else {
                    ue.i0_2.b(result)
                    try {
                        val opener = (Z as g2_2).a as android.support.v4.media.session.r_2
                        Y = 1
                        // The open call is made for its effect only. A normal return ends the body
                        // with null.
                        opener.u(cameraId, callback)
                        return null
                    } catch (error: Exception) {
                        error
                    }
                }
                Log.w("CXCP", "Failed to open " + g0.s_2.b(cameraId), failure)
                val errorCode = o7_2.a(failure)
                // The callback is told only when the error code is non-zero.
                if (errorCode != 0) {
                    // The callback gets null as its first argument and an error built from the
                    // CAMERA2_EXCEPTION kind, the code wrapped in g0.k_2, the failure and 2.
                    callback.b(null, h0.g_2(v2_2.CAMERA2_EXCEPTION, g0.k_2(errorCode), failure, 2))
                }
                o7_2.a(failure)
                return null
            }
            15 -> {
                // As in body 7, the first entry returns COROUTINE_SUSPENDED after starting the
                // block, and the body finishes with Unit only through the label-1 resume.
                var outcome: Any = suspended
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ue.i0_2.b(result)
                    outcome = bi.r_2.a
                } else {
                    ue.i0_2.b(result)
                    val scope = Z as aj.f0_2
                    val block = this.e0 as d2_2
                    val argument = this.f0 as j2.c_2
                    Y = 1
                    // The block receives the scope from Z and the capture from f0. What it returns
                    // is not inspected here.
                    block.invoke(scope, argument, this)
                }
                return outcome
            }
            16 -> {
                var outcome: Any = bi.r_2.a
                // The store is f0. The collector is the argument that create placed in e0.
                val store = this.f0 as l6.b0_2
                val collector: dj.h_2
                val state: l6.u0
                // Labels 0 and 1 share the branch that reads and emits the first state. Labels 2
                // and 3 skip it.
                if (Y != 0 && Y != 1) {
                    if (Y != 2) {
                        if (Y != 3) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        // Label 3 is the resume after the update collection, so nothing is left to
                        // do.
                        ue.i0_2.b(result)
                        return outcome
                    }
                    // Label 2 resumes after the first emit. The state is restored from Z because
                    // the predicate below is built from it.
                    state = Z as l6.c_2
                    collector = this.e0 as dj.h_2
                    ue.i0_2.b(result)
                } else {
                    var value: Any? = result
                    if (Y != 0) {
                        collector = this.e0 as dj.h_2
                        ue.i0_2.b(value)
                    } else {
                        ue.i0_2.b(value)
                        collector = this.e0 as dj.h_2
                        // The collector is written back to e0 because the label-1 resume reads it
                        // from there.
                        this.e0 = collector
                        Y = 1
                        // The read runs in the context store.Z.X. Its result is a l6.u0 state.
                        val read = aj.i0_2.D(store.Z.X, l6.l(store, null, 2), this)
                        if (read == suspended) {
                            return suspended
                        }
                        value = read
                    }
                    // The first read arrives here on both label 0 and label 1, and it must be an
                    // l6.u0.
                    state = value as l6.u0
                    // Only c_2 emits data here. v0_2 and o0_2 throw, and l0_2 ends the body
                    // without emitting or collecting updates.
                    if (state is l6.c_2) {
                        // Z keeps the state across the emit, because the label-2 resume needs it
                        // for the predicate.
                        val data = state.b
                        this.e0 = collector
                        Z = state
                        Y = 2
                        if (collector.emit(data, this) == suspended) {
                            return suspended
                        }
                    } else {
                        if (state is l6.v0_2) {
                            throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                        }
                        if (state is l6.o0_2) {
                            // The stored error of an o0_2 state reaches the collector unchanged.
                            throw state.b
                        }
                        if (state is l6.l0_2) {
                            return outcome
                        }
                    }
                }
                // The update chain is built in stages, each wrapping the previous one. The
                // collector therefore sees values from store.i0.Y only after mapped, filtered,
                // dropped, transformed and onEach have been applied, in that order.
                val stateFlow = store.i0.Y as dj.a1_2
                val readBlock = l6.l(store, null, 0)
                val mapped = r_2(readBlock, stateFlow)
                val dropFirst = dj.w0_2(2, null, 6)
                val filtered = r_2(mapped, dropFirst, 4)
                // The predicate is built from the state read above. This ties the update chain to
                // the value that was already emitted.
                val predicate = d0.q1_2(state, null, 10)
                val dropped = dj.t_2(filtered, predicate, 0)
                val transformed = dj.l0_2(dropped, 1)
                val onEach = l6.m(store, null)
                val updates = dj.l(transformed, onEach)
                // Both fields are cleared before the last suspension (label 3), because nothing
                // after it reads them.
                this.e0 = null
                Z = null
                Y = 3
                // A collector of type c1_2 is not collected into. Its stored throwable X is thrown
                // instead.
                if (collector is dj.c1_2) {
                    throw collector.X
                }
                val collected = updates.collect(collector, this)
                // As in body 5, only a suspended collect returns COROUTINE_SUSPENDED. A finished
                // one returns Unit.
                if ((if (collected != suspended) outcome else collected) != suspended) {
                    return outcome
                }
                outcome = suspended
                return outcome
            }
            17 -> {
                val store = this.e0 as l6.b0_2
                var value: Any? = result
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ue.i0_2.b(value)
                } else {
                    ue.i0_2.b(value)
                    val scope = Z as aj.f0_2
                    // A fresh ack is made on every call, so each message is answered on its own
                    // deferred.
                    val ack = aj.s_2()
                    // The state read here is packed into the message together with the block and
                    // the caller's coroutine context.
                    val currentState = store.i0.o()
                    // The message holds, in order, the block from f0, the ack, the current state
                    // and the scope's context.
                    val message = l6.n0_2(this.f0 as pi.n_2, ack, currentState, scope.f())
                    val actor = store.m0
                    // The send result is checked for two failure kinds, cj.o_2 and cj.p_2. Any
                    // other result counts as sent.
                    val sendResult = (actor.e0 as cj.j_2).i(message)
                    // A closed channel rethrows its close cause. When it was closed without one, a
                    // t_2 with a fixed message is thrown instead.
                    if (sendResult is cj.o_2) {
                        val cause = sendResult.a
                        throw cause ?: cj.t_2("Channel was closed normally")
                    }
                    if (sendResult is cj.p_2) {
                        throw IllegalStateException("Check failed.")
                    }
                    // Only the send that moves the counter from 0 to 1 launches the consumer
                    // coroutine. Later sends rely on that consumer being active.
                    if (((actor.f0 as k.k0_2).Y as AtomicInteger).getAndIncrement() == 0) {
                        // The consumer is launched on actor.Y with an o1_2 built from the actor
                        // and 29.
                        aj.i0_2.v(actor.Y as fj.c_2, null, null, o1_2(actor, null, 29), 3)
                    }
                    Y = 1
                    // The caller waits on ack and returns its value. The message sent above
                    // carries ack.
                    value = ack.p(this)
                }
                return value
            }
            18 -> {
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ue.i0_2.b(result)
                } else {
                    ue.i0_2.b(result)
                    // Z is the interaction source and e0 is the interaction passed to its a
                    // method.
                    val interactions = Z as s1.i_2
                    val interaction = this.e0 as s1.j_2
                    Y = 1
                    if (interactions.a(interaction, this) == suspended) {
                        return suspended
                    }
                }
                // handle.a() runs only after the interaction was emitted. If the emit throws, it
                // is skipped.
                val handle = this.f0 as aj.t0_2?
                handle?.a()
                return bi.r_2.a
            }
            19 -> {
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ue.i0_2.b(result)
                } else {
                    ue.i0_2.b(result)
                    // The same flow as body 18, with an s1.h_2 interaction in e0 instead of an
                    // s1.j_2.
                    val interactions = Z as s1.i_2
                    val interaction = this.e0 as s1.h_2
                    Y = 1
                    if (interactions.a(interaction, this) == suspended) {
                        return suspended
                    }
                }
                // handle.a() runs only after the interaction was emitted. If the emit throws, it
                // is skipped.
                val handle = this.f0 as aj.t0_2?
                handle?.a()
                return bi.r_2.a
            }
            20 -> {
                // inProgress is the d field of the owner in e0. It reads true exactly while the
                // block runs.
                val inProgress = (this.e0 as k2_2).d as j2.l1_2
                var failure: Throwable? = null
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    try {
                        ue.i0_2.b(result)
                    } catch (error: Throwable) {
                        failure = error
                    }
                } else {
                    ue.i0_2.b(result)
                    val scope = Z as q1.n1_2
                    // The flag is set before the try, so even a block that throws at once sees it
                    // cleared below.
                    inProgress.setValue(true)
                    try {
                        val block = this.f0 as pi.n_2
                        Y = 1
                        if (block.invoke(scope, this) == suspended) {
                            return suspended
                        }
                    } catch (error: Throwable) {
                        failure = error
                    }
                }
                // The flag is cleared on both success and failure, including after a resume, and
                // before any failure is rethrown.
                inProgress.setValue(false)
                if (failure != null) {
                    throw failure
                }
                return bi.r_2.a
            }
            21 -> {
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ue.i0_2.b(result)
                } else {
                    ue.i0_2.b(result)
                    val owner = Z as k2_2
                    // The mutex, the scroll scope and the priority are read fresh on each first
                    // entry, from the owner in Z and from e0.
                    val mutex = owner.c as p1.z0_2
                    val scrollScope = owner.b as q1.m
                    val priority = this.e0 as p1.v0_2
                    // The wrapped block is a fresh X == 20 instance with no completion. It runs
                    // inside p1.y0_2 together with the priority and the mutex.
                    val block = MultiSuspendLambda(owner, this.f0 as pi.n_2, null, 20)
                    Y = 1
                    // aj.i0_2.h runs the p1.y0_2 block, and this body continues only after that
                    // call returns or resumes at label 1.
                    if (aj.i0_2.h(p1.y0_2(priority, mutex, block, scrollScope, null), this) == suspended) {
                        return suspended
                    }
                }
                return bi.r_2.a
            }
            22 -> {
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ue.i0_2.b(result)
                } else {
                    ue.i0_2.b(result)
                    val scope = Z as v3_2
                    val drag = this.e0 as q1.c0_2
                    val node = this.f0 as q1.i0_2
                    // onDelta is built from the scope in Z and the node in f0, with index 26, and
                    // then handed to the drag in e0.
                    val onDelta = androidx.work.impl.model.MultiActionLambda(26, scope, node)
                    Y = 1
                    if (drag.invoke(onDelta, this) == suspended) {
                        return suspended
                    }
                }
                return bi.r_2.a
            }
            23 -> {
                val node = this.e0 as q1.i0_2
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ue.i0_2.b(result)
                } else {
                    ue.i0_2.b(result)
                    val scope = Z as aj.f0_2
                    val onDragStopped = node.O0
                    // The velocity is the a field of the f0 capture, read before the direction and
                    // orientation are applied.
                    val velocity = (this.f0 as q1.v_2).a
                    // The velocity is scaled by -1 when P0 is true. For example, components (3,
                    // -5) become (-3, 5). Component c is then taken for Vertical, b otherwise.
                    val directed = t4.p_2.f(if (node.P0) -1.0f else 1.0f, velocity)
                    val orientation = node.L0
                    val component = if (orientation == q1.k1_2.Vertical) t4.p_2.c(directed) else t4.p_2.b(directed)
                    Y = 1
                    // onDragStopped receives the scope from Z and the single component chosen
                    // above.
                    if (onDragStopped.invoke(scope, component, this) == suspended) {
                        return suspended
                    }
                }
                return bi.r_2.a
            }
            24 -> {
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ue.i0_2.b(result)
                } else {
                    ue.i0_2.b(result)
                    val scrollScope = Z as q1.h2_2
                    val drag = this.e0 as q1.c0_2
                    val logic = this.f0 as j2_2
                    // This body follows body 22, but onDelta is built from the scroll scope in Z
                    // and the logic in f0, with index 27.
                    val onDelta = androidx.work.impl.model.MultiActionLambda(27, scrollScope, logic)
                    Y = 1
                    if (drag.invoke(onDelta, this) == suspended) {
                        return suspended
                    }
                }
                return bi.r_2.a
            }
            25 -> {
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ue.i0_2.b(result)
                } else {
                    ue.i0_2.b(result)
                    val scope = Z as q1.n1_2
                    val logic = this.e0 as j2_2
                    // The scope is stored in logic.k before the block runs on logic.l, so the
                    // block can read it.
                    logic.k = scope
                    val block = this.f0 as pi.n_2
                    val scrollScope = logic.l
                    Y = 1
                    // The block runs with logic.l as its receiver, not with the scope that was
                    // just stored.
                    if (block.invoke(scrollScope, this) == suspended) {
                        return suspended
                    }
                }
                return bi.r_2.a
            }
            26 -> {
                val scope: aj.f0_2
                if (Y != 0) {
                    if (Y != 1) {
                        if (Y != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        ue.i0_2.b(result)
                        return bi.r_2.a
                    }
                    scope = Z as aj.f0_2
                    ue.i0_2.b(result)
                } else {
                    ue.i0_2.b(result)
                    // Z is read and written back unchanged, so the label-1 resume can take the
                    // scope from it after job.v.
                    scope = Z as aj.f0_2
                    val job = this.e0 as aj.j1_2
                    Z = scope
                    Y = 1
                    // The block runs only after job.v has returned or resumed.
                    if (job.v(this) == suspended) {
                        return suspended
                    }
                }
                // Both the direct path and the label-1 resume reach this point with the scope set.
                val block = this.f0 as hi.i_2
                // Z is cleared before the block runs, because label 2 resumes straight to the end.
                Z = null
                // Label 2 is the last resumption, and it returns Unit without reading any field.
                Y = 2
                if ((block as pi.n_2).invoke(scope, this) == suspended) {
                    return suspended
                }
                return bi.r_2.a
            }
            27 -> {
                val deferred: aj.r_2
                val outcome: Any?
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // On resume the deferred is taken from Z, where it was saved before the block
                    // ran, not from e0.
                    deferred = Z as aj.r_2
                    // On resume, result holds either the block's value or its failure. A failure
                    // is caught into a failure value instead of being thrown.
                    outcome = try {
                        ue.i0_2.b(result)
                        result
                    } catch (error: Throwable) {
                        ue.i0_2.a(error)
                    }
                } else {
                    ue.i0_2.b(result)
                    val scope = Z as aj.f0_2
                    deferred = this.e0 as aj.s_2
                    val block = this.f0 as hi.i_2
                    // Z keeps the deferred before suspending, so the resume path can complete it.
                    outcome = try {
                        Z = deferred
                        Y = 1
                        // The block runs with the scope from Z. A throw from it is caught into a
                        // failure value rather than escaping this body.
                        val value = (block as pi.n_2).invoke(scope, this)
                        if (value == suspended) {
                            return suspended
                        }
                        value
                    } catch (error: Throwable) {
                        ue.i0_2.a(error)
                    }
                }
                // The deferred always completes: with the value when the block succeeded,
                // otherwise exceptionally with the block's error.
                val error = bi.l.a(outcome)
                // The completion happens on both paths, so a caller awaiting the deferred always
                // gets either a value or an error.
                val completable = deferred as aj.s_2
                if (error == null) {
                    completable.U(outcome)
                } else {
                    completable.h0(error)
                }
                return bi.r_2.a
            }
            28 -> return e(result)
            else -> {
                var value: Any? = result
                val channel: cj.z_2
                // This is lateinit because only the branches that lead to the loop assign it. When
                // creating it fails, the loop is skipped.
                lateinit var iterator: cj.d_2
                var failure: Throwable? = null
                if (Y != 0) {
                    if (Y != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // On resume, the iterator and the channel are taken from e0 and Z, where they
                    // were saved before the suspension.
                    iterator = this.e0 as cj.d_2
                    channel = Z as cj.z_2
                    try {
                        ue.i0_2.b(value)
                    } catch (error: Throwable) {
                        failure = error
                    }
                } else {
                    ue.i0_2.b(value)
                    val source = this.f0 as cj.j_2
                    channel = source
                    try {
                        // The iterator is built over the source channel. Once b's result is no
                        // longer the suspension marker, it is read as the Boolean that keeps the
                        // loop running.
                        iterator = cj.d_2(source)
                        Z = channel
                        this.e0 = iterator
                        Y = 1
                        value = iterator.b(this)
                        if (value == suspended) {
                            return suspended
                        }
                    } catch (error: Throwable) {
                        failure = error
                    }
                }
                if (failure == null) {
                    try {
                        // Each pass handles one element: c is called on the iterator, the flag is
                        // reset, the state is checked, and then the next b is awaited.
                        while (value as Boolean) {
                            iterator.c()
                            // The flag is reset for every element received from the channel.
                            z3.f1_2.b.set(false)
                            // Only the check reads state under lock x2.l.c. x2.l.a() is called
                            // after the lock is released.
                            val needsApply = synchronized(x2.l.c) {
                                val state = x2.l.j.h
                                // The decision is carried out of the lock as 1 or 0, so the lock
                                // is not held during the call that follows.
                                if (state != null && state.c()) 1 else 0
                            }
                            if (needsApply != 0) {
                                x2.l.a()
                            }
                            // The channel and the iterator are saved again before every
                            // suspension, because the label-1 resume reads both back.
                            Z = channel
                            this.e0 = iterator
                            Y = 1
                            value = iterator.b(this)
                            if (value == suspended) {
                                return suspended
                            }
                        }
                    } catch (error: Throwable) {
                        failure = error
                    }
                }
                // A normal end cancels the channel with a null cause, so the channel is always
                // released once the loop stops.
                if (failure == null) {
                    channel.j(null)
                    return bi.r_2.a
                }
                // Cancel the consumed channel with the failure as cause, then rethrow
                val cancellation = failure as? CancellationException
                    ?: CancellationException("Channel was consumed, consumer had failed").also { it.initCause(failure) }
                // A failure that is not already a CancellationException is wrapped with the
                // failure as its cause. The original failure is then rethrown.
                channel.j(cancellation)
                throw failure
            }
        }
    }

    /**
     * X is 26. Body 26 waits on the job in e0, then runs the block in f0.
     */
    constructor(job: aj.j1_2, block: pi.n_2, completion: fi.c_2?) : super(2, completion) {
        X = 26
        e0 = job
        f0 = block as hi.i_2
    }

    /**
     * X is 3. Z holds the processor, e0 the request and f0 the parameter map.
     */
    constructor(processor: d0.c1_2, completion: fi.c_2?, request: d0.b_2, parameters: Map<*, *>) : super(2, completion) {
        X = 3
        Z = processor
        e0 = request
        f0 = parameters
    }

    /**
     * X is 2. Z holds the processor, e0 the parameter map and f0 the config.
     */
    constructor(processor: d0.c1_2, completion: fi.c_2?, parameters: Map<*, *>, config: t0.s0_2) : super(2, completion) {
        X = 2
        Z = processor
        e0 = parameters
        f0 = config
    }

    /**
     * Only f0 is set here. Bodies built with this constructor fill Z or e0 themselves, in create
     * or while running.
     */
    constructor(captured: Any?, completion: fi.c_2?, index: Int) : super(2, completion) {
        // Bodies 4, 12 and 16 use this layout, and so does the last body with index 29.
        X = index
        f0 = captured
    }

    /**
     * e0 gets the first capture and f0 the second. Z is left for the value create may store.
     */
    constructor(first: Any?, second: Any?, completion: fi.c_2?, index: Int) : super(2, completion) {
        // Used by most two-capture bodies, including body 21's inner block, which passes a null
        // completion.
        X = index
        e0 = first
        f0 = second
    }

    /**
     * All three captures go to Z, e0 and f0, in that order.
     */
    constructor(first: Any?, second: Any?, third: Any?, completion: fi.c_2?, index: Int) : super(2, completion) {
        // Used by bodies 6, 8, 13, 14, 18, 19, 21 and 28, which need all three fields from the
        // start.
        X = index
        Z = first
        e0 = second
        f0 = third
    }

    /**
     * X is 17. e0 holds the store and f0 the block that goes into the sent message.
     */
    constructor(store: l6.b0_2, block: pi.n_2, completion: fi.c_2?) : super(2, completion) {
        X = 17
        e0 = store
        f0 = block as hi.i_2
    }
}
