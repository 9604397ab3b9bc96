/*
 * Bundles many unrelated callback interfaces into one object that keeps its collaborators in two
 * untyped slots, first and second, and casts them to fixed types on entry to each callback. An
 * adapter built for one callback fails with ClassCastException if another is invoked on it. Only
 * attachCompleter, notifyUpdate and flushEvents branch on kind, and every other override assumes
 * one fixed pairing. The callbacks cover future completion for renderer and camera initialisation,
 * stats and source event forwarding, codec filtering, launching an in-app review, taking a
 * snapshot, loading and deleting stored events, and realigning the player after a track ends.
 */
package androidx.work

import activityresult.ResultCallback
import activityresult.ResultData
import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.util.Log
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.impl.MultiOpRunnable
import audioqueue.QueueTrack
import audio.player.TrackEndCallback
import app.web.ActivityHolder
import camera.CameraRuntime
import camera.DynamicRangeSpec
import camera.InitAttempt
import camera.SurfaceEdgeOutput
import camera.SurfaceOutputInfo
import camera.SurfaceRequestSpec
import cameraimpl.CaptureSettings
import cameraimpl.UpdateReceiver
import cameraimpl.UpdateSource
import capture.CapturePipeline
import capture.ImageCaptureController
import captions.CueList
import codecs.CodecDescriptor
import codecs.CodecLookup
import codecs.CodecScorer
import collect.ImmutableSeq
import com.pelnorex.leaguesheet.MainActivity
import com.pelnorex.leaguesheet.MediaCaptureService
import com.pelnorex.leaguesheet.audio.AudioService
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity
import conditions.ExpiryCheck
import dispatch.EventDispatcher
import dualprocessing.DualSurfaceProcessor
import eventstore.DatabaseFunction
import eventstore.MetadataEntry
import eventstore.PersistedEventRecord
import eventstore.SqliteEventStore
import extractor.ExtractorSource
import extractor.MediaExtractor
import functions.Producer
import futures.AsyncTransform
import futures.FailedFuture
import futures.FutureUtils
import glprocessing.FallbackTask
import glprocessing.SnapshotRequest
import glprocessing.SurfaceProcessorCore
import glutil.GlChecks
import glutil.InputFormat
import guard.GuardedSection
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import jobs.ActionQueue
import listeners.IterationEndEvent
import listeners.ListenerEvent
import listeners.ValueConsumer
import logging.DropReason
import media.AudioStreamFormat
import media.EventFlags
import media.PlayerHandle
import media.TimelineWindow
import app.autofill.TaskHolder
import passthrough.PassthroughExtractor
import playtasks.CompletionListener
import playtasks.PlayTask
import playtasks.TaskSource
import priorities.PriorityLevel
import relays.CompletionRelay
import results.PendingResult
import review.ReviewResultReceiver
import review.ReviewTicketImpl
import reviewflow.ReviewHost
import scanner.ScanResult
import source.LoadData
import source.PeriodId
import source.SourceEventListener
import source.SubtitleSourceFactory
import stats.SessionStatsListener
import stats.StatsCollector
import stats.StatsEventTime
import subtitles.ParsedSubtitleExtractor
import support.FutureAdapters
import support.TaskResults
import timing.TimeWindow
import timing.TimedState
import transport.DeliveryContext
import upload.UploadRunner

/**
 * Shared callback adapter; [kind] selects the behaviour of the methods that serve several callers.
 */
