/*
 * Holds a selector X and up to three captured values, and invoke casts those values per branch to
 * run one of many unrelated tasks. These include opening a database connection, updating a worker
 * or its progress, and creating a camera capture session. Other branches expand a sheet or hide a
 * tooltip, pick certificates for a host, merge fetched reads with buffered entries, and resume
 * scroll requests. The rest release a lock count, build a capture controller, launch page
 * rendering, and resolve bring-into-view bounds. The two typed constructors fix the tag and slot
 * order for branches 1 and 6, while the generic constructor lets a caller pick any tag. All slots
 * are final, so an instance reruns the same body with the same values each time.
 */
package androidx.room

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.util.Log
import android.widget.Toast
import androidx.work.Data
import androidx.work.WorkRequest
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.WorkerUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import bridge.PreviewBridge
import camera.GraphConfig
import camera.SessionSetup
import capture.CameraLifecycle
import capture.CaptureController
import capture.CaptureOptions
import capture.CaptureSettings
import changes.BufferSource
import changes.ChangeBatch
import checks.Errors
import com.pelnorex.leaguesheet.R
import config.FeatureState
import config.SessionConfig
import driver.ConnectionFactory
import files.ShareUris
import flows.StateValue
import geometry.Bounds
import java.io.File
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import layout.LayoutPosition
import locks.SharedState
import locks.Waiter
import pager.PageContent
import pager.PagerController
import pipe.SessionFactory
import pipe.SuspendBlock
import reads.ReadEntry
import reads.ReadFetcher
import reads.ReadSnapshot
import rects.RectSource
import relocation.RequesterNode
import runtime.ComputedValue
import runtime.MovableReference
import runtime.MutableValue
import runtime.SlotComposer
import scroll.BringRequest
import scroll.ScrollAnimation
import scroll.ScrollNode
import scroll.ScrollSpec
import scroll.ViewportDefaults
import sheet.BottomSheetModel
import sheet.SheetPosition
import sheet.SheetTask
import sheet.TooltipModel
import slots.GroupAnchor
import slots.SlotEditor
import slots.SlotViewer
import sqlutil.Statements
import tasks.StateTask
import tls.HandshakeResult
import tls.ServerAddress
import tls.TrustPolicy
import ui.PreviewTarget
import units.Sizes
import vectors.ItemVector
import app.web.PdfPageRenderer

/**
 * Group of no-argument functions; [X] selects the body, [Z], [e0] and [Y] hold its captured values.
 */
class MultiNoArgLambda : () -> Any? {
    /**
     * Selects the branch of invoke; tags 0 to 17 have their own branches, and every other value
     * runs the else branch.
     */
    @JvmField
    val X: Int

    /**
     * The first captured value; most branches cast it to a non-null type, and only branch 8
     * accepts null here.
     */
    @JvmField
    val Z: Any?

    @JvmField
    val Y: Any?

    @JvmField
    val e0: Any?

    constructor(request: WorkRequest, workManager: WorkManagerImpl, name: String) {
        // Unlike the generic constructor, this one puts the request in e0 and the name in Y, which
        // is where branch 1 reads them.
        X = 1
        Z = workManager
        Y = name
        e0 = request
    }

    /**
     * reference is not stored; reader goes into Y.
     */
    constructor(composer: SlotComposer, changes: ChangeBatch, reader: SlotViewer, reference: MovableReference) {
        // The slots are filled exactly as branch 6 reads them: composer from Z, changes from e0
        // and reader from Y.
        X = 6
        Z = composer
        e0 = changes
        Y = reader
    }

