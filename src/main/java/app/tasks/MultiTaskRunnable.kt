/*
 * Acts as one Runnable that picks a job by kind and casts first and second to the types that job
 * needs, so a mismatched pair fails at run time on the cast. The jobs cover player state updates,
 * network type detection, wake lock release, camera shutdown and registry cleanup, capture result
 * dispatch, audio routing changes and describing a saved capture file as JSON. Some jobs chain to
 * others by building a new instance: kind 3 starts a thread running kind 4, kind 17 posts kind 18
 * to a handler, and kind 21 queues kind 24 on the dispatcher's executor. Any kind outside 0 to 28
 * falls into the repository removal branch.
 */
package app.tasks

import android.content.Context
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.media.AudioDeviceInfo
import android.media.AudioRouting
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.telephony.TelephonyManager
import android.util.Base64
import android.util.Log
import android.view.Surface
import app.bridge.Connection
import audiocaps.AudioCapabilities
import audiocaps.AudioSinkImpl
import audiocaps.RoutingListener
import callbacks.SurfaceCallback
import camera.Camera
import camera.CameraId
import camera.CameraRuntime
import camera.CaptureRequestSource
import camera.ImageCaptureException
import camera.ImageProxy
import camera.SurfaceRequest
import camera.ThreadExecutor
import capture.ProcessingRequest
import capture.ProcessorQueue
import capture.RequestTracker
import capture.ResultDispatcher
import capture.ResultTask
import collect.Reference
import common.AudioStreamFormat
import common.Timeline
import diagnostics.Assertions
import diagnostics.Logger
import drm.Waiter
import graph.GraphSession
import java.io.File
import java.io.FileInputStream
import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean
import app.media2.MediaResourceHolder
import metrics.EventAction
import metrics.MetricsLogger
import org.json.JSONObject
import output.OutputFileResults
import app.callbacks.AudioPlayer
import player.Counters
import player.EventPayload
import player.PlaybackSnapshot
import player.PlaylistItem
import player.PlaylistTimeline
import player.Transform
import power.WakeLockManager
import presence.CameraIdFlow
import presence.PresenceTracker
import providers.CameraGroup
import providers.CameraRegistry
import providers.CameraRepository
import providers.ListenerSet
import providers.ProviderCamera
import providers.StateObserver
import receivers.ConnectivityReceiver
import render.SurfaceSource
import resources.Releasable
import saving.MediaSaver
import source.MediaPeriodId
import support.EmptyState
import support.Setup
import threads.Checks
import threads.SimpleExecutors
import threads.ThreadGuard
import updates.PositionUpdate
import values.LazyValue
import video.SessionHolder

/**
 * Runs one of several small tasks, selected by [kind], on [first] and [second].
 */
