/*
 * Runs one deferred action per instance. The integer kind set at construction picks the branch,
 * and each branch casts the payload and owner fields to the types it expects. Most branches
 * deliver a finished asynchronous result, passing futures to callbacks or continuations and task
 * results to success, failure, completion or continuation listeners. Other branches finish
 * service-connection steps, such as binding a messenger, timing out a request, applying a
 * connection status or a sign-in reply, and showing a resolution for a failed connection. The rest
 * replay lifecycle stages, stop an activity during recreation, apply a pending view-state
 * operation, and turn buffered detection timings into aggregate log events.
 */
package app.dispatch2

import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.os.IBinder
import android.os.Messenger
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.webkit.PermissionRequest
import android.widget.ProgressBar
import androidx.concurrent.futures.j_2
import androidx.media3.session.legacy.MediaBrowserServiceCompat
import api.ApiClient
import apiclient.ClientConnectionCallback
import async.ExceptionHandlers
import async.ResumableContinuation
import async.ResumeDispatcher
import callbacks.TaggedCallback
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiActivity
import com.google.android.gms.common.api.internal.zabx
import common.AccountAccessor
import common.Checks
import common.ErrorMessages
import common.RemoteProxy
import compat.PermissionCompat
import compat.RecreateHelper
import compat.RecreationCallbacks
import connection.ConnectionStatus
import connection.ServicesAvailability
import connection.ServicesState
import context.EmptyContext
import detection.DetectorOptions
import dispatchers.ContextDispatcher
import errors.RequestFailure
import execution.BackgroundExecutor
import fonts.TypefaceTarget
import functions.ValueConsumer
import holders.ValueBox
import java.util.Collections
import java.util.RandomAccess
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import listenable.ObservableFuture
import logging.LogTask
import media.BinderMessenger
import media.CallbackHolder
import media.ConnectionEntry
import messaging.ConnectionTask
import messaging.IpcConnection
import messaging.IpcRequest
import operations.OperationController
import operations.PendingOperation
import options.OptionsHolder
import permissions.ContextPermissions
import receivers.ReceiverCompat
import records.DataRecord
import registry.EntryList
import registry.HostComponent
import registry.RegistryEntry
import results.ResultFailures
import sampling.SequentialValues
import scheduling.BoundedDispatcher
import services.ApiKey
import services.ApiManager
import services.FailedConnection
import services.HelperFragment
import services.LifecycleHelper
import services.ListenerNotifier
import services.ManagedClient
import services.SignInHandler
import signin.SignInReply
import states.StateApplier
import tasks.AsyncResult
import tasks.AsyncResultImpl
import tasks.CancelListener
import tasks.CompleteListener
import tasks.ContinuationListener
import tasks.DefaultExecutors
import tasks.ExecutionFailure
import tasks.FailureListener
import tasks.ResultTransform
import tasks.SuccessListener
import tasks.TaskListenerEntry
import telemetry.AggregateBuilder
import telemetry.AggregateEntry
import telemetry.ClientKind
import telemetry.EventLogger
import telemetry.EventSamples
import telemetry.EventType
import telemetry.KeyView
import telemetry.RandomAccessValues
import telemetry.SampleKey
import telemetry.StatsSnapshot
import text.TypefaceReceiver
import web.ValueBuilder
import web.WebFeatures
import web.WebPermissionClient

/**
 * Runnable that performs one of several deferred actions, chosen by [kind],
 * on the objects held in [payload] and [owner].
 */
class DispatchTask : Runnable {

    /**
     * Selects the branch taken by run. Values 0 to 26 and 28 each have their own branch; any other
     * value, 27 included, takes the else branch that completes a chaining future.
     */
    val kind: Int
    /**
     * Mutable because kind 11 replaces it with each next queued Runnable before running it or
     * dispatching this same instance again. No other branch writes it after construction.
     */
    var payload: Any?
    val owner: Any?

