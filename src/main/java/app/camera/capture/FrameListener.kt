package app.camera.capture

import conditions.ExitCondition
import deferred.ActionQueue
import mapping.ConditionMapper
import pipe.FrameAction
import pipe.FrameNumber
import pipe.TimestampHolder

/**
 * Listens to frames until an [exitCondition] is met.
 *
 * @param exitCondition - Indicates when the capture process should be completed.
 * @param frameDeltaLimit - If specified, exits early due to lack of new frames within a limit.
 * @param timestampDeltaLimit - If specified, exits early due to lack of new timestamp data within a
 *   limit.
 */
class FrameListener
constructor(
    @JvmField val exitCondition: ExitCondition,
    @JvmField val frameDeltaLimit: Int?,
    @JvmField val timestampDeltaLimit: Long?,
) : FrameSink {

    // Internal state
    @JvmField @Volatile var lastFrameNumber: FrameNumber? = null
    @JvmField @Volatile var lastTimestamp: Long? = null
    // Read and written only inside synchronized(listener), in the dispatcher.
    @JvmField var startRequestNumber: TimestampHolder? = null
    @JvmField val actionQueue = ActionQueue()

    // No delta limits are set, so it ends only when its condition is met or an end event arrives.
    constructor(
        exitConditionForKeys: Map<*, Any?>,
    ) : this(
        exitCondition = ConditionMapper.fromKeys(exitConditionForKeys),
        frameDeltaLimit = null,
        timestampDeltaLimit = null,
    )

    // Abort, cancel and end all complete the queue with the same action 3, carrying no metadata.
    override fun onAbort() {
        actionQueue.complete(FrameAction(3, null))
    }

    override fun onCancelled() {
        actionQueue.complete(FrameAction(3, null))
    }

    override fun onEnd() {
        actionQueue.complete(FrameAction(3, null))
    }
}
