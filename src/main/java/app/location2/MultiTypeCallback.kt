/*
 * Combines many unrelated callback roles in one class: the integer kind selects which branch a
 * method takes, and target holds the single object that branch works on. Each constructor pairs a
 * kind with a target type, such as an AtomicBoolean for kind 16 or a fling calculator for kind 4.
 * Each method casts target to what it needs, so a method works only on an instance built with the
 * matching target. Methods that switch on kind send every unlisted kind to their else branch. The
 * class keeps no other state, so the object in target decides all behavior.
 */
package app.location2

import android.app.PendingIntent
import android.os.Handler
import android.os.Parcel
import android.os.RemoteException
import android.view.MenuItem
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import animation.AnimationStates
import animation.DecaySpec
import animation.FloatSpec
import animation.SpecProvider
import animation.SpringFloatSpec
import audio.AudioRenderer
import audio.DispatchTask
import binders.TaskResultBinder
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LastLocationRequest
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationSettingsRequest
import conditions.ExitCondition
import connection.Disconnectable
import coroutines.SuspendMarker
import display.DisplayDensity
import errors.FailureHandler
import events.EventCallback
import failures.ApiFailure
import failures.ServiceHost
import fling.DecayAnimations
import fling.DecayContinuation
import fling.DecayResult
import fling.DecayRunner
import gmsapi.ListenerNotifier
import gmsapi.RemoteOperation
import gmsclient.Checks
import gmsclient.Connection
import gmsclient.ConnectionProxy
import gmsclient.ServiceClient
import ipc.BaseProxy
import ipc.IpcClient
import ipc.IpcResultBinder
import ipc.IpcServiceProxy
import ipc.ParcelWriter
import java.util.ArrayDeque
import java.util.LinkedHashSet
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import location.IntentClient
import location.ListenerRegistration
import location.LocationClient
import location.Parcels
import location.ServiceInterface
import location.ServiceProxy
import location.SettingsCallback
import location.SettingsCallbackStub
import location.StatusBinder
import logging.Logger
import media.EventDispatcher
import menu.MenuModel
import menu.MenuModelCallback
import menubar.ToolbarMenuListener
import menuhost.MenuProviderEntry
import navigation.MenuStateCallback
import payload.IpcPayload
import physics.FlingCalculator
import physics.Friction
import pool.PooledEntry
import providers.ValueProvider
import recording.RecorderEvent
import remote.RemoteClient
import remote.RemoteProxy
import requests.RemoteRequest
import runners.PostRunnable
import session.SessionController
import support.ItemSelectedAdapter
import support.StatusResult
import tasks.CompleteListener
import tasks.PendingTask
import tasks.PendingTaskImpl
import tasks.SuccessListener
import tasks.TaskSource
import tasks.TaskSourceCallback
import threading.NamedThreadFactory
import widget.MenuItemClickListener
import widget.MenuPresenter
import widget.ToolbarItemListener