    constructor(kind: Int, payload: Any?, owner: Any?) {
        // Stores payload and owner in the order given here.
        this.kind = kind
        this.payload = payload
        this.owner = owner
    }

    /**
     * Takes owner before payload, the reverse of the three-argument constructor, so callers must
     * pass the objects in this order.
     */
    constructor(kind: Int, owner: Any?, payload: Any?, isTask: Boolean) {
        this.kind = kind
        this.owner = owner
        this.payload = payload
    }

    /**
     * Builds the kind 28 task, which flushes the logger's buffered detection samples and uses the
     * holder's options to pick the client kind.
     */
    constructor(logger: EventLogger, holder: OptionsHolder) {
        kind = 28
        this.payload = logger
        this.owner = holder
    }

    /**
     * Builds the kind 26 task, which applies the operation's target state only while the list
     * still contains that operation.
     */
    constructor(controller: OperationController, list: ArrayList<*>, operation: PendingOperation) {
        kind = 26
        payload = list
        owner = operation
    }

    /**
     * Fails the request with the matching id if it is still pending on the connection, then calls
     * unbindIfIdle. The lookup, removal and failure all run under the connection's lock, so they
     * are atomic with respect to other code that locks the same connection.
     */
    private inline fun timeOutRequest() {
        val connection = payload as IpcConnection
        val requestId: Int = (owner as IpcRequest).requestId
        synchronized(connection) {
            // If the id is no longer in the pending map, the request has already left it and the
            // timeout does nothing.
            val request = connection.pendingRequests.get(requestId) as IpcRequest? ?: return
            Log.w("MessengerIpcClient", "Timing out request: $requestId")
            // The request is removed before unbindIfIdle runs, so the idle check no longer sees
            // it.
            connection.pendingRequests.remove(requestId)
            request.fail(RequestFailure("Timed out waiting for response", null))
            connection.unbindIfIdle()
        }
    }

