/*
 * Holds three untyped slots (owner, dependency, extra) and an integer id, and what each slot means
 * depends on which constructor filled it. Built with a context and executor, it is the
 * process-wide instance that queues requests through a k_2 connection kept in extra. Built with
 * root, parent and child components, its get builds one of the camera pipeline objects for ids 0
 * through 11. Another use treats id as a reference count, locked on owner, that quits a
 * HandlerThread held in extra. Every method casts the slots on use, so it works only on an
 * instance whose constructor stored the matching types.
 */
package app.camera.pipeline

import aj.i0_2
import android.content.Context
import android.os.HandlerThread
import android.util.Log
import androidx.camera.camera2.compat.quirk.ConfigureSurfaceToSecondarySessionFailQuirk
import androidx.camera.camera2.compat.quirk.PreviewOrientationIncorrectQuirk
import androidx.camera.camera2.compat.quirk.TextureViewIsClosedQuirk
import androidx.camera.camera2.compat.quirk.UseTorchAsFlashQuirk
import androidx.concurrent.futures.CallbackToFutureAdapter
import b0.i_2
import b0.r_2
import app.capture.pipeline.b3_2
import app.capture.pipeline.c1_2
import app.capture.pipeline.g3_2
import app.capture.pipeline.k2_2
import app.capture.pipeline.m3_2
import app.capture.pipeline.n1_2
import app.capture.pipeline.n_2
import app.capture.pipeline.o3_2
import app.capture.pipeline.p2_2
import app.capture.pipeline.p3_2
import app.capture.pipeline.q0_2
import app.capture.pipeline.s2_2
import app.capture.pipeline.x0_2
import df.s_2
import g0.b0_2
import app.camera.pipeline.k_2
import app.camera.pipeline.l
import t0.s1_2
import ve.b6
import ve.v_2
import app.core.za_2
import y.l0_2
import java.io.Serializable
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

class CameraObjectProvider : yh.b_2, CallbackToFutureAdapter.Resolver<Any?> {
    /**
     * Fixed at construction; release locks on it, and get and attachCompleter cast it to the root
     * component or scope.
     */
    @JvmField
    val owner: Any

    /**
     * Mutable because release clears it together with extra once the count reaches zero.
     */
    @JvmField
    var dependency: Any?

    @JvmField
    var extra: Any?

    @JvmField
    var id: Int

    /**
     * Stores the layout attachCompleter casts back: scope in owner, camera in dependency, request
     * in extra.
     */
    constructor(scope: fj.c_2, camera: p2_2, id: Int, request: y.b_2) {
        owner = scope
        dependency = camera
        this.id = id
        extra = request
    }

    fun release() {
        // Locking on owner serializes decrements from different threads, so two releases cannot
        // both see the same count.
        synchronized(owner) {
            v_2.m(id > 0)
            // Pre-decrement: with id 2, the first release leaves 1 and stops; the second reaches 0
            // and tears down.
            if (--id == 0) {
                // The nullable cast lets extra already be null, in which case nothing is quit.
                val handlerThread = extra as HandlerThread?
                if (handlerThread != null) {
                    handlerThread.quit()
                    extra = null
                    dependency = null
                }
            }
        }
    }