class SharedCallbackAdapter(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) :
    CallbackToFutureAdapter.Resolver<Any?>, AsyncTransform, GuardedSection, DatabaseFunction, UpdateReceiver,
    ListenerEvent, IterationEndEvent, CodecScorer, CompletionListener, ResultCallback, ExpiryCheck,
    ExtractorSource, ValueConsumer, TrackEndCallback {

    /**
     * Kind 1 serves attachCompleter's SurfaceProcessorCore init branch.
     */
    constructor(renderer: SurfaceProcessorCore, dynamicRange: DynamicRangeSpec) : this(1, renderer, dynamicRange)

    /**
     * Kind 3 serves the DualSurfaceProcessor init branch.
     */
    constructor(renderer: DualSurfaceProcessor, dynamicRange: DynamicRangeSpec) : this(3, renderer, dynamicRange)

    /**
     * Pairs the iteration's flags with the collector's eventTimes in one TaskHolder, so the
     * listener receives both together with the player; the listener argument must be a
     * SessionStatsListener or the cast fails.
     */
    override fun onIterationFinished(listener: Any?, flags: EventFlags) {
        val collector = first as StatsCollector
        val player = second as PlayerHandle
        val statsListener = listener as SessionStatsListener
        statsListener.onEvents(player, TaskHolder(flags, collector.eventTimes))
    }

    /**
     * The returned string is only a label for the future; the completer is handed off in every
     * branch.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? = when (kind) {
        // Kind 0 is the only branch whose label is neither a fixed nor a stored string: whatever
        // WorkerKt.c returns becomes the attachCompleter result.
        0 -> WorkerKt.c(first as Executor, second as Producer, completer)
        1 -> {
            val renderer = first as SurfaceProcessorCore
            val dynamicRange = second as DynamicRangeSpec
            // The init runs through executeSafely with a FallbackTask(0) for the case where it
            // cannot run.
            renderer.executeSafely(MultiOpRunnable(renderer, dynamicRange, completer), FallbackTask(0))
            "Init GlRenderer"
        }
        // Kind 3 follows the same flow as kind 1 with a DualSurfaceProcessor in first, and it
        // returns the same label, so the two cannot be told apart by label.
        3 -> {
            val renderer = first as DualSurfaceProcessor
            val dynamicRange = second as DynamicRangeSpec
            renderer.executeSafely(MultiOpRunnable(renderer, dynamicRange, completer), FallbackTask(0))
            "Init GlRenderer"
        }
        9 -> {
            val provider = first as CameraRuntime
            val context = second as Context
            // The provider's camera executor both runs the first InitAttempt and is handed to it
            // as an argument.
            val executor = provider.cameraExecutor
            // elapsedRealtime returns milliseconds since boot; this start time and the attempt
            // count 1 go to the first InitAttempt.
            val startRealtimeMs = android.os.SystemClock.elapsedRealtime()
            executor.execute(InitAttempt(provider, context, executor, 1, completer, startRealtimeMs))
            "CameraX initInternal"
        }
        11 -> {
            // The label embeds the request's hashCode; for example, a hash of 4711 gives
            // SurfaceRequest-surface-recreation(4711).
            val surfaceRequest = first as SurfaceRequestSpec
            @Suppress("UNCHECKED_CAST")
            val completerRef = second as AtomicReference<Any?>
            // The completer is only stored here, so whoever holds completerRef decides when the
            // surface future finishes.
            completerRef.set(completer)
            "SurfaceRequest-surface-recreation(" + surfaceRequest.hashCode() + ")"
        }

        else -> {
            // Every kind not handled above, such as 2, 4 or 10, ends here and needs an ActionQueue
            // in first and a String tag in second; the tag is returned as the label.
            val queue = first as ActionQueue
            val tag = second as String
            // The future completes when the queue's own completion fires.
            queue.invokeOnCompletion(CompletionRelay(8, completer, queue))
            tag
        }
    }

    /**
     * The update argument is ignored; the stored first object is forwarded to the receiver
     * instead.
     */
    override fun notifyUpdate(update: UpdateSource) = when (kind) {
        // Kind 10 expects a SurfaceEdgeOutput in first and every other kind expects a TaskHolder;
        // both branches forward that object to the UpdateReceiver held in second, so they differ
        // only in the cast.
        10 -> {
            val output = first as SurfaceEdgeOutput
            val receiver = second as UpdateReceiver
            receiver.notifyUpdate(output)
        }
        else -> {
            val output = first as TaskHolder
            val receiver = second as UpdateReceiver
            receiver.notifyUpdate(output)
        }
    }

    override fun accept(o: Any?) {
        // The window index and period id are read from the dispatcher when the event is delivered,
        // while the load data is the one fixed at construction; o must be a SourceEventListener.
        val dispatcher = first as EventDispatcher
        val loadData = second as LoadData
        (o as SourceEventListener).onFormatChanged(dispatcher.windowIndex, dispatcher.periodId as PeriodId, loadData)
    }

    /**
     * Returns 1 only when the descriptor's MIME type matches the format's MIME type or its
     * alternative, and the format is both supported and adaptable. Otherwise it returns 0.
     */
    override fun filterMatch(o: Any?): Int {
        val context = first as Context
        val format = second as AudioStreamFormat
        val descriptor = o as CodecDescriptor

        // Either MIME comparison only opens the second test; a descriptor of the right type that
        // fails isFormatSupported or supportsAdaptation still scores 0, the same as a type
        // mismatch.
        if (descriptor.mimeType == format.sampleMimeType || descriptor.mimeType == CodecLookup.alternativeMimeType(format)) {
            if (descriptor.isFormatSupported(context, format, false) && descriptor.supportsAdaptation(format)) {
                return 1
            }
        }
        return 0
    }

    override fun createExtractors(): Array<MediaExtractor> {
        // The parser factory is asked twice: first whether it supports the format, then to create
        // a parser for that same format.
        val sourceFactory = first as SubtitleSourceFactory
        val format = second as AudioStreamFormat
        // Exactly one extractor is returned: a parsing one when the parser factory supports the
        // format, otherwise a passthrough.
        return arrayOf<MediaExtractor>(
            if (sourceFactory.parserFactory.supportsFormat(format)) ParsedSubtitleExtractor(sourceFactory.parserFactory.create(format)) else PassthroughExtractor(
                format
            )
        )
    }

    // onActivityResult (the document scan into the file chooser) moved to app.callbacks.DocumentScanLauncher.

    override fun onComplete(task: PlayTask) {
        // first must be the MainActivity that launches the review screen and second the ReviewHost
        // whose handler delivers the result; any other pairing fails on these casts.
        val activity: Activity = first as MainActivity
        val holder = second as ReviewHost

        if (task.isSuccessful()) {
            val reviewInfo = task.getResult() as ReviewTicketImpl
            // A no-op review ends here without showing any UI.
            if (reviewInfo.isNoOp) {
                TaskResults.completed(null)
                return
            }

            val launchFlowIntent = Intent(activity, PlayCoreDialogWrapperActivity::class.java)
            launchFlowIntent.putExtra("confirmation_intent", reviewInfo.confirmationIntent)
            // The system UI visibility flags are read from the decor view at launch time, so they
            // reflect the activity's state at the moment the review starts.
            launchFlowIntent.putExtra(
                "window_flags",
                activity.window.decorView.windowSystemUiVisibility
            )

            // The receiver reports the review dialog's outcome through the holder's handler.
            val taskCompletionSource = TaskSource()
            val resultReceiver = ReviewResultReceiver(holder.handler as Handler, taskCompletionSource)

            launchFlowIntent.putExtra("result_receiver", resultReceiver)
            // The method returns as soon as the activity is started; the dialog's outcome arrives
            // later through resultReceiver, not through this call.
            activity.startActivity(launchFlowIntent)
        } else {
            // A failed request is only logged at debug level with the task's exception; nothing is
            // shown to the user and nothing is retried.
            val tag = "rateapp"
            Log.d(tag, "in-app review flow unavailable", task.getException())
        }
    }

    /**
     * The argument o is never read. Quality and rotation come only from the first entry of result,
     * so later entries have no effect, and a missing quality option yields 100.
     */
    override fun apply(o: Any?): PendingResult<*> {
        val controller = first as ImageCaptureController
        val result = second as ArrayList<*>
        val pipelineAdapter = controller.pipelineAdapter
        // result must hold at least one CaptureSettings; quality defaults to 100 and rotation to 0
        // when the option is absent.
        val quality = (result[0] as CaptureSettings).config.retrieveOption(CaptureSettings.OPTION_QUALITY, 100) as Int
        val rotation = (result[0] as CaptureSettings).config.retrieveOption(CaptureSettings.OPTION_ROTATION, 0) as Int
        // activeSession is read when apply runs, so the choice between a snapshot and the failed
        // future reflects the pipeline's state at that moment.
        val activeSession = (pipelineAdapter.target as CapturePipeline).activeSession
        // Without an active session no snapshot is attempted and a failed future is returned
        // instead.
        return activeSession?.run {
            val processor = primary as SurfaceProcessorCore
            FutureUtils.nonCancellable(FutureAdapters.toFuture(SnapshotRequest(processor, quality, rotation)))
        } ?: FailedFuture(1, Exception("Failed to take picture: pipeline is not ready."))
    }

    /**
     * Once expired it stays expired; the window is re-evaluated only while the timer is not yet
     * expired.
     */
    override fun hasExpired(): Boolean {
        val timer = first as TimedState
        val window = second as TimeWindow
        if (!timer.expired) {
            // refresh runs before timer.clock is read for alignment and before the deadline
            // comparison.
            timer.refresh()
            // The window start is aligned to the timer's clock before checking whether the
            // window's end, start + length, lies within the deadline.
            window.start = TimeWindow.alignStart(timer.clock, window.start)
            // For example, a start aligned to 1000 with a length of 500 checks isWithin(deadline,
            // 1500); a false result marks the timer expired for every later call.
            timer.expired = !timer.isWithin(timer.deadline, window.start + window.length)
        }
        return timer.expired
    }

    /**
     * Only the slot for the load's track type is overwritten, so a later load of the same type
     * replaces the earlier pending format while the other slots keep theirs.
     */
    override fun invoke(o: Any?) {
        val eventTime = first as StatsEventTime
        val loadData = second as LoadData
        val statsListener = o as SessionStatsListener

        // Without a period id no pending format is recorded.
        eventTime.periodId?.let {
            val format = loadData.format
            val sessionId = statsListener.sessionManager.sessionIdFor(eventTime.timeline, it)
            val pendingFormat = TaskHolder(6, format, sessionId)
            // Track types 0 and 2 both fill the video slot; types other than 0–3 are ignored.
            when (loadData.trackType) {
                0, 2 -> statsListener.pendingVideoFormat = pendingFormat
                1 -> statsListener.pendingAudioFormat = pendingFormat
                3 -> statsListener.pendingTextFormat = pendingFormat
            }
        }
    }

    /**
     * There is no kind check, so first must be a SurfaceProcessorCore and second a
     * SurfaceRequestSpec whenever applyConfig is called.
     */
    fun applyConfig(config: SurfaceOutputInfo) {
        val processor = first as SurfaceProcessorCore
        // For example, an HDR request whose output has prefersYuv false and an SDR request whose
        // output prefers YUV both get InputFormat.DEFAULT.
        val request = second as SurfaceRequestSpec
        // YUV input is used only for HDR requests whose output prefers YUV; every other case uses
        // the default format.
        val mode = if (request.dynamicRange.isHdr() && config.prefersYuv) InputFormat.YUV else InputFormat.DEFAULT
        val renderer = processor.renderer
        // These checks require the renderer to be initialised and the call to come from its GL
        // thread before the program is touched.
        GlChecks.checkInitialized(renderer.initialized as AtomicBoolean, true)
        GlChecks.checkThread(renderer.glThread as Thread)
        // Rebuild the program only when the input format actually changes.
        if (renderer.inputFormat as InputFormat != mode) {
            renderer.inputFormat = mode
            renderer.updateProgram(renderer.programConfig)
        }
    }

    /**
     * Runs only when z is true. The queue index is clamped, then the player is either stopped or
     * realigned to the track with previousId.
     */
    override fun onTrackEnded(z: Boolean) {
        // The queue and currentIndex are read through the AudioService class rather than the audio
        // instance, so this callback changes index state that is not tied to one service object.
        val audio = first as AudioService
        val previousId = second as String?
        val queue = AudioService.queue

        if (z) {
            // Keeps the index inside the queue; an empty queue gives 0.
            if (AudioService.currentIndex >= queue.size) {
                AudioService.currentIndex = Math.max(0, queue.size - 1)
            }
            // A null previousId returns after the clamp, so the player is left as it was.
            if (previousId == null) {
                return
            }
            // A negative index means the finished track is no longer in the queue. Playback stops,
            // every media item is removed, the foreground notification is dropped and "terminated"
            // is emitted.
            val finishedIndex = queue.indexOfFirst { (it as QueueTrack).trackId == previousId }
            if (finishedIndex < 0) {
                audio.stopTicker()
                val player = audio.player
                player?.apply {
                    verifyApplicationThread()
                    stopInternal(null)
                    // These values are read but not used.
                    val emptyMarker = CueList.EMPTY
                    val emptyCues = ImmutableSeq.EMPTY
                    val positionUs = playbackInfo.positionUs
                    CueList(emptyCues)
                    removeMediaItems(0, Int.MAX_VALUE)
                }
                audio.stopForeground(Service.STOP_FOREGROUND_REMOVE)
                AudioService.currentIndex = 0
                audio.emit("terminated", null)
                return
            } else {
                // For example, with queue [a, b, c] and previousId b, finishedIndex is 1 and
                // currentIndex becomes 1 before the player is touched.
                AudioService.currentIndex = finishedIndex
                val player = audio.player
                // Without a player, or with an empty player list, nothing further is done, but the
                // index set above remains.
                if (player != null && player.mediaItemCount() > 0) {
                    val player = audio.player ?: return
                    if (player.mediaItemCount() == 0) return
                    val currentItem = player.currentMediaItemIndex()
                    val timeline = player.currentTimeline()
                    // An empty timeline gives no current media item, which skips the in-place
                    // rebuild and goes to the full replacement below.
                    val currentMediaItem = if (timeline.isEmpty()) {
                        null
                    } else {
                        timeline.getWindow(player.currentMediaItemIndex(), player.window as TimelineWindow, 0L).mediaItem
                    }

                    if (finishedIndex in queue.indices && currentMediaItem != null) {
                        val finishedTrackId = (queue[finishedIndex] as QueueTrack).trackId
                        val mediaId = currentMediaItem.mediaId

                        // The playing item is the finished track: keep it and rebuild the rest around it.
                        if (mediaId != null && mediaId == finishedTrackId) {
                            // For example, with 5 player items, currentItem 2 and a queue [a, b,
                            // c, d] whose finished track b is playing, items 3 and 4 are removed
                            // first, then items 0 and 1, which leaves only the playing item. Then
                            // a is inserted before it and c and d are added after it, so the
                            // player list matches the queue while the playing item is kept.
                            val itemCount = player.mediaItemCount()
                            // Items after the current one are removed first, so currentItem is
                            // still a valid index for the removal of the earlier ones.
                            if (itemCount > currentItem + 1) {
                                player.removeMediaItems(currentItem + 1, itemCount)
                            }
                            if (currentItem > 0) {
                                player.removeMediaItems(0, currentItem)
                            }
                            if (finishedIndex > 0) {
                                val prevItems =
                                    queue.subList(0, finishedIndex).map { AudioService.toMediaItem(it as QueueTrack) }
                                player.addMediaItems(0, prevItems)
                            }
                            if (finishedIndex != queue.size - 1) {
                                val nextItems = queue.subList(
                                    finishedIndex + 1, queue.size
                                ).map { AudioService.toMediaItem(it as QueueTrack) }
                                player.addMediaItems(Int.MAX_VALUE, nextItems)
                            }
                            // Both the in-place path and the full replacement finish with
                            // updateMediaSession after the player list has changed.
                            audio.updateMediaSession()
                            return
                        }
                    }

                    // Fallback: the whole player list is replaced with the queue, starting at
                    // finishedIndex. The prior position and play state are carried over.
                    val wasPlaying = player.playWhenReady()
                    val currentPositionMs = player.getCurrentPosition()
                    // Every queue entry is converted in order, so the player list becomes a copy
                    // of the whole queue and finishedIndex selects the matching item.
                    val mediaItems = queue.map { AudioService.toMediaItem(it as QueueTrack) }
                    // A negative current position is clamped to 0 so the start position is valid.
                    val startPositionMs = Math.max(0L, currentPositionMs)
                    player.verifyApplicationThread()
                    val mediaSources = player.createMediaSources(mediaItems)
                    player.verifyApplicationThread()
                    player.setMediaSourcesInternal(mediaSources, finishedIndex, startPositionMs, false)
                    player.prepare()
                    player.verifyApplicationThread()
                    player.updatePlayWhenReady(1, wasPlaying)
                    audio.updateMediaSession()
                }

            }

        }
    }

    /**
     * Fills one batch of at most loadBatchSize events. The caller's own priority is loaded first,
     * then the other priorities in enum order, each limited to what is still free. For example,
     * with a limit of 200 and 150 events at the caller's priority, the next priority may add at
     * most 50, and the loop stops once the total reaches 200.
     */
    override fun applyWithDatabase(o: Any?): Any? {
        val store = first as SqliteEventStore
        val context = second as DeliveryContext
        val db = o as SQLiteDatabase

        val limit = store.config.loadBatchSize
        var remainingLimit = limit
        val events = mutableListOf<PersistedEventRecord>()
        // The first load may use the full limit, so when the caller's priority alone fills the
        // batch, the loop below breaks before loading any other priority.
        events.addAll(store.loadEvents(db, context, remainingLimit))
        for (priority in PriorityLevel.values()) {
            if (priority == context.priority) {
                continue
            }
            // Recomputed before each priority so the combined list never exceeds the limit.
            remainingLimit = limit - events.size
            if (remainingLimit <= 0) {
                break
            }
            // Only backend name, priority and extras are set, so each extra query differs from the
            // caller's context in priority alone.
            val contextBuilder = DeliveryContext.builder()
            contextBuilder.setBackendName(context.backendName)
            if (priority == null) {
                throw NullPointerException("Null priority")
            }
            contextBuilder.priority = priority
            contextBuilder.extras = context.extras
            events.addAll(store.loadEvents(db, contextBuilder.build(), remainingLimit))
        }
        val eventMetadata = mutableMapOf<Long, MutableSet<MetadataEntry>>()

        // The ids are written straight into the SQL text; for example, ids 4, 7 and 9 give
        // event_id IN (4,7,9).
        val selection = StringBuilder("event_id IN (")
        for (i in events.indices) {
            selection.append(events[i].id)
            if (i < events.size - 1) {
                selection.append(',')
            }
        }
        selection.append(')')
        // The column order event_id, name, value is what the cursor's indices 0, 1 and 2 refer to
        // below.
        val cursor: Cursor = db.query(
            "event_metadata",
            arrayOf("event_id", "name", "value"),
            selection.toString(),
            null, null, null, null
        )

        // The cursor is closed even if reading a row throws.
        try {
            while (cursor.moveToNext()) {
                val eventId = cursor.getLong(0)
                if (!eventMetadata.containsKey(eventId)) {
                    eventMetadata[eventId] = mutableSetOf()
                }
                eventMetadata[eventId]?.add(
                    MetadataEntry(
                        cursor.getString(1),
                        cursor.getString(2)
                    )
                )
            }
        } finally {
            cursor.close()
        }

        // Only events that have metadata rows are replaced, with the payload rebuilt to carry
        // them; the rest keep their original object and position.
        val iterator = events.listIterator()
        // A ListIterator lets a matched event be swapped in place with set, so the list keeps its
        // order and length.
        while (iterator.hasNext()) {
            val event = iterator.next()
            val eventId = event.id
            if (!eventMetadata.containsKey(eventId)) {
                continue
            }
            // The rebuilt record keeps the original id and context; only the payload changes,
            // gaining every name and value pair collected for that id.
            val payloadBuilder = event.payload.toBuilder()
            for (item in eventMetadata[eventId]!!) {
                payloadBuilder.addMetadata(item.name, item.value)
            }
            iterator.set(
                PersistedEventRecord(
                    eventId,
                    event.context,
                    payloadBuilder.build()
                )
            )
        }
        // The list is in load order: the caller's priority first, then the other priorities in
        // enum order.
        return events
    }


    /**
     * Kind 6 deletes a batch of events by id, and any other kind records drop counts per
     * transport; both always return null.
     */
    override fun flushEvents(): Any? {
        when (kind) {
            6 -> {
                val uploader = first as UploadRunner
                val batch = second as Iterable<*>
                val store = uploader.storage as SqliteEventStore
                // The delete runs only for a non-empty batch, so an empty id list never reaches
                // SQL.
                if (batch.iterator().hasNext()) {
                    // The ids are formatted into the statement text by toIdList rather than bound
                    // as arguments.
                    store.getDatabase().compileStatement("DELETE FROM events WHERE _id in ${SqliteEventStore.toIdList(batch)}").execute()
                }
            }
            else -> {
                val uploader = first as UploadRunner
                // Keys must be transport name strings and values Int counts; for example, an entry
                // mapping a transport name to 3 records 3 dropped events for that name.
                val map = second as HashMap<*, *>
                // Each entry records its count as dropped for that transport name, with the
                // invalid-payload reason.
                for ((transportName, value) in map.entries) {
                    (uploader.eventStore as SqliteEventStore).recordLogEventDropped(
                        (value as Int).toLong(),
                        DropReason.INVALID_PAYLOD,
                        transportName as String
                    )
                }
            }
        }
        return null
    }
}