    /**
     * Argument order is first to Z, second to e0, third to Y. Each branch casts these slots to its
     * own types, so a mismatched tag fails with ClassCastException only when invoked.
     */
    constructor(first: Any?, second: Any?, third: Any?, tag: Int) {
        X = tag
        Z = first
        e0 = second
        Y = third
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        // Each branch's last expression is the returned value; branches run only for effect yield
        // Unit.
        return when (X) {
            0 -> {
                val db = Z as g0_2
                val driverHolder = e0 as android.support.v4.media.session.r_2
                val fileName = Y as String

                // If we latched a re-entrant - we shouldn't get here
                check(!db.b) {
                    "Recursive database initialization detected. Did you try to use the " +
                            "database instance during initialization? Maybe in one of the " +
                            "callbacks?"
                }

                // The connection is opened before the flag is touched, so an exception from open
                // leaves db.b unchanged.
                val connection = (driverHolder.Y as ConnectionFactory).open(fileName)
                // While db.b is true, any nested run of this branch fails the check above. The
                // finally clears it even if g0_2.a throws, so later opens are not blocked.
                if (!db.a) {
                    try {
                        // Enable re-entrant access while initialization callbacks are executing
                        db.b = true
                        g0_2.a(db, connection)
                    } finally {
                        db.b = false
                    }
                } else {
                    // The synchronous mode follows the configured journal mode.
                    if (db.c.g == k0_2.WRITE_AHEAD_LOGGING) {
                        Statements.execute("PRAGMA synchronous = NORMAL", connection)
                    } else {
                        Statements.execute("PRAGMA synchronous = FULL", connection)
                    }
                    g0_2.b(connection)
                    db.d.onOpen(connection)
                }

                // Both paths return the opened connection.
                connection
            }

            1 -> {
                val workManagerImpl = Z as WorkManagerImpl
                // Y holds the name given to the typed constructor, and it is passed on unchanged.
                val uuidString = Y as String
                WorkerUpdater.a(e0 as WorkRequest, workManagerImpl, uuidString)
            }

            // Needs the generic constructor with tag 2 and the slots in the order updater, id,
            // data.
            2 -> {
                WorkProgressUpdater.a(
                    Z as WorkProgressUpdater,
                    e0 as UUID,
                    Y as Data
                )
            }

            3 -> {
                // The feature state, session config and parameter maps are all read at call time,
                // so a later invocation uses their current values.
                val setup = Z as SessionSetup
                val factory = e0 as SessionFactory
                val graphConfig = Y as GraphConfig

                // The session config is used only while the feature state is active; otherwise the
                // mode is 0 and null is passed on.
                val sessionConfig =
                    if ((setup.featureState.value as FeatureState).isActive()) {
                        setup.sessionConfig.value as SessionConfig
                    } else {
                        null
                    }
                val mode: Int
                if (sessionConfig != null) {
                    val operatingMode = sessionConfig.operatingMode
                    // Every operating mode value is passed through unchanged.
                    mode =
                        when (operatingMode) {
                            1 -> 1
                            0 -> 0
                            else -> {
                                if (operatingMode == 0 || operatingMode == 1) {
                                    Log.e("CXCP", "Custom operating mode $operatingMode conflicts with standard modes")
                                    throw IllegalArgumentException("kotlin.Unit")
                                }
                                operatingMode
                            }
                        }
                } else {
                    // For example, an inactive feature state gives mode 0 and a null config, even
                    // when a session config is stored.
                    mode = 0
                }

                // Fixed false and null arguments go with the current session and stream parameter
                // maps, read at call time.
                factory.create(
                    mode,
                    sessionConfig,
                    false,
                    graphConfig,
                    null,
                    setup.sessionParameters.value as Map<*, *>,
                    setup.streamParameters.value as Map<*, *>
                )
            }

            4 -> {
                val sheetState = Z as BottomSheetModel
                val scope = e0 as CoroutineScope
                val target = Y as BottomSheetModel
                // Expansion is launched only if confirmValueChange accepts Expanded; the branch
                // returns true either way.
                if (sheetState.swipeState.confirmValueChange.invoke(SheetPosition.Expanded) as Boolean) {
                    // The launched SheetTask works on target from Y, which need not be the model
                    // whose confirmValueChange was asked.
                    scope.launch(block = SheetTask(target, null, 6))
                }
                true
            }

            5 -> {
                val tooltip = Z as TooltipModel
                val scope = e0 as CoroutineScope
                val shown = Y as MutableValue
                // When the tooltip is not visible, nothing is launched and shown keeps its value.
                if (tooltip.isVisible()) {
                    scope.launch(block = SuspendBlock(tooltip, null, 3))
                    // launch returns at once, so the flag is cleared before the launched block
                    // finishes.
                    shown.value = false
                }
                Unit
            }

            6 -> {
                val composer = Z as SlotComposer
                val changes = e0 as ChangeBatch
                val reader = Y as SlotViewer
                val writer = composer.changeWriter
                val savedChanges = writer.changes
                // Each swapped field is restored by its own finally, innermost first, so the saved
                // values come back whatever the body does.
                try {
                    writer.changes = changes
                    val savedReader = composer.reader
                    val savedPendingIndices = composer.pendingIndices
                    val savedPendingMap = composer.pendingMap
                    // Pending indices and map are cleared only for the duration of the swap.
                    composer.pendingIndices = null
                    composer.pendingMap = null
                    try {
                        composer.reader = reader
                        val savedStarted = writer.started
                        try {
                            writer.started = false
                            throw NullPointerException()
                        } finally {
                            writer.started = savedStarted
                        }
                    } finally {
                        composer.reader = savedReader
                        composer.pendingIndices = savedPendingIndices
                        composer.pendingMap = savedPendingMap
                    }
                } finally {
                    writer.changes = savedChanges
                }
            }

            7 -> {
                val policy = Z as TrustPolicy
                val certs = e0 as List<Certificate>
                val hostname = Y as String
                val trustRealm = policy.trustRealm
                // With no trustRealm the given certs are returned unchanged. Every entry is cast
                // to X509Certificate, so any other certificate type throws ClassCastException.
                val foundCerts = trustRealm?.lookup(hostname, certs) ?: certs
                // For example, two X509 certificates with no trustRealm come back as the same two,
                // in the same order.
                foundCerts.map { it as X509Certificate }
            }

            8 -> {
                val anchor = Z as GroupAnchor?
                val editor = e0 as SlotEditor
                val buffer = Y as BufferSource
                if (anchor != null) {
                    // Moves the editor to the anchor. Example: current group 3 and anchor index 7
                    // advance by 4.
                    editor.advanceBy(editor.anchorIndex(anchor) - editor.currentGroup)
                }

                // After the move, the current group index is the count passed to the fetch.
                val count = editor.currentGroup

                val fetchedReads = ReadFetcher.fetch(editor, null, count, null)
                // An empty fetch leaves lastReadId null, so entriesAfter gets null and no buffered
                // entry is rebuilt.
                val lastRead = fetchedReads.lastOrNull() as ReadEntry?
                val lastReadId = lastRead?.readId
                var bufferedEntries = buffer.entriesAfter(lastReadId)
                // The first buffered entry is rebuilt with the last fetched read id, keeping its
                // index and payload; the result is fetched reads followed by buffered entries.
                if (lastReadId != null && bufferedEntries.isNotEmpty()) {
                    val firstBuffered = bufferedEntries.first() as ReadEntry
                    val laterBuffered = bufferedEntries.drop(1)
                    bufferedEntries =
                        listOf(ReadEntry(firstBuffered.index, firstBuffered.payload, lastReadId)) + laterBuffered
                }

                // For example, fetched r1, r2 and buffered b1, b2 give r1, r2, b1', b2, where b1'
                // carries r2's read id.
                ReadSnapshot(fetchedReads + bufferedEntries, buffer.type())
            }

            9 -> {
                val policy = Z as TrustPolicy
                val handshake = e0 as HandshakeResult
                val address = Y as ServerAddress

                // Unlike tag 7, this branch has no fallback; a null trustRealm throws
                // NullPointerException.
                val trustRealm = policy.trustRealm!!
                val peerCerts = handshake.peerCertificates()
                val hostname = address.url.host

                // The lookup result is returned as is, without the per-element X509Certificate
                // cast of tag 7.
                trustRealm.lookup(hostname, peerCerts)
            }

            10 -> {
                val node = Z as ScrollNode
                val animation = e0 as ScrollAnimation
                val spec = Y as ScrollSpec

                val queue = node.requests

                // Resume the newest requests while their bounds are fully visible.
                while (true) {
                    val items = queue.items as ItemVector
                    var size = items.size
                    if (size == 0) {
                        break
                    }
                    if (size == 0) {
                        throw NoSuchElementException("MutableVector is empty.")
                    }
                    // The last element is the newest request.
                    size--
                    val boundsOrNull = (items.content[size] as BringRequest).currentBounds.invoke() as Bounds?
                    if (if (boundsOrNull == null) false else !ScrollNode.isFullyVisible(node, boundsOrNull, 0L, 0L, 3)) {
                        break
                    }
                    val current = queue.items as ItemVector
                    (current.removeAt(current.size - 1) as BringRequest).continuation.resumeWith(Result.success(Unit))
                }
                // Tracking stops only once the focused bounds are non-null and fully visible.
                if (node.trackingFocusedChild) {
                    val focused = node.focusedBounds.invoke() as Bounds?
                    if (focused != null && ScrollNode.isFullyVisible(node, focused, 0L, 0L, 3)) {
                        node.trackingFocusedChild = false
                    }
                }
                // Recomputed after the queue has been trimmed.
                animation.destination = ScrollNode.computeDestination(node, spec, 0L)
                Unit
            }

            11 -> {
                val waiter = Z as Waiter
                val shared = e0 as SharedState
                val ownerRef = Y as Ref.IntRef

                // The waiter is released before the shared state is updated.
                waiter.release()
                val state = shared.state
                // The owner is read once, before the loop, so every retry compares against the
                // same value.
                val owner = ownerRef.element
                // Bits 27 to 30 of the state are compared with ownerRef. Example: 0x28000002 has
                // field 5, so with ownerRef 5 it becomes 0x28000001; a mismatch writes the same
                // value back. The loop retries until the compareAndSet succeeds.
                while (true) {
                    val current = state.get()
                    if (state.compareAndSet(
                            current,
                            if (((current ushr 27) and 0xf) == owner) current - 1 else current
                        )
                    ) break
                }
                Unit
            }

            12 -> {
                val settingsState = Z as ComputedValue
                val lifecycle = e0 as CameraLifecycle
                val options = Y as CaptureOptions
                // Settings are read once, and the same instance goes to both the bridge and the
                // controller.
                val settings = settingsState.value as CaptureSettings
                // The preview target is taken from the session's current StateValue at call time.
                val previewBridge = PreviewBridge(
                    (lifecycle.session.target as StateValue).value as PreviewTarget, settings
                )
                CaptureController(lifecycle, settings, options, previewBridge)
            }

            // Kinds 13 to 15 (the file-preview sheet's close, share and play/pause) moved to app.web.PreviewAction.

            16 -> {
                val scope = Z as CoroutineScope
                val pager = e0 as PagerController
                val renderer = Y as PdfPageRenderer

                // The branch only launches and returns Unit at once, without waiting for the
                // StateTask to run.
                scope.launch(block = StateTask(pager, renderer, null, 9))
                Unit
            }

            17 -> {
                // Both values are read and pageIndex is invoked once, so the new PageContent gets
                // the values current at this call; pageIndex must return a Number.
                val pagerState = Z as MutableValue
                val backgroundColor = e0 as MutableValue
                val pageIndex = Y as () -> Any?

                PageContent(
                    pagerState.value as (Any?, Any?) -> Any?,
                    backgroundColor.value as (Any?) -> Any?,
                    (pageIndex.invoke() as Number).toInt()
                )
            }

            else -> {
                val requester = Z as RequesterNode
                // Any X without its own branch, including 13, 14 and 15, runs this body.
                val rect = RequesterNode.resolveBounds(requester, e0 as LayoutPosition, Y as RectSource)
                // When the bounds cannot be resolved, the result is null.
                if (rect != null) {
                    val node = requester.scrollNode
                    // An unset viewport means the parents are not placed yet; this is reported as
                    // an illegal state.
                    if (Sizes.equal(node.viewportSize, ViewportDefaults.unset)) {
                        Errors.illegalState("Expected BringIntoViewRequester to not be used before parents are placed.")
                    }
                    // The offset is computed from the resolved rect and the container size, and
                    // the translated rect is the result.
                    val offset = node.computeOffset(rect, node.containerSize(), 0L)
                    // The xor flips bits 31 and 63 of the packed offset.
                    rect.translate(offset xor -0x7fffffff80000000L)
                } else {
                    null
                }
            }
        }
    }
}
