package androidx.work.impl

import analytics.AnalyticsHub
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfDocument
import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import android.print.PrintManager
import android.util.Pair
import android.view.View
import android.view.animation.PathInterpolator
import android.webkit.WebView
import androidx.concurrent.futures.k_2
import androidx.lifecycle.f0_2
import androidx.media3.session.MediaSessionService
import androidx.work.WorkerParameters
import audio.AudioOutput
import callbacks.ScheduleCallback
import capture.CaptureConfig
import capture.CaptureController
import cdn.CdnBridge
import com.pelnorex.leaguesheet.MainActivity
import controller.ControllerToken
import core.Request
import data.Payload
import defaultbackend.DefaultBackend
import dispatch.KeyedDispatcher
import dispatch.KeyedEntry
import dispatch.ResultRelay
import documents.DocumentPrinter
import emoji.EmojiLoader
import events.EventDestination
import events.EventRecord
import fonts.FontMetadataLoader
import fonts.LoaderCallback
import fonts.MetadataLoader
import future.WorkFuture
import helpers.DimUpdateListener
import helpers.QueueTracker
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.concurrent.ThreadPoolExecutor
import keys.KeyFactory
import lists.FrozenList
import lists.ItemSource
import media.LoadEvent
import media.PeriodId
import owners.StateOwner
import playback.PeriodHolder
import player.EventForwarder
import player.PlayerHost
import preview.PreviewController
import printing.PdfPrintAdapter
import printing.ToastHelper
import processing.EntryProcessor
import scheduling.EventScheduler
import session.SessionCloser
import session.SessionEntry
import session.SessionHandle
import session.SessionListener
import session.SessionRegistry
import sheets.SheetDialog
import sources.EventTarget
import sources.SourceListener
import state.StateUpdate
import store.EventStore
import support.Cleanup
import support.FontProviders
import support.LoadCallback
import tasks.ListenerTask
import util.LogUtil
import util.ReleaseListener

/**
 * Runnable that performs one of several small tasks, selected by [X],
 * on the objects held in [Y], [Z] and [e0].
 */
