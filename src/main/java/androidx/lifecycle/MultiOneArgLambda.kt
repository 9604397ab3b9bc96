/*
 * Packs many unrelated one-argument bodies into one class. The constructor stores an integer
 * selector and a captured target, and invoke dispatches on the selector, casting target and the
 * argument to the types that branch expects. The branches bind query arguments to a statement,
 * render collection and map entries as text, create a camera graph under a lock, and draw a
 * colour. Others shut down a recomposer and grow a snapshot watch set, and one matches frame
 * metadata against allowed values. Both fields are final, so an instance always runs the same
 * branch for its whole life. Side-effect branches return Unit; the rest return the value they
 * compute.
 */
package androidx.lifecycle

import aj.v1_2

import android.app.Dialog
import android.hardware.camera2.CaptureResult

import androidx.work.WorkQuery
import androidx.work.impl.WorkDatabase
import androidx.work.impl.utils.PreferenceUtils
import androidx.work.impl.utils.StatusRunnable

import app.capture.pipeline.i3_2
import app.capture.pipeline.k2_2

import app.layout.k4_2
import app.layout.u1_2
import app.layout.z1_2

import app.playback.r3_2
import app.playback.s3_2
import app.playback.u3

import j2.a2_2
import j2.e2_2
import j2.n2_2
import j2.r1_2
import j2.v2_2

import java.util.UUID
import java.util.concurrent.CancellationException

import kotlin.jvm.internal.TypeReference

// Several one-argument lambdas in one class; switchId picks the body that invoke runs.
class MultiOneArgLambda : (Any?) -> Any? {
    /**
     * Fixed at construction, so an instance never changes branch; any value not listed in invoke,
     * negative ones included, runs the else branch.
     */
    @JvmField
    val switchId : Int;
    /**
     * The captured object that every branch casts to its own expected type; the constructor takes
     * Any, so it is never null.
     */
    @JvmField
    val target: Any;

    constructor(switchId : Int,target : Any):super(){
        this.switchId = switchId;
        this.target = target;
    }
    constructor(switchId : Int,target : Any,env : Any?):this(switchId,target){

    }