    /**
     * Locking on this instance keeps the test-and-replace of the connection in extra from
     * interleaving with another enqueue.
     */
    @Synchronized
    fun enqueue(request: l): s_2 {
        if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
            Log.d("MessengerIpcClient", "Queueing $request")
        }
        // When the current connection's d returns false for the request, a new k_2 bound to this
        // instance replaces it and receives the request.
        if (!(extra as k_2).d(request)) {
            val connection = k_2(this)
            extra = connection
            connection.d(request)
        }
        // The caller gets the s_2 reached through the request itself, whichever connection took
        // it.
        return request.b.a
    }

    // Launches the request in the owner's coroutine scope.
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? =
        i0_2.v(owner as aj.f0_2, null, null, y.a_2(completer, null, dependency as p2_2, id, extra as y.b_2), 3)

    // Builds the object selected by [id].
    override fun get(): Any? {
        // All three slots are cast to component types, so get works only on an instance built by
        // the component constructor.
        val rootComponent = owner as c0.b_2
        val childComponent = extra as c0.d_2
        val parentComponent = dependency as c0.c_2
        // Any id outside 0 through 11 throws AssertionError carrying that id.
        return when (id) {
            0 -> {
                val graphContext = childComponent.b.get() as c0.h_2
                val runtime = parentComponent.k.get() as o3_2
                // Id 0 requires childComponent.c to give null; any non-null value ends the build
                // with ClassCastException.
                if (childComponent.c.get() != null) {
                    throw ClassCastException()
                }
                val sessionState = childComponent.l.get() as s2_2
                p2_2(graphContext, runtime, sessionState, childComponent.j, childComponent.i, childComponent.h)
            }

            1 -> {
                val contextModule = childComponent.a
                val cameraStateAdapter = parentComponent.y.get() as y.l
                if (b6.e("CXCP")) {
                    Log.d("CXCP", "Prepared UseCaseGraphContext (Deferred)")
                }
                // Both c0.e_2 values come from the same module and differ only in the second
                // argument, 0 or 1.
                val firstDeferred = c0.e_2(contextModule, 0)
                val secondDeferred = c0.e_2(contextModule, 1)
                c0.h_2(firstDeferred, cameraStateAdapter, contextModule.b, secondDeferred)
            }

            2 -> null

            3 -> c1_2(childComponent.k, parentComponent.k.get() as o3_2)

            4 -> b3_2(
                childComponent.h,
                childComponent.e,
                childComponent.b.get() as c0.h_2,
                childComponent.j,
                parentComponent.k.get() as o3_2,
                rootComponent.a.f as n0.y_2
            )

            5 -> {
                val capturePipelineImplProvider = childComponent.f
                val capturePipelineTorchCorrectionProvider = childComponent.g
                // The static flag b0.f_2.f picks which of the two child providers supplies the
                // pipeline; only the chosen provider's get is called.
                val capturePipeline: n_2 = if (b0.f_2.f) {
                    capturePipelineTorchCorrectionProvider.get() as n_2
                } else {
                    capturePipelineImplProvider.get() as n_2
                }
                za_2.a(capturePipeline)
                capturePipeline
            }

            6 -> {
                val controller = childComponent.d.get() as y.t_2
                val tracker = parentComponent.r.get() as n1_2
                val monitor = parentComponent.q.get() as k2_2
                val manager = parentComponent.u.get() as p3_2
                val runtime = parentComponent.k.get() as o3_2
                val coordinator = parentComponent.m.get() as x0_2
                val cameraQuirks = parentComponent.j.get() as a0.c_2
                val cameraDevices: l0.b_2 = parentComponent.c.a()
                val intrinsicZoomCalculator = parentComponent.E.get() as e0.f_2
                // When the camera's quirk set holds UseTorchAsFlashQuirk, a new b0.t_2 is built;
                // otherwise the shared b0.b_2.i is used.
                val flashStrategy: r_2 = if (cameraQuirks.a().a(UseTorchAsFlashQuirk::class.java)) {
                    b0.t_2(cameraQuirks, cameraDevices, intrinsicZoomCalculator)
                } else {
                    b0.b_2.i
                }
                q0_2(
                    controller,
                    tracker,
                    monitor,
                    manager,
                    runtime,
                    coordinator,
                    flashStrategy,
                    parentComponent.e.get() as d0.m,
                    childComponent.e,
                    childComponent.b.get() as c0.h_2
                )
            }

            7 -> y.t_2(
                parentComponent.e.get() as d0.m,
                childComponent.b.get() as c0.h_2,
                parentComponent.f.get() as l0_2,
                parentComponent.k.get() as o3_2,
                parentComponent.a()
            )

            8 -> g3_2(childComponent.b.get() as c0.h_2, parentComponent.a())

            9 -> b0.f_2(
                parentComponent.e.get() as d0.m,
                childComponent.f,
                parentComponent.k.get() as o3_2,
                parentComponent.q.get() as k2_2
            )

            10 -> {
                val runtime = parentComponent.k.get() as o3_2
                val deviceManager = rootComponent.a.c as b0_2
                za_2.a(deviceManager)
                val cameraQuirks = parentComponent.j.get() as a0.c_2
                val quirks: s1_2 = cameraQuirks.a()
                // The shared b0.b_2.e is used only when none of the three surface quirks is
                // present; a device reporting just TextureViewIsClosedQuirk gets a new i_2.
                val surfaceWorkaround: b0.g_2 =
                    if (!quirks.a(ConfigureSurfaceToSecondarySessionFailQuirk::class.java)
                        && !quirks.a(PreviewOrientationIncorrectQuirk::class.java)
                        && !quirks.a(TextureViewIsClosedQuirk::class.java)
                    ) {
                        b0.b_2.e
                    } else {
                        i_2()
                    }
                m3_2(runtime, deviceManager, surfaceWorkaround, childComponent.i.get() as y.f0_2)
            }

            // Id 11 builds nothing and returns the child module's c field as it is.
            11 -> childComponent.a.c

            else -> throw AssertionError(id)
        }
    }

    /**
     * Stores the arguments as given, with the serializable value in dependency.
     */
    constructor(owner: Any, id: Int, serializable: Serializable?, extra: Any?) {
        this.owner = owner
        this.id = id
        dependency = serializable
        this.extra = extra
    }

    /**
     * Starts with id 1 and a k_2 connection already in extra, so the first enqueue has a
     * connection; owner keeps the application context rather than the caller's.
     */
    constructor(context: Context, scheduledExecutorService: ScheduledExecutorService) {
        extra = k_2(this)
        id = 1
        dependency = scheduledExecutorService
        owner = context.applicationContext
    }

    /**
     * A plain Any in owner serves only as a lock; the other slots start empty and id at 0.
     */
    constructor() {
        owner = Any()
        dependency = null
        extra = null
        id = 0
    }

    /**
     * The component layout get reads: root in owner, parent in dependency, child in extra, and id
     * selects what to build.
     */
    constructor(rootComponent: c0.b_2, parentComponent: c0.c_2, childComponent: c0.d_2, id: Int) {
        owner = rootComponent
        dependency = parentComponent
        extra = childComponent
        this.id = id
    }

    companion object {
        @JvmField
        var instance: CameraObjectProvider? = null

        @JvmStatic
        fun getInstance(context: Context): CameraObjectProvider =
            synchronized(CameraObjectProvider::class.java) {
                // Locking on the class object lets only one instance be created; the first
                // caller's context is kept and later contexts are ignored.
                if (instance == null) {
                    // The executor is a one-thread scheduled pool, wrapped so callers cannot
                    // reconfigure it.
                    instance = CameraObjectProvider(
                        context,
                        Executors.unconfigurableScheduledExecutorService(
                            Executors.newScheduledThreadPool(1, ee.a_2("MessengerIpcClient"))
                        )
                    )
                }
                instance!!
            }
    }
}
