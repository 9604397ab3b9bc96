/*
 * Defers many small operations behind one Runnable type and casts the operands to fixed types only
 * when run executes. The secondary constructors fix the opcode for common callers and keep only
 * the arguments the matching branch reads. Branches range from Processor and WorkLauncherImpl
 * hand-offs, keyed state dispatch, capture and preview request submission, event scheduling and
 * media session hand-off to analytics and source event forwarding, emoji font loading, audio track
 * release, result relaying and WebView script calls. Opcode 14 posts a new instance with opcode 15
 * to the main looper, so fetching a document and printing it happen on different threads.
 */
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
class MultiOpRunnable(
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
        // Values with no branch, such as 11, match nothing, and run returns without doing
        // anything.
        when (X) {
            0 -> {
                // Opcodes 0 and 1 only cast their operands and pass them to static helpers on
                // Processor and WorkLauncherImpl.
                val processor = Y as Processor
                val future = Z as WorkFuture
                val wrapper = e0 as WorkerWrapper
                Processor.c(processor, future, wrapper)
            }
            1 -> {
                val launcher = Y as WorkLauncherImpl
                val token = Z as StartStopToken
                val runtimeExtras = e0 as WorkerParameters.RuntimeExtras
                WorkLauncherImpl.a(launcher, token, runtimeExtras)
            }
            2 -> {
                val dispatcher = Y as KeyedDispatcher
                val owner = Z as StateOwner
                val update = e0 as StateUpdate
                // The key is derived from the owner when the task runs, through the static
                // KeyFactory.keyFor; opcode 3 does the same for a payload.
                dispatcher.dispatchState(KeyFactory.keyFor(owner), update)
            }
            3 -> {
                val dispatcher = Y as KeyedDispatcher
                val owner = Z as StateOwner
                val payload = e0 as Payload
                dispatcher.dispatchPayload(KeyFactory.keyFor(owner), payload)
            }
            4 -> {
                // Opcode 4 runs exactly one of the two Runnables, inline on the thread that runs
                // this task.
                val controller = Y as CaptureController
                val whenActive = Z as Runnable
                val otherwise = e0 as Runnable
                // The active flag is read when this runs, not when the task was created.
                if (controller.active) whenActive.run() else otherwise.run()
            }
            5 -> {
                // Submit the request; complete on success, fail on exception.
                val controller = Y as CaptureController
                val request = Z as Request
                val completer = e0 as k_2
                // Only RuntimeException is caught; an Error thrown by submit escapes run, and the
                // completer is never called.
                try {
                    controller.requestSink.submit(request)
                    completer.a(null)
                } catch (e: RuntimeException) {
                    completer.c(e)
                }
            }
            6 -> {
                // The map entry is passed whole, so the processor sees key and value together with
                // the config.
                val processor = Y as EntryProcessor
                val config = Z as CaptureConfig
                val entry = e0 as Map.Entry<*, *>
                processor.process(config, entry)
            }
            7 -> {
                val controller = Y as PreviewController
                val request = Z as Request
                val completer = e0 as k_2
                try {
                    controller.requestSink.submit(request)
                    completer.a(null)
                } catch (e: RuntimeException) {
                    completer.c(e)
                }
            }
            // Opcode 8 is the PreviewController counterpart of 4 and likewise reads active when
            // the task runs rather than when it was built.
            8 -> {
                val controller = Y as PreviewController
                val whenActive = Z as Runnable
                val otherwise = e0 as Runnable
                if (controller.active) whenActive.run() else otherwise.run()
            }
            // 9 (two scripts into the WebView) moved to CdnIndexStore.acknowledgeChange.
            10 -> {
                // Send the CDN items to the WebView, or an empty array on failure.
                val bridge = Y as CdnBridge
                val context = Z as Context
                val webView = e0 as WebView
                try {
                    val items = bridge.loadItems(context)
                    CdnBridge.send("cdnItems", webView, items)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The page always gets a cdnItems reply, an empty array when loading fails;
                    // Errors are not caught.
                    CdnBridge.send("cdnItems", webView, JSONArray())
                }
            }
            12 -> {
                val scheduler = Y as EventScheduler
                val destination = Z as EventDestination
                // The casts and the backendName read sit outside the try, so a failure there
                // propagates from run instead of being logged.
                val transportName = destination.backendName
                val record = e0 as EventRecord
                val logger = EventScheduler.LOGGER
                try {
                    val backend = scheduler.registry.get(transportName)
                    // An unregistered backend name is only logged and nothing is scheduled.
                    if (backend == null) {
                        val msg = "Transport backend '$transportName' is not registered"
                        logger.warning(msg)
                        IllegalArgumentException(msg)
                    } else {
                        // The task handed to the store's execute carries the record as decorated
                        // by the backend, not the original.
                        val eventData = (backend as DefaultBackend).decorate(record)
                        (scheduler.guard as EventStore).execute(androidx.work.a_2(scheduler, destination, eventData, 2))
                    }
                } catch (e: Exception) {
                    // Any failure while scheduling is logged and swallowed.
                    logger.warning("Error scheduling event " + e.message)
                }
            }
            13 -> {
                // Hand the no longer pending session to the service, if it still exists.
                val registry = Y as SessionRegistry
                val handle = Z as SessionHandle
                val controller = e0 as ControllerToken
                // Removed before the service call, so the handle leaves the pending set even if
                // the service is gone or the call throws.
                registry.pendingSessions.remove(handle)
                try {
                    val service = registry.serviceRef.get() as MediaSessionService?
                    if (service != null) {
                        service.d(SessionEntry(controller, SessionCloser(handle)))
                    }
                } catch (e: Exception) {
                    LogUtil.warn("MSessionService", "Failed to add a session to session service", e)
                } finally {
                    // Runs in every case, including when the service reference is already cleared.
                    Cleanup.finish(handle)
                }
            }
            14 -> {
                // Fetch the file off the main thread, then print it on the main thread.
                val printer = Y as DocumentPrinter
                val source = Z as String
                // The source string goes to fetchFile as is; the token travels unchanged to the
                // print step, where it names the job.
                val token = e0 as String
                try {
                    // The fetch runs on whatever thread runs this task; printing is posted to the
                    // main looper as opcode 15.
                    val file = printer.fetchFile(source)
                    // A new main-looper Handler is created for each fetch, and the fetched file
                    // and the token become Z and e0 of the opcode-15 task.
                    Handler(Looper.getMainLooper()).post(MultiOpRunnable(printer, file, token, 15))
                } catch (e: Exception) {
                    // On failure nothing is printed and no toast is shown.
                    e.printStackTrace()
                }
            }
            15 -> {
                // Print the file; images are first turned into a one-page PDF.
                val printer = Y as DocumentPrinter
                val file = Z as File
                val token = e0 as String
                // The host activity supplies the cache directory for the converted PDF, the UI
                // thread for ToastHelper and the print service.
                val activity = printer.host as Activity
                // Lowercased so extensions match regardless of case, e.g. "SCAN.JPG".
                val name = file.name.lowercase()
                var source = file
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
                                // use closes the stream even if writeTo throws, and the
                                // surrounding finally closes the document in every case, including
                                // a failed write.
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
                // ToastHelper runs on the UI thread before the print call, whether conversion
                // succeeded, failed or was never attempted.
                activity.runOnUiThread(ToastHelper(printer, 1))
                val pm = activity.getSystemService(Context.PRINT_SERVICE) as PrintManager
                // The token is used as the print job name.
                pm.print(token, PdfPrintAdapter(source), null)
            }
            16 -> {
                // Refresh the tracked queue from the source's items.
                val host = Y as PlayerHost
                val itemSource = Z as ItemSource
                val latestPeriod = e0 as PeriodId
                // The queue tracker and the player both belong to the host's analytics object, so
                // this branch changes state shared through it.
                val analytics = host.analytics
                val items = itemSource.items()
                val state = analytics.queueTracker
                val player = analytics.player
                // The queue is replaced with a frozen copy every time, even when the list is
                // empty.
                state.queue = FrozenList.copyOf(items)
                // An empty list leaves the previous head and latest in place.
                if (!items.isEmpty()) {
                    // For example, items [p1, p2] make p1 the head and latestPeriod the latest,
                    // wherever latestPeriod sits in the list.
                    state.head = items.get(0) as PeriodId?
                    state.latest = latestPeriod
                }
                // The current period is only looked up when none is set yet.
                if (state.current as PeriodId? == null) {
                    // findCurrent uses the queue and head just assigned, so on a first update the
                    // lookup already sees the new list.
                    state.current = QueueTracker.findCurrent(
                        player,
                        state.queue as FrozenList?,
                        state.head as PeriodId?,
                        state.period as PeriodHolder?
                    )
                }
                // The snapshot is taken after the queue fields above are updated.
                state.update(player.snapshot())
            }
            17 -> {
                val forwarder = Y as EventForwarder
                // Opcodes 17 to 19 unpack the same window and period pair from Z and differ only
                // in the listener method and the type of e0.
                val windowAndPeriod = Z as Pair<*, *>
                val event = e0 as LoadEvent
                // The listener is read from the forwarder's owner when the task runs, so a
                // listener swapped after posting receives the event.
                val listener = forwarder.owner.listener as AnalyticsHub
                // Nullable casts let a null index or period pass through to the listener.
                listener.onLoadEvent(windowAndPeriod.first as Int?, windowAndPeriod.second as PeriodId?, event)
            }
            18 -> {
                val forwarder = Y as EventForwarder
                val windowAndPeriod = Z as Pair<*, *>
                val error = e0 as Exception
                val listener = forwarder.owner.listener as AnalyticsHub
                listener.onError(windowAndPeriod.first as Int?, windowAndPeriod.second as PeriodId?, error)
            }
            19 -> {
                val forwarder = Y as EventForwarder
                val windowAndPeriod = Z as Pair<*, *>
                val payload = e0 as Payload
                val listener = forwarder.owner.listener as AnalyticsHub
                listener.onPayload(windowAndPeriod.first as Int?, windowAndPeriod.second as PeriodId?, payload)
            }
            20 -> {
                val loader = Y as EmojiLoader
                val callback = Z as LoadCallback
                val executor = e0 as ThreadPoolExecutor
                try {
                    val fontInfo = FontProviders.find(loader.context)
                    if (fontInfo == null) {
                        // A missing provider is routed to the same failure path as any other
                        // error.
                        throw RuntimeException(
                            "EmojiCompat font provider not available on this device."
                        )
                    }
                    // The same loader object is cast twice: to FontMetadataLoader to reach its
                    // lock and executor, and to MetadataLoader to start the load.
                    val metadataLoader = fontInfo.loader as FontMetadataLoader
                    // The executor is set under the loader's lock before loading starts.
                    synchronized(metadataLoader.lock) { metadataLoader.executor = executor }
                    (fontInfo.loader as MetadataLoader).load(LoaderCallback(callback, executor))
                } catch (throwable: Throwable) {
                    // Because Throwable is caught, Errors as well as exceptions, including the
                    // missing-provider case, reach onFailed and shut the executor down.
                    callback.onFailed(throwable)
                    // The executor is only shut down here on failure; on success it stays with the
                    // loader callback.
                    executor.shutdown()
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
                        // The listener is notified on the handler's thread, not on the thread
                        // doing the release.
                        handler.post(ListenerTask(16, listener))
                    }
                    synchronized(AudioOutput.releaseLock) {
                        // The counter is changed under the lock; the release that brings it to 0
                        // shuts the executor down and clears it, so it must still be set at that
                        // point.
                        val remaining = AudioOutput.pendingReleases - 1
                        AudioOutput.pendingReleases = remaining
                        // For example, with two releases pending, the first brings the count to 1
                        // and keeps the executor; the second brings it to 0, shuts it down and
                        // clears the field.
                        if (remaining == 0) {
                            val executor = AudioOutput.releaseExecutor!!
                            executor.shutdown()
                            AudioOutput.releaseExecutor = null
                        }
                    }
                }
            }
            22 -> {
                val target = Y as EventTarget
                // Opcodes 22 and 23 keep the callback untyped until the call, where it is cast to
                // SourceListener; index and period come from the target when the task runs.
                val callback = Z
                val error = e0 as Exception
                (callback as SourceListener).onError(target.index, target.periodId, error)
            }
            23 -> {
                val target = Y as EventTarget
                val callback = Z
                val payload = e0 as Payload
                (callback as SourceListener).onPayload(target.index, target.periodId, payload)
            }
            24 -> {
                val exception = Y as Throwable?
                val relay = Z as ResultRelay
                // e0 is cast to List before the exception check, so it must be a non-null list
                // even when an exception is present.
                val keys = e0 as List<String>
                // An exception takes precedence; the key list is used only when it is null.
                if (exception != null) {
                    relay.target.fail(exception)
                } else {
                    relay.target.complete(keys)
                }
            }
            25 -> {
                val entries = Y as ArrayList<*>
                val result = Z as f0_2
                val key = e0 as String
                // Only IllegalArgumentException is caught; this covers the lookup, stateData and
                // the call on it, and any other exception propagates from run.
                try {
                    // The first entry whose key equals the name is used; when none matches nothing
                    // happens.
                    val entry = entries.find { (it as KeyedEntry).key() == key } as KeyedEntry?
                    if (entry != null) {
                        val stateData = entry.stateData()
                        // A matching entry without state data is skipped silently, like a missing
                        // entry.
                        if (stateData != null) {
                            stateData.j(result)
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    // ignored
                }
            }
            26 -> {
                // Call the page's window function, if it exists.
                val activity = Y as MainActivity
                val functionName = Z as String
                val idValue = e0 as String
                // functionName and idValue are inserted into the script text unquoted, so idValue
                // must already be a JavaScript expression, such as a number or a quoted string; as
                // a WebView call, this opcode has to run on the UI thread.
                activity.webView.evaluateJavascript(
                    "if (typeof window.$functionName === 'function') { window.$functionName($idValue); }",
                    null
                )
            }
        }
    }
}