class c_2(
    @JvmField val Y: Any?,
    @JvmField val Z: Any?,
    @JvmField val e0: Any?,
    @JvmField val X: Int
) : Runnable {

    /**
     * Builds opcode 5; the arguments map to Y, Z and e0 in the order that branch casts them.
     */
    constructor(controller: CaptureController, request: Request, completer: k_2) :
        this(controller, request, completer, 5)

    /**
     * Builds opcode 7, the same submit-and-complete flow as 5 but for a PreviewController.
     */
    constructor(controller: PreviewController, request: Request, completer: k_2) :
        this(controller, request, completer, 7)

    /**
     * Builds opcode 12; the record becomes e0 and the callback is not stored.
     */
    constructor(scheduler: EventScheduler, destination: EventDestination, callback: ScheduleCallback, record: EventRecord) :
        this(scheduler, destination, record, 12)

    /**
     * Builds opcode 13; only registry, handle and controller are stored.
     */
    constructor(registry: SessionRegistry, handle: SessionHandle, controller: ControllerToken, listener: SessionListener, flag: Boolean) :
        this(registry, handle, controller, 13)

    /**
     * The opcode is passed through unchecked, so it must be 2 with a StateUpdate argument or 3
     * with a Payload; anything else fails in run.
     */
    constructor(dispatcher: KeyedDispatcher, keyFactory: KeyFactory, owner: StateOwner, argument: Any?, opcode: Int) :
        this(dispatcher, owner, argument, opcode)

    /**
     * Every branch casts the fields without checks, so a mismatched field/opcode combination only
     * surfaces here as a ClassCastException, not at construction.
     */
    override fun run() {
        when (X) {
            0 -> {
                val t = Y as Processor
                val a = Z as WorkFuture
                val b = e0 as WorkerWrapper
                Processor.c(t, a, b)
            }
            1 -> {
                val t = Y as WorkLauncherImpl
                val a = Z as StartStopToken
                val b = e0 as WorkerParameters.RuntimeExtras
                WorkLauncherImpl.a(t, a, b)
            }
            2 -> {
                val t = Y as KeyedDispatcher
                val a = Z as StateOwner
                val b = e0 as StateUpdate
                t.dispatchState(KeyFactory.keyFor(a), b)
            }
            3 -> {
                val t = Y as KeyedDispatcher
                val a = Z as StateOwner
                val b = e0 as Payload
                t.dispatchPayload(KeyFactory.keyFor(a), b)
            }
            4 -> {
                val t = Y as CaptureController
                val a = Z as Runnable
                val b = e0 as Runnable
                // The active flag is read when this runs, not when the task was created.
                if (t.active) a.run() else b.run()
            }
            5 -> {
                // Submit the request; complete on success, fail on exception.
                val launcher = Y as CaptureController
                val intentReq = Z as Request
                val completer = e0 as k_2
                try {
                    launcher.requestSink.submit(intentReq)
                    completer.a(null)
                } catch (e: RuntimeException) {
                    completer.c(e)
                }
            }
            6 -> {
                val t = Y as EntryProcessor
                val a = Z as CaptureConfig
                val b = e0 as Map.Entry<*, *>
                t.process(a, b)
            }
            7 -> {
                val t = Y as PreviewController
                val a = Z as Request
                val b = e0 as k_2
                try {
                    t.requestSink.submit(a)
                    b.a(null)
                } catch (e: RuntimeException) {
                    b.c(e)
                }
            }
            8 -> {
                val h = Y as PreviewController
                val a = Z as Runnable
                val b = e0 as Runnable
                if (h.active) a.run() else b.run()
            }
            // 9 (two scripts into the WebView) moved to CdnIndexStore.acknowledgeChange.
            10 -> {
                // Send the CDN items to the WebView, or an empty array on failure.
                val h = Y as CdnBridge
                val ctx = Z as Context
                val webView = e0 as WebView
                try {
                    val items = h.loadItems(ctx)
                    CdnBridge.send("cdnItems", webView, items)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The page always gets a cdnItems reply, an empty array when loading fails;
                    // Errors are not caught.
                    CdnBridge.send("cdnItems", webView, JSONArray())
                }
            }
            12 -> {
                val h = Y as EventScheduler
                val eventInternal = Z as EventDestination
                val transportName = eventInternal.backendName
                val eventBuilder = e0 as EventRecord
                val logger = EventScheduler.LOGGER
                try {
                    val backend = h.registry.get(transportName)
                    // An unregistered backend name is only logged and nothing is scheduled.
                    if (backend == null) {
                        val msg = "Transport backend '$transportName' is not registered"
                        logger.warning(msg)
                        IllegalArgumentException(msg)
                    } else {
                        val eventData = (backend as DefaultBackend).decorate(eventBuilder)
                        (h.guard as EventStore).execute(androidx.work.a_2(h, eventInternal, eventData, 2))
                    }
                } catch (e: Exception) {
                    // Any failure while scheduling is logged and swallowed.
                    logger.warning("Error scheduling event " + e.message)
                }
            }
            13 -> {
                // Hand the no longer pending session to the service, if it still exists.
                val session = Y as SessionRegistry
                val controllerInfo = Z as SessionHandle
                val caller = e0 as ControllerToken
                // Removed before the service call, so the handle leaves the pending set even if
                // the service is gone or the call throws.
                session.pendingSessions.remove(controllerInfo)
                try {
                    val binder = session.serviceRef.get() as MediaSessionService?
                    if (binder != null) {
                        binder.d(SessionEntry(caller, SessionCloser(controllerInfo)))
                    }
                } catch (e: Exception) {
                    LogUtil.warn("MSessionService", "Failed to add a session to session service", e)
                } finally {
                    // Runs in every case, including when the service reference is already cleared.
                    Cleanup.finish(controllerInfo)
                }
            }
            14 -> {
                // Fetch the file off the main thread, then print it on the main thread.
                val b = Y as DocumentPrinter
                val source = Z as String
                val token = e0 as String
                try {
                    // The fetch runs on whatever thread runs this task; printing is posted to the
                    // main looper as opcode 15.
                    val file = b.fetchFile(source)
                    Handler(Looper.getMainLooper()).post(c_2(b, file, token, 15))
                } catch (e: Exception) {
                    // On failure nothing is printed and no toast is shown.
                    e.printStackTrace()
                }
            }
            15 -> {
                // Print the file; images are first turned into a one-page PDF.
                val b = Y as DocumentPrinter
                val chunk = Z as File
                val token = e0 as String
                val activity = b.host as Activity
                // Lowercased so extensions match regardless of case, e.g. "SCAN.JPG".
                val name = chunk.name.lowercase()
                var source = chunk
                // Only these image types are converted; any other file goes to the print adapter
                // unchanged.
                if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                    try {
                        val bmp = BitmapFactory.decodeFile(source.absolutePath)
                        if (bmp != null) {
                            // The PDF lives in the cache dir as the source name plus ".pdf", e.g.
                            // "photo.jpg.pdf", and is overwritten on a later print of the same
                            // name.
                            val imgPdf = File(activity.cacheDir, source.name + ".pdf")
                            val doc = PdfDocument()
                            // The page size equals the bitmap's pixel size, e.g. a 1200x1600 image
                            // gives a 1200x1600 page, numbered 1.
                            val info = PdfDocument.PageInfo.Builder(bmp.width, bmp.height, 1).create()
                            val page = doc.startPage(info)
                            page.canvas.drawBitmap(bmp, 0f, 0f, null)
                            doc.finishPage(page)
                            try {
                                FileOutputStream(imgPdf).use { fos -> doc.writeTo(fos) }
                            } finally {
                                doc.close()
                            }
                            source = imgPdf
                        }
                    } catch (e: Exception) {
                        // If decoding returns null or conversion throws, the original image file
                        // is printed instead.
                        e.printStackTrace()
                    }
                }
                activity.runOnUiThread(ToastHelper(b, 1))
                // "print" is the value of Context.PRINT_SERVICE.
                val pm = activity.getSystemService("print") as PrintManager
                // The token is used as the print job name.
                pm.print(token, PdfPrintAdapter(source), null)
            }
            16 -> {
                // Refresh the tracked queue from the source's items.
                val host = Y as PlayerHost
                val finishingOperations = Z as ItemSource
                val startedFragment = e0 as PeriodId
                val fragmentStore = host.cdnIndexStore
                val finishingFragments = finishingOperations.items()
                val state = fragmentStore.queueTracker
                val fragmentManager = fragmentStore.player
                // The queue is replaced with a frozen copy every time, even when the list is
                // empty.
                state.queue = FrozenList.copyOf(finishingFragments)
                // An empty list leaves the previous head and latest in place.
                if (!finishingFragments.isEmpty()) {
                    state.head = finishingFragments.get(0) as PeriodId?
                    state.latest = startedFragment
                }
                // The current period is only looked up when none is set yet.
                if (state.current as PeriodId? == null) {
                    state.current = QueueTracker.findCurrent(
                        fragmentManager,
                        state.queue as FrozenList?,
                        state.head as PeriodId?,
                        state.period as PeriodHolder?
                    )
                }
                // The snapshot is taken after the queue fields above are updated.
                state.update(fragmentManager.snapshot())
            }
            17 -> {
                val task = Y as EventForwarder
                val fragmentInfo = Z as Pair<*, *>
                val output = e0 as LoadEvent
                val listener = task.owner.listener as AnalyticsHub
                // Nullable casts let a null index or period pass through to the listener.
                listener.onLoadEvent(fragmentInfo.first as Int?, fragmentInfo.second as PeriodId?, output)
            }
            18 -> {
                val task = Y as EventForwarder
                val fragmentInfo = Z as Pair<*, *>
                val retrievedState = e0 as Exception
                val listener = task.owner.listener as AnalyticsHub
                listener.onError(fragmentInfo.first as Int?, fragmentInfo.second as PeriodId?, retrievedState)
            }
            19 -> {
                val task = Y as EventForwarder
                val fragmentInfo = Z as Pair<*, *>
                val fragmentState = e0 as Payload
                val listener = task.owner.listener as AnalyticsHub
                listener.onPayload(fragmentInfo.first as Int?, fragmentInfo.second as PeriodId?, fragmentState)
            }
            20 -> {
                val h = Y as EmojiLoader
                val callback = Z as LoadCallback
                val b = e0 as ThreadPoolExecutor
                try {
                    val fontInfo = FontProviders.find(h.context)
                    if (fontInfo == null) {
                        // A missing provider is routed to the same failure path as any other
                        // error.
                        throw RuntimeException(
                            "EmojiCompat font provider not available on this device."
                        )
                    }
                    val metadataLoader = fontInfo.loader as FontMetadataLoader
                    // The executor is set under the loader's lock before loading starts.
                    synchronized(metadataLoader.lock) { metadataLoader.executor = b }
                    (fontInfo.loader as MetadataLoader).load(LoaderCallback(callback, b))
                } catch (throwable: Throwable) {
                    callback.onFailed(throwable)
                    // The executor is only shut down here on failure; on success it stays with the
                    // loader callback.
                    b.shutdown()
                }
            }
            21 -> {
                val track = Y as AudioTrack
                val handler = Z as Handler
                val listener = e0 as ReleaseListener
                try {
                    // The finally block still notifies the listener and updates the counter if
                    // flush or release throws.
                    track.flush()
                    track.release()
                } finally {
                    // Posting is skipped when the handler's thread has already ended.
                    if (handler.looper.thread.isAlive) {
                        handler.post(ListenerTask(16, listener))
                    }
                    synchronized(AudioOutput.releaseLock) {
                        // The counter is changed under the lock; the release that brings it to 0
                        // shuts the executor down and clears it, so it must still be set at that
                        // point.
                        val remaining = AudioOutput.pendingReleases - 1
                        AudioOutput.pendingReleases = remaining
                        if (remaining == 0) {
                            val executor = AudioOutput.releaseExecutor!!
                            executor.shutdown()
                            AudioOutput.releaseExecutor = null
                        }
                    }
                }
            }
            22 -> {
                val task = Y as EventTarget
                val callback = Z
                val packet = e0 as Exception
                (callback as SourceListener).onError(task.index, task.periodId, packet)
            }
            23 -> {
                val task = Y as EventTarget
                val callback = Z
                val packet = e0 as Payload
                (callback as SourceListener).onPayload(task.index, task.periodId, packet)
            }
            24 -> {
                val exception = Y as Throwable?
                val objectClient = Z as ResultRelay
                val keysToDeleteViaWorkerClient = e0 as List<String>
                // An exception takes precedence; the key list is used only when it is null.
                if (exception != null) {
                    objectClient.target.fail(exception)
                } else {
                    objectClient.target.complete(keysToDeleteViaWorkerClient)
                }
            }
            25 -> {
                val futures = Y as ArrayList<*>
                val result = Z as f0_2
                val paramsName = e0 as String
                try {
                    // The first entry whose key equals the name is used; when none matches nothing
                    // happens.
                    val future = futures.find { (it as KeyedEntry).key() == paramsName } as KeyedEntry?
                    if (future != null) {
                        val innerFuture = future.stateData()
                        if (innerFuture != null) {
                            innerFuture.j(result)
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    // ignored
                }
            }
            26 -> {
                // Call the page's window function, if it exists.
                val a = Y as MainActivity
                val functionName = Z as String
                val idValue = e0 as String
                a.webView.evaluateJavascript(
                    "if (typeof window.$functionName === 'function') { window.$functionName($idValue); }",
                    null
                )
            }
        }
    }
}