class MultiTypeCallback : RemoteOperation, Disconnectable, FailureHandler, SpecProvider, EventCallback,
    MenuModelCallback, DecayRunner, CompleteListener, ListenerNotifier, SuccessListener {
    /**
     * Fixed at construction and read only by accept, onMenuItemSelected, onMenuModeChange and
     * onLocationEvent.
     */
    @JvmField
    val kind: Int

    @JvmField
    var target: Any? = null

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 3 gets an empty deque that release pools entries into, 13 gets an insertion-ordered
        // set, 17 leaves target null, and every other kind gets a counter starting at zero.
        when (kind) {
            3 -> {
                this.target = ArrayDeque<Any?>(0)
            }
            13 -> this.target = LinkedHashSet<Any?>()
            17 -> {}
            else -> this.target = AtomicInteger(0)
        }
    }

    constructor(initial: Boolean) {
        this.kind = 16
        this.target = AtomicBoolean(initial)
    }

    constructor(host: ServiceHost, provider: ValueProvider, kind: Int) {
        this.kind = kind
        this.target = provider
    }

    constructor(threadFactory: NamedThreadFactory) {
        this.kind = 12
        // With no core threads and a SynchronousQueue, each submitted task goes straight to an
        // idle thread or to a new one, with no practical cap on thread count. Threads left idle
        // for 60 seconds exit, so the pool can shrink to zero.
        this.target = ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue<Runnable>(), threadFactory)
    }

    constructor(dampingRatio: Float, stiffness: Float) {
        this.kind = 10
        this.target = SpringFloatSpec(dampingRatio, stiffness, 0.01f)
    }

    constructor(displayDensity: DisplayDensity) {
        this.kind = 4
        val friction = Friction.DEFAULT
        val calculator = FlingCalculator(0)
        calculator.friction = friction
        val density = displayDensity.density()
        // 386.0878 is standard gravity in inches per second squared.
        calculator.physicalCoefficient = density * 386.0878f * 160.0f * 0.84f
        this.target = calculator
    }

    fun onAudioSinkError(error: Exception) {
        Logger.error("MediaCodecAudioRenderer", "Audio sink error", error)
        val dispatcher: EventDispatcher = (this.target as AudioRenderer).eventDispatcher
        val handler: Handler? = dispatcher.handler
        // Without a handler the error is only logged and no event is dispatched.
        if (handler != null) {
            handler.post(DispatchTask(dispatcher, error, 8))
        }
    }

    override fun accept(client: Any?, source: Any?) {
        when (this.kind) {
            1 -> {
                val serviceClient: ServiceClient = client as RemoteClient
                val taskSource = source as TaskSource
                val binder = TaskResultBinder(taskSource)
                val proxy = serviceClient.service() as RemoteProxy
                val request = this.target as RemoteRequest
                // The request parcel carries the interface token, then the binder that completes
                // taskSource, then a 1 followed by the request's own fields.
                val parcel = Parcel.obtain()
                parcel.writeInterfaceToken(proxy.descriptor)
                parcel.writeStrongBinder(binder)
                parcel.writeInt(1)
                request.writeToParcel(parcel, 0)
                val reply = Parcel.obtain()
                // The reply is read so that readException can rethrow an exception sent back by
                // the remote side. The finally recycles both parcels either way.
                try {
                    proxy.remote.transact(1, parcel, reply, 0)
                    reply.readException()
                } finally {
                    parcel.recycle()
                    reply.recycle()
                }
                return
            }
            5 -> {
                val serviceClient: ServiceClient = client as IpcClient
                val taskSource = source as TaskSource
                val binder = IpcResultBinder(0, taskSource)
                val proxy: BaseProxy = serviceClient.service() as IpcServiceProxy
                val payload = this.target as IpcPayload?
                val parcel = Parcel.obtain()
                parcel.writeInterfaceToken(proxy.descriptor)
                parcel.writeStrongBinder(binder)
                ParcelWriter.writeTyped(parcel, payload)
                proxy.transact(2, parcel)
                return
            }
            23 -> {
                val taskSource = source as TaskSource
                val serviceClient: ServiceClient = client as IntentClient
                val callback = TaskSourceCallback(taskSource)
                val intent = this.target as PendingIntent?
                Checks.notNull(intent, "PendingIntent must be specified.")
                val statusBinder = StatusBinder(callback)
                val service: ServiceInterface = serviceClient.service() as ServiceProxy
                val parcel = service.obtainParcel()
                Parcels.write(parcel, intent)
                parcel.writeStrongBinder(statusBinder)
                service.transact(69, parcel)
                return
            }
            24 -> {
                val taskSource = source as TaskSource
                (client as LocationClient).requestLastLocation(this.target as LastLocationRequest?, taskSource)
                return
            }
            else -> {
                // Any kind other than 1, 5, 23 and 24 lands here, so target must be a
                // LocationSettingsRequest or null.
                val taskSource = source as TaskSource
                val serviceClient: ServiceClient = client as LocationClient
                val request = this.target as LocationSettingsRequest?
                Checks.argument(request != null, "locationSettingsRequest can't be null")
                val service: ServiceInterface = serviceClient.service() as ServiceProxy
                val callback: SettingsCallback = SettingsCallbackStub(0, taskSource)
                val parcel = service.obtainParcel()
                Parcels.write(parcel, request)
                parcel.writeStrongBinder(callback.asBinder())
                parcel.writeString(null)
                service.transact(63, parcel)
                return
            }
        }
    }

    override fun onMenuItemSelected(menu: MenuModel, item: MenuItem): Boolean {
        when (this.kind) {
            14 -> {
                // The result stays false when the menu view has no click listener in E0.
                val clickListener: MenuItemClickListener? = (this.target as ActionMenuView).E0
                var handled = false
                if (clickListener != null) {
                    val toolbar = (clickListener as ToolbarMenuListener).owner as Toolbar
                    // Menu providers in K0.e0 are asked in order, and the first whose
                    // handleItemSelected returns true consumes the item and stops the loop.
                    val iterator = (toolbar.K0.e0 as CopyOnWriteArrayList<*>).iterator()
                    var consumed = false
                    while (true) {
                        if (!iterator.hasNext()) {
                            // Only when no provider consumed the item does it fall through to M0's
                            // host window callback, passed 0 as the first argument. A null M0
                            // leaves the item unhandled.
                            val itemListener: ToolbarItemListener? = toolbar.M0
                            consumed = if (itemListener != null) {
                                ((itemListener as ItemSelectedAdapter).host as ActionBarHost).windowCallback.onMenuItemSelected(0, item)
                            } else {
                                false
                            }
                            break
                        }
                        if ((iterator.next() as MenuProviderEntry).provider.handleItemSelected()) {
                            consumed = true
                            break
                        }
                    }
                    if (consumed) {
                        handled = true
                    }
                    return handled
                }
                return handled
            }
            else -> return false
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onMenuModeChange(menu: MenuModel) {
        when (this.kind) {
            14 -> {
                // Kind 14 only forwards the mode change to the view's z0 callback, if one is set.
                val callback: MenuModelCallback? = (this.target as ActionMenuView).z0
                if (callback != null) {
                    callback.onMenuModeChange(menu)
                }
            }
            else -> {
                val toolbar = this.target as Toolbar
                val presenter: MenuPresenter? = toolbar.e0.x0
                // Providers are told the menu closed only when e0.x0 has no presenter or its
                // overflow is not showing. S0 is notified in either case.
                if (presenter == null || !presenter.isOverflowShowing()) {
                    for (entry in toolbar.K0.e0 as CopyOnWriteArrayList<MenuProviderEntry>) {
                        entry.provider.onMenuClosed()
                    }
                }
                val menuCallback: MenuStateCallback? = toolbar.S0
                if (menuCallback != null) {
                    menuCallback.onMenuModeChange(menu)
                }
            }
        }
    }

    override fun onPostRun(result: Any?) {
        (this.target as PostRunnable).run()
    }

    override fun disconnect() {
        val connection = this.target as Connection
        try {
            val proxy: BaseProxy = connection as ConnectionProxy
            val parcel = proxy.obtainParcel()
            try {
                // Flag 1 is IBinder.FLAG_ONEWAY, so the call does not wait and needs no reply
                // parcel. The finally recycles the request parcel even if transact throws.
                proxy.remote.transact(2, parcel, null, 1)
            } finally {
                parcel.recycle()
            }
        } catch (e: RemoteException) {
            // The remote side is unreachable; nothing left to disconnect.
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun release(entry: PooledEntry) {
        // Both fields are cleared before pooling, so a pooled entry holds no references to old
        // data. @Synchronized guards the ArrayDeque, which is not thread-safe on its own, and
        // target must be the deque made for kind 3.
        entry.key = null
        entry.value = null
        (this.target as ArrayDeque<Any?>).offer(entry)
    }

    override fun animateFloat(
        event: RecorderEvent,
        initialValue: Float,
        velocity: Float,
        block: ExitCondition,
        continuation: DecayContinuation,
    ): Any? {
        // Target must hold a DecaySpec for this cast to succeed.
        val result = DecayAnimations.animateDecay(
            event,
            initialValue,
            AnimationStates.create(0.0f, velocity, 28),
            this.target as DecaySpec,
            block,
            continuation,
        )
        // The suspension marker is passed straight through so the caller suspends. Any other value
        // is the finished decay result.
        if (result === SuspendMarker.COROUTINE_SUSPENDED) {
            return result
        }
        return result as DecayResult
    }

    override fun get(index: Int): FloatSpec {
        // The index is ignored, so every call returns the same spring spec, the one made by the
        // (dampingRatio, stiffness) constructor.
        return this.target as SpringFloatSpec
    }

    fun onIdle() {
        val controller = this.target as SessionController
        // Locking the pending reference keeps the take-and-compare below from interleaving with
        // other code that locks the same object. getAndSet(null) takes and clears the value in one
        // step, so each pending value is acted on once. refresh runs only when the value differs
        // from currentValue: pending 3 with current 3 does nothing, while pending 4 with current 3
        // refreshes.
        synchronized(controller.pendingValue) {
            val pending = controller.pendingValue.getAndSet(null) as Int?
            if (pending == null) {
                return
            }
            if (pending != controller.currentValue()) {
                controller.refresh()
            }
        }
    }

    override fun onLocationEvent(listener: Any?) {
        when (this.kind) {
            // Kind 27 reports the stored availability. Every other kind uses the listener only for
            // its type cast and flushes the registration's source.
            27 -> (listener as LocationCallback).onLocationAvailability(this.target as LocationAvailability)
            else -> {
                listener as LocationListener
                (this.target as ListenerRegistration).source.flush()
            }
        }
    }

    override fun onComplete(task: PendingTask) {
        // The checks run in order: success, then cancellation, then a failure that carries its own
        // status. Any other error falls back to h0. A canceled task whose error is an ApiFailure
        // still reports j0, because cancellation is tested first.
        val result = this.target as StatusResult
        if (task.succeeded()) {
            result.succeed(Status.f0)
            return
        }
        if ((task as PendingTaskImpl).canceled) {
            result.fail(Status.j0)
            return
        }
        val error = task.error()
        if (error is ApiFailure) {
            result.fail(error.status)
            return
        }
        result.fail(Status.h0)
    }

    override fun onFailure(error: Throwable) {
    }
}
