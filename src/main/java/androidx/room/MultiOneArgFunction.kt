/*
 * Pairs a selector X with one captured value Y, and invoke casts Y and the argument to the types
 * each branch needs. The branches raise a database-open error, resume a continuation, queue a
 * capture request for a frame, cancel a job, read a list element, or create a read-only snapshot
 * view with a fresh id. Both fields are final, so an instance always runs the same branch.
 */
package androidx.room

import camera.QueuedRequest
import config.FutureBridge
import frames.FrameResult
import kotlinx.coroutines.CancellableContinuation
import pipe.CaptureSession
import pipe.FrameRequest
import runtime.Cancellable
import snapshots.ReadOnlyView
import snapshots.SnapshotIds
import snapshots.SnapshotParent

/**
 * Group of one-argument functions; [X] selects the body and [Y] holds its captured value.
 */
class MultiOneArgFunction(
    @JvmField val X: Int,
    @JvmField val Y: Any?
) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(o: Any?): Any? {
        // Tags 0 to 4 have their own branches, and every other value runs the else branch.
        return when (X) {
            0 -> {
                // Always throws, with o as the cause; a null name is printed as "null".
                val error = o as Throwable
                val databaseName = Y as String?
                throw IllegalStateException(
                    "Unable to open database '$databaseName'. Was a proper path / name used in Room's database builder?",
                    error
                )
            }

            1 -> {
                // o is ignored; resuming an already resumed continuation throws
                // IllegalStateException.
                val continuation = Y as CancellableContinuation<Unit>
                continuation.resumeWith(Result.success(Unit))
                Unit
            }

            2 -> {
                val result = o as FrameResult
                val session = Y as CaptureSession
                val frame = result.metadata()
                val request = FrameRequest(frame, session)
                val processor = session.requestProcessor
                frame.captureResult.frameNumber
                // The processor is read from the captured session at call time, and
                // FutureBridge.wrap's result is returned.
                FutureBridge.wrap(QueuedRequest(processor, request), true)
            }

            // o is ignored; the captured value must be a Cancellable.
            3 -> {
                (Y as Cancellable).cancel()
                Unit
            }

            4 -> {
                // The element is read and dropped, so an out-of-range index throws
                // IndexOutOfBoundsException; otherwise the result is always null.
                val index = (o as Number).toInt()
                (Y as List<*>)[index]
                null
            }

            else -> {
                val parent = o as SnapshotParent
                // The id is taken and incremented under the lock, so concurrent calls get distinct
                // ids. Example: nextId 7 gives the view id 7 and leaves 8.
                val id = synchronized(SnapshotIds.lock) {
                    val next = SnapshotIds.nextId
                    SnapshotIds.nextId = next + 1
                    next
                }
                // Y becomes the view's function, so it must be a one-argument function.
                ReadOnlyView(id, parent, Y as (Any?) -> Any?)
            }
        }
    }
}