    /**
     * The result depends on the branch: an open helper, a status result, a string, a Boolean, a
     * new object, or Unit.
     */
    override fun invoke(p1: Any?): Any? {
        // Each branch casts target to its own type, so a switchId paired with a target of another
        // type fails with ClassCastException.
        when (switchId) {
            // p1 must be a Long or null, because it is cast to Long? before PreferenceUtils.a
            // converts it for target's k.
            0 -> {
                (target as d0_2).k(PreferenceUtils.a(p1 as Long?));
                return Unit
            }

            // The cast is to a non-null type, so a null p1 throws instead of clearing g.
            1 -> {
                (target as androidx.room.g0_2).g = p1 as ga.a_2;
                return Unit
            }

            // The open helper built by target is returned unchanged.
            2 -> {
                return (target as androidx.room.q0_2).createOpenHelper(p1 as androidx.room.d_2)
            }

            // p1 is wrapped in androidx.room.c_2 and handed to another MultiOneArgLambda held as
            // target, so the wrapped value runs that instance's own branch.
            3 -> {
                (target as MultiOneArgLambda).invoke(androidx.room.c_2(p1 as fa.c_2));
                return Unit
            }

            4 -> {
                val query = target as androidx.room.y0_2
                val statement = p1 as fa.c_2
                // g0 is read at every position from 1 to argCount, so it needs at least argCount +
                // 1 entries; the typed arrays Y, Z, e0 and f0 are read only at positions whose
                // recorded type matches them.
                val argCount = query.h0
                // Bind each argument by its recorded type: 1 null, 2 long, 3 double, 4 string, 5 blob.
                if (1 <= argCount) {
                    // Argument positions are 1-based, and an argCount of 0 or less binds nothing.
                    var index = 1
                    while (true) {
                        // A recorded type outside 1 to 5 binds nothing at that position and the
                        // loop moves on.
                        when (query.g0[index]) {
                            1 -> statement.h(index)
                            2 -> statement.e(index, query.Y[index])
                            // The double binder takes the value first and the position second, the
                            // reverse of the other binders.
                            3 -> statement.g(query.Z[index], index)
                            // requireNotNull throws IllegalArgumentException if a slot recorded as
                            // string or blob holds null.
                            4 -> statement.D(index, requireNotNull(query.e0[index]))
                            5 -> statement.f(index, requireNotNull(query.f0[index]))
                        }
                        // The exit test runs after binding, so position argCount itself is bound.
                        // For example, argCount 3 binds 1, 2 and 3.
                        if (index == argCount) {
                            break
                        }
                        index++
                    }
                }
                return Unit
            }

            // Branches 5 and 6 differ only in the captured key, a single UUID here and a WorkQuery
            // in 6; the database comes in as the call argument.
            5 -> {
               return StatusRunnable.f(
                    (target as UUID),
                    p1 as WorkDatabase
                );

            }

            6 -> {
               return StatusRunnable.c(
                   (target as WorkQuery),
                   p1 as WorkDatabase
               );

            }

            7 -> {

               // The identity test keeps toString from recursing forever when the collection
               // contains itself.
               return if (p1 === (target as AbstractCollection<*>)) "(this Collection)" else p1.toString()

            }

            8 -> {
                val map = target as AbstractMap<*, *>
                val entry = p1 as Map.Entry<*, *>
                val builder = StringBuilder()
                // key and value use Kotlin's nullable toString, so a null key or value prints as
                // "null".
                val key = entry.key
                // Identity comparison against the map stops endless recursion when the map holds
                // itself as a key or value.
                builder.append(if (key === map) "(this Map)" else key.toString()).append('=')
                val value = entry.value
                return builder.append(if (value !== map) value.toString() else "(this Map)").toString()
            }

            // p1 is ignored; the branch only clears target's j.
            9 -> {
                (target as k2_2).j = null;
                return Unit
            }

            10 -> {
                val owner = target as i3_2
                val config = p1 as g0.m
                val pipe = owner.a
                // The lock on pipe.c is held across the check, the id increment and the pipe.c
                // call, so the flag cannot change between the check and the creation; the call's
                // result is returned.
                return synchronized(pipe.c) {
                    // check throws IllegalStateException once pipe.d is set, so no graph is
                    // created after that.
                    check(!pipe.d)
                    val counter = g0.r_2.b
                    // The counter is incremented on every call, so successive graphs get distinct
                    // ids.
                    val graphId = "CameraGraph-" + zi.b_2.b.incrementAndGet(counter)
                    pipe.c(config, g0.r_2(graphId))
                }
            }

            11 -> {
                val colorState = target as v2_2<*>
                val drawScope = p1 as i3.d_2
                // The colour is read from colorState on every call, so each draw follows its
                // current value.
                val color = (colorState.value as g3.u_2).a
                // Nothing is drawn when the colour equals g3.u_2.f.
                if (!g3.u_2.c(color, g3.u_2.f)) {
                    i3.d_2.h0(0.0f, 126, color, 0L, drawScope)
                }
                return Unit
            }

            12 -> {
                val animatable = target as n1.b_2
                val scope = p1 as g3.k0_2
                // The same fraction goes to both u1_2.d and u1_2.e, so numerator and denominator
                // describe one moment of the animation.
                val fraction = (animatable.d() as Number).toFloat()
                val numerator = u1_2.d(scope, fraction)
                val denominator = u1_2.e(scope, fraction)
                // A zero denominator falls back to 1.0f instead of dividing. For example, 0/0
                // would give NaN.
                scope.d(if (denominator == 0.0f) 1.0f else numerator / denominator)
                scope.e(u1_2.c)
                return Unit
            }

            // The dialog is shown before the z1_2 with tag 0 is built; branch 15 builds the same
            // type with tag 1.
            13 -> {
                val dialog: Dialog = target as f2.f1_2
                dialog.show()
                return z1_2(0, dialog)
            }

            // p1 must be a non-null w3.p_2; it replaces the holder's value.
            14 -> {
                (target as j2.c1_2<w3.p_2>).setValue(p1 as w3.p_2) ;
                return Unit
            }

            // p1 is ignored; a new z1_2 with tag 1 wraps the captured target on every call.
            15 -> {
                return z1_2(1, target as k4_2)
            }

            16 -> {
                val semantics = target as f4.a0_2
                val parentNode = p1 as g2.i0_2
                parentNode.q0 = true
                parentNode.p0.invoke(semantics)
                // y3.m.j runs only after p0 has been applied, so it sees the node with q0 already
                // set.
                y3.m.j(parentNode)
                // This always returns false after marking q0 and applying p0 to the semantics.
                return false
            }

            // This branch and branch 18 both call U with Unit and ignore p1.
            17 -> {
                val job: v1_2 = target as aj.s_2
                job.U(Unit)
                return Unit
            }

            18 -> {
                (target as u3).b.U(Unit)
                return Unit
            }

            19 -> {
                val controller = target as r3_2
                val activeCamera = p1 as h0.a_2
                val holder = controller.e
                // Every call builds a new s3_2 around the given camera and passes it to the
                // holder's e through i.
                val event = s3_2(activeCamera)
                (holder.e as cj.j_2<Any?>).i(event)
                return Unit
            }

            // Branches 20 and 21 append p1, null included, to the tail of the target's deque, so
            // items keep the order of the calls.
            20 -> {
               ((target as a7.b_2).g0_3 as ArrayDeque<Any?>).addLast(p1)
               return Unit
            }

            21 -> {
                ((target as wb.k2_2).f as ArrayDeque<Any?>).addLast(p1)
                return Unit
            }

            // p1 is ignored, and target's m is returned as is.
            22 -> {

                return ((target as n0.w_2).m)
            }

            // The double cast means target must be both a j2.w_2 and a j2.p_2.
            23 -> {
                ((target as j2.w_2) as j2.p_2).b(p1);
                return Unit
            }

            24 -> {
                val recomposer = target as e2_2
                val cause = p1 as Throwable?
                val cancellation = CancellationException("Recomposer effect job completed")
                // cause may be null, and then the cancellation carries no cause.
                cancellation.initCause(cause)
                // Both branches change the state and job fields under recomposer.c, so other
                // holders of that lock never see a half-done shutdown.
                synchronized(recomposer.c) {
                    val runnerJob = recomposer.d
                    // With a runner job, it is cancelled and the rest finishes in its completion
                    // handler. Without one, shutdown is recorded at once and the cancellation is
                    // kept in e.
                    if (runnerJob != null) {
                        recomposer.u.k(null, a2_2.ShuttingDown)
                        runnerJob.j(cancellation)
                        recomposer.r = null
                        // The completion handler receives the original cause, not the wrapping
                        // CancellationException.
                        runnerJob.S(androidx.work.impl.model.MultiActionLambda(17, recomposer, cause))
                    } else {
                        recomposer.e = cancellation
                        recomposer.u.k(null, a2_2.ShutDown)
                    }
                }
                return Unit
            }

            25 -> {
                val manager = target as n2_2
                // The !! throws NullPointerException when no channel is set, before the watch set
                // is touched.
                val channel = manager.g0!!
                if (manager.g0 != channel) {
                    r1_2.b("Requested a SingleSubscriptionSnapshotFlowManager to manage multiple subscriptions")
                }
                val watchSet = manager.f0
                val soleObject = manager.Z
                // The first watched object is kept alone in Z. A second one moves both into a new
                // set in f0 and clears Z, so Z and f0 are never both set.
                if (watchSet == null) {
                    if (soleObject == null) {
                        manager.Z = p1
                    } else {
                        // For example, watching A and then B leaves Z null and f0 holding A and B;
                        // a third object C goes straight into f0.
                        val newSet = k1.o0_2<Any?>()
                        newSet.d(soleObject)
                        newSet.d(p1)
                        manager.f0 = newSet
                        manager.Z = null
                    }
                } else {
                    if (soleObject != null) {
                        r1_2.b("workingSoleWatchedObject must be null when workingWatchSet is non-null")
                    }
                    watchSet.d(p1)
                }
                return Unit
            }

            26 -> {
                (target as jj.c_2).d(null)
                return Unit
            }

            27 -> {
                val expected = target as Map<*, *>
                val frameMetadata = p1 as h0.o_2
                // Every key must report a value found in its allowed list. An empty map matches
                // every frame.
                for (entry in expected.entries) {
                    val key = entry.key as CaptureResult.Key<*>
                    // For example, a map from one key to the list [1, 2] accepts a frame reporting
                    // 2 for that key and rejects one reporting 3.
                    if (!(entry.value as List<*>).contains(frameMetadata.c(key))) {
                        return false
                    }
                }
                return true
            }

            28 -> {
                val reference = target as TypeReference
                // Only a null argument can reach this body.
                if (p1 != null) {
                    throw ClassCastException()
                }
                return TypeReference.a(reference)
            }

            else -> {
                // Every switchId without its own branch lands here.
                val resolver = target as l4.e_2
                val request = p1 as l4.s_2
                // The request is copied with its first field set to null, and only X of the result
                // is returned.
                return resolver.a(l4.s_2(null, request.b, request.c, request.d, request.e)).X
            }
        }
    }
}