    /**
     * Tries four ways, in order, to handle a failed connection. It launches the resolution through
     * an activity for result, or shows the availability error dialog, or reports the failure to
     * the manager, or, for SERVICE_UPDATING alone, shows a progress dialog and watches for package
     * installs. It does nothing while the helper is not started.
     */
    private inline fun showResolutionError() {
        if (!(owner as LifecycleHelper).started) {
            return
        }
        val status = (payload as FailedConnection).status
        val helper = owner as LifecycleHelper
        // A non-success code that carries a resolution is handled by launching that resolution;
        // request code 1 identifies the result when it comes back to the fragment.
        if (status.errorCode != ConnectionResult.SUCCESS && status.resolution != null) {
            val fragment = helper.fragment
            val activity = helper.getActivity()
            val resolution = status.resolution
            Checks.checkNotNull(resolution)
            val clientId = (payload as FailedConnection).clientId
            val intent = Intent(activity, GoogleApiActivity::class.java)
            intent.putExtra("pending_intent", resolution)
            intent.putExtra("failing_client_id", clientId)
            intent.putExtra("notify_manager", false)
            (fragment as HelperFragment).startActivityForResult(intent, 1)
            return
        }
        // Reached only when there is no resolution. A non-null resolution intent from availability
        // means an error dialog is shown instead.
        if (helper.availability.getResolutionIntent(status.errorCode, helper.getActivity(), null) != null) {
            helper.availability.showErrorDialog(helper.getActivity(), helper.fragment as HelperFragment, status.errorCode, helper)
            return
        }
        // An error with neither resolution path, other than SERVICE_UPDATING, clears the pending
        // failure and goes straight to the manager.
        if (status.errorCode != ConnectionResult.SERVICE_UPDATING) {
            val clientId = (payload as FailedConnection).clientId
            helper.pendingFailure.set(null)
            helper.manager.reportFailure(status, clientId)
            return
        }
        val activity = helper.getActivity()
        // For SERVICE_UPDATING, an indeterminate large spinner is shown inside an alert dialog.
        val progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleLarge)
        progressBar.isIndeterminate = true
        progressBar.visibility = View.VISIBLE
        val builder = AlertDialog.Builder(activity)
        builder.setView(progressBar)
        builder.setMessage(ErrorMessages.getMessage(activity, ConnectionResult.SERVICE_UPDATING))
        builder.setPositiveButton("", null)
        val dialog = builder.create()
        ServicesAvailability.showDialog(activity, dialog, "GooglePlayServicesUpdatingDialog", helper)
        val applicationContext = helper.getActivity().applicationContext
        // The callback tagged 5 receives this task and the dialog, and is handed to the package
        // receiver.
        val callback = TaggedCallback(5, this, dialog, false)
        // Package-added broadcasts carry package data, so the filter needs the package scheme to
        // match them.
        val intentFilter = IntentFilter("android.intent.action.PACKAGE_ADDED")
        intentFilter.addDataScheme("package")
        val receiver = zabx(callback)
        ReceiverCompat.register(applicationContext, receiver, intentFilter)
        receiver.a = applicationContext
        // While services are still updating, the dialog and the receiver stay in place and the
        // method returns here.
        if (ServicesState.isUpdating(applicationContext)) {
            return
        }
        // Otherwise the update ended before the receiver took effect. The code clears the pending
        // failure, sends message code 3 to the manager's handler, dismisses the dialog if it is
        // showing, and unregisters the receiver.
        helper.pendingFailure.set(null)
        val handler = helper.manager.handler
        handler.sendMessage(handler.obtainMessage(3))
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        // Unregistering and clearing happen together under the receiver's lock; the null check
        // skips unregistering when no context is held.
        synchronized(receiver) {
            val context = receiver.a
            if (context != null) {
                context.unregisterReceiver(receiver)
            }
            receiver.a = null
        }
    }

    /**
     * Each branch casts payload and owner to its own types, so a kind paired with the wrong
     * objects fails with ClassCastException.
     */
    override fun run() {
        when (kind) {
            // Delivers the future read through getDone to the callback. An ExecutionException
            // passes its cause to onFailure, or passes itself when it has no cause. Runtime
            // exceptions and Errors also go to onFailure. onSuccess is called outside the try, so
            // an exception thrown by onSuccess is not reported as a failure.
            0 -> {
                val callback = owner as FutureResultCallback
                val value: Any?
                try {
                    value = FutureUtils.getDone(payload as Future<*>)
                } catch (executionException: ExecutionException) {
                    val cause = executionException.cause
                    if (cause == null) {
                        callback.onFailure(executionException)
                        return
                    }
                    callback.onFailure(cause)
                    return
                } catch (runtimeException: RuntimeException) {
                    callback.onFailure(runtimeException)
                    return
                } catch (error: Error) {
                    callback.onFailure(error)
                    return
                }
                callback.onSuccess(value)
            }
            // Kinds 1 and 3 both resume a continuation undispatched, but with the fields swapped:
            // here the continuation is the owner and the dispatcher is the payload.
            1 -> (owner as ResumableContinuation).resumeUndispatched(payload as ResumeDispatcher)
            // Bridges an observable future to a continuation. A cancelled future cancels the
            // continuation, a value resumes it, and an ExecutionException resumes it with a
            // failure built from its cause.
            2 -> {
                val continuation = owner as ResumableContinuation
                val future: Future<*> = payload as ObservableFuture
                if (future.isCancelled) {
                    continuation.cancel(null)
                } else {
                    try {
                        continuation.resumeWith(j_2.getUninterruptibly(future))
                    } catch (e: ExecutionException) {
                        // The cause!! throws NullPointerException if the ExecutionException
                        // carries no cause.
                        continuation.resumeWith(ResultFailures.create(e.cause!!))
                    }
                }
            }
            // Here the continuation is the payload and the dispatcher is the owner.
            3 -> (payload as ResumableContinuation).resumeUndispatched(owner as ContextDispatcher)
            // Runs the listener's continuation on the finished task and settles the listener's
            // result. An ExecutionFailure contributes its cause when that cause is an Exception,
            // or else the failure itself; any other Exception is set as is.
            4 -> {
                val task = payload as AsyncResult
                // Cancellation is checked first, so the continuation never runs on a cancelled
                // task.
                if ((task as AsyncResultImpl).canceled) {
                    (owner as ContinuationListener).result.setCanceled()
                    return
                }
                val value: Any?
                try {
                    value = (owner as ContinuationListener).continuation.then(task)
                } catch (exception: ExecutionFailure) {
                    if (exception.cause is Exception) {
                        (owner as ContinuationListener).result.setException(exception.cause as Exception)
                        return
                    }
                    (owner as ContinuationListener).result.setException(exception)
                    return
                } catch (e: Exception) {
                    (owner as ContinuationListener).result.setException(e)
                    return
                }
                (owner as ContinuationListener).result.setResult(value)
            }
            // Like kind 4, except that the continuation returns another task. The listener is then
            // attached to that task, so the outer result follows it.
            5 -> {
                val listener = owner as ContinuationListener
                val next: AsyncResult?
                try {
                    next = listener.continuation.then(payload as AsyncResult) as AsyncResult?
                } catch (exception: ExecutionFailure) {
                    if (exception.cause is Exception) {
                        listener.result.setException(exception.cause as Exception)
                        return
                    }
                    listener.result.setException(exception)
                    return
                } catch (e: Exception) {
                    listener.result.setException(e)
                    return
                }
                // A null returned task is reported to the listener as a NullPointerException
                // failure.
                if (next == null) {
                    listener.onFailure(NullPointerException("Continuation returned null"))
                } else {
                    // The listener is registered on the direct executor for success, for failure
                    // and, through the listener queue, for cancellation. flushIfComplete is called
                    // only after all three registrations.
                    val executor: Executor = DefaultExecutors.DIRECT
                    next.addOnSuccessListener(executor, listener)
                    next.addOnFailureListener(executor, listener)
                    val impl = next as AsyncResultImpl
                    impl.listenerQueue.add(TaskListenerEntry(executor, listener as CancelListener))
                    impl.flushIfComplete()
                }
            }
            // Kinds 6, 7 and 8 call the entry's completion, failure or success listener while
            // holding the entry's target lock. A null listener is skipped.
            6 -> {
                val entry = owner as TaskListenerEntry
                synchronized(entry.target) {
                    (entry.listener as CompleteListener?)?.onComplete(payload as AsyncResult)
                }
            }
            7 -> {
                val entry = owner as TaskListenerEntry
                synchronized(entry.target) {
                    val listener = entry.listener as FailureListener?
                    if (listener != null) {
                        // checkNotNull stops a failure callback from going ahead with a null
                        // exception.
                        val exception = (payload as AsyncResult).getException()
                        Checks.checkNotNull(exception)
                        listener.onFailure(exception)
                    }
                }
            }
            8 -> {
                val entry = owner as TaskListenerEntry
                synchronized(entry.target) {
                    val listener = entry.listener as SuccessListener?
                    if (listener != null) {
                        listener.onSuccess((payload as AsyncResult).getResult())
                    }
                }
            }
            // Success-continuation form: the entry's target maps the task's result to a new task.
            // getResult runs inside the try, so its failures are caught too. CancellationException
            // cancels the entry, ExecutionFailure contributes an Exception cause when there is
            // one, and other Exceptions fail the entry. A returned task is chained as in kind 5.
            9 -> {
                val entry = owner as TaskListenerEntry
                val next: AsyncResult?
                try {
                    next = (entry.target as ResultTransform).then((payload as AsyncResult).getResult())
                } catch (failure: ExecutionFailure) {
                    if (failure.cause is Exception) {
                        entry.onFailure(failure.cause as Exception)
                        return
                    }
                    entry.onFailure(failure)
                    return
                } catch (e: CancellationException) {
                    entry.onCanceled()
                    return
                } catch (e: Exception) {
                    entry.onFailure(e)
                    return
                }
                if (next == null) {
                    entry.onFailure(NullPointerException("Continuation returned null"))
                } else {
                    val executor: Executor = DefaultExecutors.DIRECT
                    next.addOnSuccessListener(executor, entry)
                    next.addOnFailureListener(executor, entry)
                    val impl = next as AsyncResultImpl
                    impl.listenerQueue.add(TaskListenerEntry(executor, entry as CancelListener))
                    impl.flushIfComplete()
                }
            }
            // Runs the callable and completes the task with its value. Exceptions are set
            // directly; any other Throwable, such as an Error, is wrapped in a RuntimeException
            // first.
            10 -> {
                val task = payload as AsyncResultImpl
                try {
                    task.setResult((owner as Callable<*>).call())
                } catch (e: Exception) {
                    task.setException(e)
                } catch (th: Throwable) {
                    task.setException(RuntimeException(th))
                }
            }
            11 -> {
                // Runs queued tasks inline; after 16 of them, yields back to the delegate if it needs dispatching.
                val dispatcher = owner as BoundedDispatcher
                // The delegate is read once and used for both the yield check and the re-dispatch.
                val delegate = dispatcher.delegate
                // Counts tasks run in this call. Example: with 20 tasks queued and dispatch
                // needed, tasks 1 to 16 run here, then this instance, now holding task 17, is
                // dispatched again.
                var n = 0
                do {
                    try {
                        (payload as Runnable).run()
                    } catch (ex: Throwable) {
                        // A throwing task goes to the exception handler, so the rest of the queue
                        // still runs.
                        ExceptionHandlers.handleException(EmptyContext.INSTANCE, ex)
                    }
                    // An empty queue ends the branch without dispatching again.
                    val next = dispatcher.nextTask() ?: return
                    payload = next
                } while (++n < 16 || !delegate.isDispatchNeeded(dispatcher))
                delegate.dispatch(dispatcher, this)
            }
            // Stores owner as the callbacks' recreating token.
            12 -> (payload as RecreationCallbacks).recreatingToken = owner
            13 -> (payload as Application).unregisterActivityLifecycleCallbacks(owner as RecreationCallbacks)
            // Stops an activity through reflection. The variant that takes a reason string is used
            // when RecreateHelper found it; otherwise the older performStop is used. owner is
            // passed as the token and false as the second argument.
            14 -> {
                val key: Any? = owner
                val activity: Any? = payload
                try {
                    val method = RecreateHelper.performStopWithReason
                    if (method != null) {
                        method.invoke(activity, key, false, "AppCompat recreation")
                    } else {
                        RecreateHelper.performStop.invoke(activity, key, false)
                    }
                } catch (e: RuntimeException) {
                    // Only the framework's own "Unable to stop" failure is rethrown.
                    if (e.javaClass == RuntimeException::class.java && e.message != null && e.message!!.startsWith("Unable to stop")) {
                        throw e
                    }
                } catch (t: Throwable) {
                    // Every other failure is logged and not rethrown.
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t)
                }
            }
            // Removes, by the binder of the callback's messenger, the ConnectionEntry held by the
            // service. If an entry comes back, it is unlinked from that binder's death
            // notifications.
            15 -> {
                val binder: IBinder = ((payload as CallbackHolder).wrapped as Messenger).getBinder()
                val record = ((owner as CallbackHolder).wrapped as MediaBrowserServiceCompat).f0.remove(binder) as ConnectionEntry?
                if (record != null) {
                    binder.unlinkToDeath(record, 0)
                }
            }
            // Handles a service connection under the connection's lock. A null binder disconnects.
            // Otherwise the binder is wrapped in a messenger, the state is set to 2, and
            // ConnectionTask 0 is queued on the client's executor. A RemoteException while
            // wrapping disconnects with its message and leaves the state unchanged.
            16 -> {
                val connection = payload as IpcConnection
                val iBinder = owner as IBinder?
                synchronized(connection) {
                    if (iBinder == null) {
                        connection.disconnect("Null service connection")
                    } else {
                        try {
                            connection.messenger = BinderMessenger(iBinder)
                        } catch (e: RemoteException) {
                            connection.disconnect(e.message)
                            return
                        }
                        connection.state = 2
                        (connection.client.executor as ScheduledExecutorService).execute(ConnectionTask(connection, 0))
                    }
                }
            }
            17 -> timeOutRequest()
            // Appends payload to the host's registry, creating the EntryList lazily on first use.
            18 -> {
                val registry = (owner as HostComponent).registry
                if (registry.entries == null) {
                    registry.entries = EntryList()
                }
                registry.entries.add(payload as RegistryEntry)
            }
            // Hands the loaded typeface, which may be null, to the target's receiver if the target
            // still has one.
            19 -> {
                val target = payload as TypefaceTarget
                val typeface = owner as Typeface?
                val receiver = target.receiver as TypefaceReceiver?
                if (receiver != null) {
                    receiver.onTypefaceLoaded(typeface)
                }
            }
            20 -> (payload as ValueConsumer).accept(owner)
            // Applies a client's connection status only if the manager still tracks a managed
            // client for the callback's api key. On success, a client that needs sign-in fetches
            // its remote service only when an account accessor has been stored, which kind 23
            // does. Other clients fetch it at once with their own scopes.
            21 -> {
                val status = payload as ConnectionStatus
                val callback = owner as ClientConnectionCallback
                val client = callback.client as ApiClient
                val managed = (callback.manager as ApiManager).clients.get(callback.apiKey as ApiKey) as ManagedClient?
                if (managed != null) {
                    if (status.errorCode == ConnectionResult.SUCCESS) {
                        callback.connected = true
                        if (client.requiresSignIn()) {
                            if (callback.connected) {
                                val accessor = callback.accountAccessor as AccountAccessor?
                                if (accessor != null) {
                                    client.getRemoteService(accessor, callback.scopes as Set<*>)
                                }
                            }
                        } else {
                            try {
                                client.getRemoteService(null, client.getScopes())
                            } catch (e: SecurityException) {
                                Log.e("GoogleApiManager", "Failed to get service from broker. ", e)
                                client.disconnect("Failed to get service from broker.")
                                managed.onConnectionFailed(ConnectionStatus(ConnectionResult.DEVELOPER_ERROR, null, null), null)
                            }
                        }
                    } else {
                        // A non-success status goes straight to the managed client's failure
                        // handler.
                        managed.onConnectionFailed(status, null)
                    }
                }
            }
            // Reads the box once and delivers the value only when it is non-null, so the check and
            // the delivery see the same value.
            22 -> {
                val box = payload as ValueBox
                val notifier = owner as ListenerNotifier
                val value = box.value
                if (value != null) {
                    notifier.deliver(value)
                }
            }
            // Finishes a sign-in reply. Every path ends with the sign-in client shut down: the
            // account-failure path does so before its early return, and the other paths do so at
            // the end.
            23 -> {
                val coordinator = owner as SignInHandler
                val reply = payload as SignInReply
                val status = reply.status
                if (status.errorCode == ConnectionResult.SUCCESS) {
                    val accountReply = reply.accountReply
                    Checks.checkNotNull(accountReply)
                    val accountStatus = accountReply.status
                    // Sign-in succeeded but resolving the account failed. The account status is
                    // passed to the callback's failure handler.
                    if (accountStatus.errorCode != ConnectionResult.SUCCESS) {
                        Log.wtf(
                            "SignInCoordinator",
                            "Sign-in succeeded with resolve account failure: ".plus(accountStatus.toString()),
                            Exception()
                        )
                        coordinator.callback.onFailed(accountStatus)
                        coordinator.signInClient.shutdown()
                        return
                    }
                    val callback = coordinator.callback
                    val binder = accountReply.accessorBinder
                    // The binder is used directly when it hosts an AccountAccessor in this
                    // process; otherwise it is wrapped in a remote proxy for that interface name.
                    val accessor: AccountAccessor? = if (binder == null) null else {
                        val localInterface =
                            binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor")
                        if (localInterface is AccountAccessor) {
                            localInterface
                        } else RemoteProxy(binder, "com.google.android.gms.common.internal.IAccountAccessor", 2)
                    }
                    val scopes = coordinator.scopes
                    // Both the accessor and the scopes are needed; if either is missing, the
                    // callback fails with SIGN_IN_REQUIRED.
                    if (accessor != null && scopes != null) {
                        callback.accountAccessor = accessor
                        callback.scopes = scopes
                        // If the client is not connected yet, kind 21's success path later uses
                        // the accessor and scopes stored here.
                        if (callback.connected) {
                            (callback.client as ApiClient).getRemoteService(accessor, scopes)
                        }
                    } else {
                        Log.wtf(
                            "GoogleApiManager",
                            "Received null response from onSignInSuccess",
                            Exception()
                        )
                        callback.onFailed(ConnectionStatus(ConnectionResult.SIGN_IN_REQUIRED, null, null))
                    }
                } else {
                    coordinator.callback.onFailed(status)
                }
                coordinator.signInClient.shutdown()
            }
            24 -> showResolutionError()
            // Replays lifecycle stages up to record.stage onto the helper, in order. A stage above
            // 0 restores state from the bundle stored under ConnectionlessLifecycleHelper. Stage 2
            // or more marks the helper started and resumes it, 3 or more resumes it again, and 4
            // or more stops it. Example: stage 3 restores, starts, resumes twice and does not
            // stop.
            25 -> {
                val helper = payload as LifecycleHelper
                val record = owner as DataRecord
                if (record.stage > 0) {
                    val extras = record.extras as Bundle?
                    helper.restore(extras?.getBundle("ConnectionlessLifecycleHelper"))
                }
                if (record.stage >= 2) {
                    helper.started = true
                    helper.resume()
                }
                if (record.stage >= 3) helper.resume()
                if (record.stage >= 4) helper.stop()
            }

            // The state is applied only while the operation is still pending. Removing it first
            // means a second run for the same operation does nothing.
            26 -> {
                val pendingOperations = payload as ArrayList<Any?>
                val operation = owner as PendingOperation
                if (pendingOperations.contains(operation)) {
                    pendingOperations.remove(operation)
                    StateApplier.apply(operation.host.rootView, operation.targetState)
                }
            }

            // Drains the buffered samples for the aggregated text-detection event. For each key it
            // sorts the values and computes average, max, p75, median, p25 and min. It wraps these
            // with the count and key and queues a log task on the background executor. The samples
            // for this event type are removed only after all keys are done.
            28 -> {
                val logger = payload as EventLogger
                val eventType = EventType.AGGREGATED_ON_DEVICE_TEXT_DETECTION
                val holder = owner as OptionsHolder
                val pending = logger.pendingEvents
                val samples = pending.get(eventType) as EventSamples?
                if (samples != null) {
                    val backing = samples.backing
                    var keys: KeyView? = samples.keys
                    // The key view is built once and cached on the samples for later calls.
                    if (keys == null) {
                        keys = KeyView(
                            samples,
                            backing
                        )
                        samples.keys = keys
                    }
                    for (key in keys) {
                        // A key with no stored collection is treated as an empty list.
                        val values = (backing.get(key) as Collection<*>?) ?: ArrayList<Any?>(3)
                        val labelList = values as List<*>
                        // The values are copied into a new ArrayList, through a random-access or a
                        // sequential view chosen by the backing list's type, so sorting never
                        // reorders the stored samples.
                        val list = ArrayList<Long>(
                            (if (labelList is RandomAccess) RandomAccessValues(samples, key, labelList, null)
                            else SequentialValues(samples, key, labelList, null)) as Collection<Long>
                        )
                        // Sorting happens before the percentile calls, which all receive the
                        // sorted list.
                        Collections.sort(list)
                        val stats = ValueBuilder()
                        val size = list.size
                        var sum = 0L
                        var i = 0
                        while (i < size) {
                            val sample = list[i]
                            i++
                            sum = sample + sum
                        }
                        // Integer average with the sign bit masked off. Example: samples 3, 4 and
                        // 8 give 15 / 3 = 5. The same mask keeps each percentile value
                        // non-negative.
                        stats.average = sum / list.size and Long.MAX_VALUE
                        stats.max = EventLogger.percentile(list, 100.0) and Long.MAX_VALUE
                        stats.p75 = EventLogger.percentile(list, 75.0) and Long.MAX_VALUE
                        stats.median = EventLogger.percentile(list, 50.0) and Long.MAX_VALUE
                        stats.p25 = EventLogger.percentile(list, 25.0) and Long.MAX_VALUE
                        stats.min = EventLogger.percentile(list, 0.0) and Long.MAX_VALUE
                        val snapshot = StatsSnapshot(stats)
                        val options = holder.options as DetectorOptions
                        val sampleKey = key as SampleKey
                        val eventBuilder = ValueBuilder()
                        // In this second builder, the average field holds the client kind, thick
                        // or thin depending on the detector mode, and p75 holds the aggregate
                        // entry.
                        eventBuilder.average = if (options.mode.isThick()) ClientKind.TYPE_THICK else ClientKind.TYPE_THIN
                        val aggregate = AggregateBuilder()
                        // The count is the number of samples for this key, masked to stay
                        // non-negative.
                        aggregate.count = list.size and Int.MAX_VALUE
                        aggregate.key = sampleKey
                        aggregate.stats = snapshot
                        eventBuilder.p75 = AggregateEntry(aggregate)
                        val record = DataRecord(eventBuilder, 0)
                        val logTag = logger.getLogTag()
                        // Each key's record is logged off this thread, with 6 passed to the log
                        // task.
                        BackgroundExecutor.INSTANCE.execute(LogTask(logger, record, eventType, logTag, 6))
                    }
                    pending.remove(eventType)
                }
            }

            else -> {
                // Default branch for kind 27 and any other unmatched kind. It calls the chaining
                // future's completer with the future's value, cancels the chaining future on
                // cancellation, or calls the completer with an execution failure's cause. The
                // finally block clears the source on every path.
                try {
                    val chained = owner as ChainingFuture
                    val value = FutureUtils.getUninterruptibly(payload as ObservableFuture)
                    val completer = chained.completer
                    if (completer != null) {
                        completer.a(value)
                    }
                } catch (e: CancellationException) {
                    (owner as ChainingFuture).cancel(false)
                } catch (e: ExecutionException) {
                    val chained = owner as ChainingFuture
                    val cause = e.cause
                    val completer = chained.completer
                    if (completer != null) {
                        completer.c(cause)
                    }
                } finally {
                    (owner as ChainingFuture).source = null
                }
            }
        }
    }

    /**
     * Kind 0 prints the simple class name and its callback; all other kinds use the default text.
     */
    override fun toString(): String {
        return when (kind) {
            0 -> DispatchTask::class.java.simpleName + "," + (owner as FutureResultCallback)
            else -> super.toString()
        }
    }
}