class MultiTaskRunnable(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val holder = first as StateHolder
                // The transformed state is stored on the holder before the update is built, so the
                // holder reflects it even when the post is skipped.
                val state = (second as Transform).apply(holder.state)
                holder.state = state
                val update = StateUpdate(holder, state, 1)
                val handler = holder.handler as HandlerWrapper
                // Skips posting once the handler's looper thread has ended, since that looper can
                // no longer run the update.
                if (handler.handler.looper.thread.isAlive) {
                    handler.post(update)
                }
            }
            1 -> {
                val observer = first as NetworkTypeObserver
                val context = second as Context
                val filter = IntentFilter()
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
                // Kind 2 later reads this receiver's target back as the observer, so the receiver
                // is built around the observer here.
                context.registerReceiver(ConnectivityReceiver(1, observer), filter)
            }
            2 -> {
                val connectivityReceiver = first as ConnectivityReceiver
                val context = second as Context
                val observer = connectivityReceiver.target as NetworkTypeObserver
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                var networkType = 0
                if (connectivityManager != null) {
                    try {
                        val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                        if (networkInfo == null || !networkInfo.isConnected) {
                            networkType = 1
                        } else {
                            val type = networkInfo.type
                            // All three mobile connection types are classified by their subtype
                            // rather than by type.
                            if (type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_MOBILE_DUN || type == ConnectivityManager.TYPE_MOBILE_HIPRI) {
                                when (networkInfo.subtype) {
                                    TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE -> networkType = 3
                                    TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EVDO_0,
                                    TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_HSDPA,
                                    TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_IDEN,
                                    TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
                                    TelephonyManager.NETWORK_TYPE_TD_SCDMA -> networkType = 4
                                    TelephonyManager.NETWORK_TYPE_LTE -> networkType = 5
                                    TelephonyManager.NETWORK_TYPE_IWLAN -> networkType = 2
                                    TelephonyManager.NETWORK_TYPE_NR -> {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            networkType = 9
                                        } else {
                                            networkType = 0
                                        }
                                    }
                                    else -> networkType = 6
                                }
                            } else if (type == ConnectivityManager.TYPE_WIFI) {
                                networkType = 2
                            } else if (type != ConnectivityManager.TYPE_WIMAX) {
                                if (type == ConnectivityManager.TYPE_ETHERNET) {
                                    networkType = 7
                                } else {
                                    networkType = 8
                                }
                            } else {
                                networkType = 5
                            }
                        }
                    } catch (e: SecurityException) {
                        networkType = 0
                    }
                }
                // On S and later a result of 5 is not reported directly but handed to
                // NetworkTypeHelper.register. Example: LTE on API 31 goes to register, while LTE
                // on API 30 calls updateNetworkType(5).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || networkType != 5) {
                    observer.updateNetworkType(networkType)
                } else {
                    NetworkTypeHelper.register(context, observer)
                }
            }
            3 -> {
                val wakeLockHolder = first as WakeLockHolder
                val released = second as AtomicBoolean
                val wakeLockManager = wakeLockHolder.manager as WakeLockManager
                // Nothing happens unless the flag is already set; the release itself then runs on
                // a newly started thread as kind 4.
                if (released.get()) {
                    Thread(MultiTaskRunnable(4, wakeLockManager, released), "ExoPlayer:WakeLockManager").start()
                }
            }
            4 -> {
                val wakeLockManager = first as WakeLockManager
                val released = second as AtomicBoolean
                // The flag is checked again while holding the manager's monitor, so the check and
                // the release happen together with respect to other code synchronizing on that
                // manager.
                synchronized(wakeLockManager) {
                    if (released.get()) {
                        val wakeLock = wakeLockManager.wakeLock as PowerManager.WakeLock?
                        if (wakeLock != null) {
                            wakeLock.release()
                        }
                    }
                }
            }
            5 -> {
                val resourceHolder = first as MediaResourceHolder
                val listeners = second as ListenerSet
                // Kinds 5 and 7 only add first to the listener set passed as second.
                listeners.add(resourceHolder)
            }
            6 -> {
                val runtime = first as CameraRuntime
                val completer = second as androidx.concurrent.futures.k_2
                val presence = runtime.presence as com.bumptech.glide.f_2
                // getAndSet makes the presence teardown run for the first call only; later runs go
                // straight to the thread shutdown and the completer.
                if (!(presence.j as AtomicBoolean).getAndSet(true)) {
                    val tracker = presence.e as PresenceTracker
                    tracker.active = false
                    // The tracker's fields are reset together under its lock, after it is marked
                    // inactive.
                    synchronized(tracker.lock) {
                        tracker.current = null
                        Setup.ensure()
                        tracker.state = EmptyState.INSTANCE
                        tracker.count = 0
                        tracker.pending.clear()
                    }
                    val idFlow = presence.f as CameraIdFlow
                    Log.i("PipePresenceSrc", "Stopping camera ID flow collection.")
                    // compareAndSet lets only the call that sees collection still on cancel and
                    // clear the job.
                    if (idFlow.collecting.compareAndSet(true, false)) {
                        val job = idFlow.job
                        if (job != null) {
                            job.cancel(null)
                        }
                        idFlow.job = null
                    }
                    // The session is released only if the lazy value already exists, so teardown
                    // never creates a session just to close it.
                    if ((presence.a as LazyValue).isInitialized()) {
                        val session = (presence.a as LazyValue).getValue() as GraphSession
                        synchronized(session.lock) {
                            // A session that is already closed makes this throw
                            // IllegalStateException, and the completer below is then not reached.
                            if (session.closed) {
                                throw IllegalStateException("Check failed.")
                            }
                            (session.context.current.get() as Releasable).release()
                            session.closed = true
                        }
                    }
                }
                val thread = runtime.thread
                // With no thread set, the executor is left alone; otherwise the executor is shut
                // down under its lock before the thread is quit.
                if (thread != null) {
                    val executor = runtime.executor
                    if (executor is ThreadExecutor) {
                        synchronized(executor.lock) {
                            if (!executor.delegate.isShutdown) {
                                executor.delegate.shutdown()
                            }
                        }
                    }
                    thread.quit()
                }
                // Reached on every path that does not throw, completing with null.
                completer.a(null)
            }
            7 -> {
                val requestSource = first as CaptureRequestSource
                val listeners = second as ListenerSet
                listeners.add(requestSource)
            }
            8 -> {
                first as SurfaceSource
                val surfaceRequest = second as SurfaceRequest
                // The texture uses name 0 and is detached right after sizing, so no GL context
                // keeps it attached; its buffers match the requested resolution.
                val surfaceTexture = SurfaceTexture(0)
                surfaceTexture.setDefaultBufferSize(surfaceRequest.resolution.width, surfaceRequest.resolution.height)
                surfaceTexture.detachFromGLContext()
                val surface = Surface(surfaceTexture)
                surfaceRequest.provideSurface(surface, SimpleExecutors.direct(), SurfaceCallback(2, surface, surfaceTexture))
            }
            9 -> {
                val player = first as AudioPlayer
                val positionUpdate = second as PositionUpdate
                // Example: pendingUpdates 2 and an update acknowledging 1 leaves 1, so nothing is
                // applied; the next update acknowledging 1 reaches 0 and applies its snapshot.
                player.pendingUpdates -= positionUpdate.operationAcks
                // The pending position and flag set here persist across partial updates until a
                // later update brings the count to zero.
                if (positionUpdate.hasDiscontinuity) {
                    player.pendingPosition = positionUpdate.position
                    player.hasPendingPosition = true
                }
                if (player.pendingUpdates == 0) {
                    val playbackSnapshot = positionUpdate.snapshot as PlaybackSnapshot
                    val timeline = playbackSnapshot.timeline
                    // When the timeline goes from non-empty to empty, the pending window index is
                    // reset to -1 and its position to 0.
                    if (!player.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                        player.pendingWindowIndex = -1
                        player.pendingWindowPosition = 0L
                    }
                    if (!timeline.isEmpty()) {
                        val timelines = listOf(*(timeline as PlaylistTimeline).timelines)
                        // The snapshot's timelines are matched to playlist items by index, so the
                        // counts must agree or checkState fails.
                        Assertions.checkState(timelines.size == player.playlistItems.size)
                        for (index in timelines.indices) {
                            (player.playlistItems[index] as PlaylistItem).timeline = timelines[index] as Timeline
                        }
                    }
                    var positionChanged = false
                    var currentWindowIndex = -1
                    // Keeps this initial value unless a changed position is computed below.
                    var positionUs = Long.MIN_VALUE + 1
                    if (player.hasPendingPosition) {
                        val bothEmpty = playbackSnapshot.timeline.isEmpty() && player.playbackInfo.timeline.isEmpty()
                        val samePeriod = playbackSnapshot.periodId == player.playbackInfo.periodId
                        val samePosition = playbackSnapshot.startPositionUs == player.playbackInfo.positionUs
                        // Example: same period id and start position equal to the current position
                        // gives changed false; two empty timelines also give false.
                        val changed = !(bothEmpty || (samePeriod && samePosition))
                        if (changed) {
                            currentWindowIndex = player.currentWindowIndex()
                            // For a non-ad period in a non-empty timeline the result is start plus
                            // the period's offset in its window, e.g. 2_000_000 plus 500_000 gives
                            // 2_500_000; ads and empty timelines use the start position as is.
                            if (!timeline.isEmpty() && !playbackSnapshot.periodId.isAd()) {
                                val mediaPeriodId = playbackSnapshot.periodId
                                val startPositionUs = playbackSnapshot.startPositionUs
                                val periodUid = mediaPeriodId.periodUid
                                val period = player.period
                                timeline.getPeriodByUid(periodUid, period)
                                positionUs = startPositionUs + period.positionInWindowUs
                            } else {
                                positionUs = playbackSnapshot.startPositionUs
                            }
                        }
                        positionChanged = changed
                    }
                    // Cleared before the update call so the same pending position is not applied
                    // twice.
                    player.hasPendingPosition = false
                    player.updatePlaybackInfo(playbackSnapshot, 1, positionChanged, player.pendingPosition, positionUs, currentWindowIndex, false)
                }
            }
            // Kinds 10 to 14 only forward the event to the matching MetricsLogger function.
            10 -> MetricsLogger.onTrackChange(first as MetricsLogger, second as TrackChangeEvent)
            11 -> MetricsLogger.onNetworkEvent(first as MetricsLogger, second as NetworkEvent)
            12 -> MetricsLogger.onPlaybackError(first as MetricsLogger, second as PlaybackErrorEvent)
            13 -> MetricsLogger.onPlaybackMetrics(first as MetricsLogger, second as PlaybackMetrics)
            14 -> MetricsLogger.onPlaybackState(first as MetricsLogger, second as PlaybackStateEvent)
            15 -> {
                val sessionHolder = first as SessionHolder
                // Takes and releases the Counters monitor with nothing under it, so this waits
                // until any other holder of that monitor lets go.
                synchronized(second as Counters) {}
                val listener = sessionHolder.listener
                val collector = listener.player.analyticsCollector
                // The event time is generated for the queue tracker's reading period.
                collector.sendEvent(collector.generateEventTime(collector.queueTracker.readingPeriod as MediaPeriodId), 1013, EventAction(4))
            }
            16 -> {
                val sessionHolder = first as SessionHolder
                val payload = second as EventPayload
                val listener = sessionHolder.listener
                WakeLockManager.dispatchCallback(listener.player.eventListeners, payload)
            }
            17 -> {
                val connection = first as Connection
                val routedDevice = (second as AudioRouting).routedDevice
                // A null routed device posts nothing; otherwise kind 18 handles the device on the
                // connection's handler thread.
                if (routedDevice != null) {
                    (connection.handler as Handler).post(MultiTaskRunnable(18, connection, routedDevice))
                }
            }
            18 -> {
                val connection = first as Connection
                val audioDeviceInfo = second as AudioDeviceInfo
                if ((connection.routingListener as RoutingListener?) != null) {
                    val capabilitiesReceiver = ((connection.owner as Reference).value as AudioSinkImpl).capabilitiesReceiver
                    // Skips when there is no capabilities receiver or when the device is already
                    // the recorded one, so capabilities are rebuilt only on a real routing change.
                    if (capabilitiesReceiver != null && audioDeviceInfo != capabilitiesReceiver.routedDevice) {
                        capabilitiesReceiver.routedDevice = audioDeviceInfo
                        val context = capabilitiesReceiver.context
                        val audioAttributes = capabilitiesReceiver.audioAttributes
                        val devices = capabilitiesReceiver.devices()
                        // registerReceiver with a null receiver returns the current sticky HDMI
                        // audio plug intent, which feeds into the capabilities.
                        capabilitiesReceiver.onCapabilitiesChanged(
                            AudioCapabilities.from(
                                context,
                                context.registerReceiver(null, IntentFilter("android.media.action.HDMI_AUDIO_PLUG")),
                                audioAttributes,
                                audioDeviceInfo,
                                devices
                            )
                        )
                    }
                }
            }
            19 -> {
                val processingRequest = first as ProcessingRequest
                val bitmap = second as Bitmap?
                Logger.debug("ProcessingRequest", "onPostviewBitmapAvailable: request ID = " + processingRequest.requestId)
                val tracker = processingRequest.tracker
                ThreadGuard.assertMainThread()
                // An aborted tracker drops the postview bitmap; otherwise it goes to the
                // dispatcher's executor.
                if (!tracker.aborted) {
                    val dispatcher = tracker.dispatcher
                    dispatcher.executor.execute(ResultTask(dispatcher, bitmap, 1))
                }
            }
            20 -> {
                val processingRequest = first as ProcessingRequest
                val imageProxy = second as ImageProxy?
                Logger.debug("ProcessingRequest", "onFinalResult(ImageProxy): request ID = " + processingRequest.requestId)
                val tracker = processingRequest.tracker
                ThreadGuard.assertMainThread()
                if (tracker.aborted) {
                    // On abort the proxy is closed here because it is not dispatched; the proxy
                    // must be non-null on this path.
                    imageProxy!!.close()
                } else {
                    // Kinds 20, 21 and 22 require the capture future to be done first, then mark
                    // the tracker complete before dispatching.
                    Checks.checkState(tracker.captureCompleter.future.isDone, "onImageCaptured() must be called before onFinalResult()")
                    tracker.markComplete()
                    val dispatcher = tracker.dispatcher
                    dispatcher.executor.execute(ResultTask(dispatcher, imageProxy, 3))
                }
            }
            21 -> {
                val processingRequest = first as ProcessingRequest
                val outputFileResults = second as OutputFileResults?
                Logger.debug("ProcessingRequest", "onFinalResult(OutputFileResults): request ID = " + processingRequest.requestId)
                val tracker = processingRequest.tracker
                ThreadGuard.assertMainThread()
                if (!tracker.aborted) {
                    Checks.checkState(tracker.captureCompleter.future.isDone, "onImageCaptured() must be called before onFinalResult()")
                    tracker.markComplete()
                    val dispatcher = tracker.dispatcher
                    // File results go through kind 24 on the dispatcher's executor.
                    dispatcher.executor.execute(MultiTaskRunnable(24, dispatcher, outputFileResults))
                }
            }
            22 -> {
                val processingRequest = first as ProcessingRequest
                val imageCaptureException = second as ImageCaptureException?
                Logger.warn("ProcessingRequest", "onProcessFailure: request ID = " + processingRequest.requestId, imageCaptureException)
                val tracker = processingRequest.tracker
                ThreadGuard.assertMainThread()
                if (!tracker.aborted) {
                    Checks.checkState(tracker.captureCompleter.future.isDone, "onImageCaptured() must be called before onFinalResult()")
                    tracker.markComplete()
                    ThreadGuard.assertMainThread()
                    val dispatcher = tracker.dispatcher
                    dispatcher.executor.execute(ResultTask(dispatcher, imageCaptureException, 0))
                }
            }
            23 -> {
                val processorQueue = first as ProcessorQueue
                val request = second as RequestTracker
                // Kind 23 only takes the request out of the queue's pending collection.
                processorQueue.pending.remove(request)
            }
            24 -> {
                val resultDispatcher = first as ResultDispatcher
                val outputFileResults = second as OutputFileResults?
                val saver = resultDispatcher.saver
                // Either value being null throws here, before the saver is touched.
                Objects.requireNonNull(saver)
                Objects.requireNonNull(outputFileResults)
                val mediaSaver = saver.Z as MediaSaver
                val file = saver.Y as File
                // A missing file adds no result, but finish still runs below.
                if (file.exists()) {
                    try {
                        val json = JSONObject()
                            .put("timestamp", System.currentTimeMillis())
                            .put("bytes", file.length())
                        val options = BitmapFactory.Options()
                        // Decoding only bounds reads the dimensions without building a bitmap; an
                        // undecodable file reports -1 for both.
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(file.absolutePath, options)
                        json.put("width", options.outWidth).put("height", options.outHeight)
                        if (mediaSaver.saveBase64) {
                            val length = file.length().toInt()
                            val bytes = ByteArray(length)
                            var offset = 0
                            FileInputStream(file).use { stream ->
                                while (offset < length) {
                                    val read = stream.read(bytes, offset, length - offset)
                                    if (read < 0) {
                                        break
                                    }
                                    offset += read
                                }
                                if (offset == length) {
                                    json.put("base64", Base64.encodeToString(bytes, Base64.NO_WRAP))
                                }
                            }
                            // In the base64 branch the file is deleted after the read, whether or
                            // not the base64 field was added.
                            file.delete()
                        } else {
                            json.put("path", file.absolutePath)
                        }
                        mediaSaver.results.add(json)
                    } catch (e: Exception) {
                        // A file that cannot be described is left out of the results.
                    }
                }
                // Runs for existing and missing files alike, and also after a caught exception.
                MediaSaver.finish(mediaSaver)
            }
            25 -> {
                val waiter = first as Waiter
                val format = second as AudioStreamFormat?
                val manager = waiter.manager
                // A session is acquired only while the manager has references and the waiter is
                // not released; the playback looper must then be non-null.
                if (manager.referenceCount != 0 && !waiter.released) {
                    val looper: Looper = manager.playbackLooper!!
                    waiter.session = manager.acquireSession(looper, waiter.eventDispatcher, format, false)
                    manager.references.add(waiter)
                }
            }
            26 -> {
                val cameraRegistry = first as CameraRegistry
                val removedCameraIds = second as Set<CameraId>
                val registry = cameraRegistry.registry
                ThreadGuard.assertMainThread()
                synchronized(registry.lock) {
                    // Each removed id clears every key whose value matches it.
                    for (id in removedCameraIds) {
                        val keys = registry.entries.keys
                        val matches = ArrayList<Any?>()
                        // Matches are collected first so the key set is not changed while it is
                        // being iterated.
                        for (key in keys) {
                            if ((key as CameraId).value == id.value) {
                                matches.add(key)
                            }
                        }
                        val size = matches.size
                        for (index in 0 until size) {
                            val match = matches[index] as CameraId
                            registry.entries.remove(match)
                        }
                    }
                }
            }
            // Kinds 27 and 28 detach or attach second as an observer on the camera info.
            27 -> (first as CameraGroup).getCamera().getInfo().removeObserver(second as androidx.lifecycle.f0_2)
            28 -> {
                val camera: Camera = first as ProviderCamera
                camera.getInfo().addObserver(second as StateObserver)
            }
            else -> {
                // Handles every kind not matched above.
                val repository = first as CameraRepository
                val group = second as CameraGroup
                synchronized(repository.lock) {
                    repository.groups.remove(group)
                    // Once the last group is removed, the release completer is completed with null
                    // and both it and the future are cleared; the completer must be non-null at
                    // that point.
                    if (repository.groups.isEmpty()) {
                        repository.releaseCompleter!!.complete(null)
                        repository.releaseCompleter = null
                        repository.releaseFuture = null
                    }
                }
            }
        }
    }
}
