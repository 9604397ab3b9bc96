/*
 * Fans camera capture callbacks out to registered FrameListeners until each one finishes.
 * onRequestStarted records the current request number on listeners that lack one. Each completed
 * or total result then runs through dispatchFrame, which ignores results below that number and
 * completes the listener's actionQueue with code 2, 1 or 0 when the timestamp limit, the frame
 * limit or the exit condition fires, checked in that order. Finished listeners leave the list, and
 * abort, cancel and end complete the rest through their onEnd.
 */
package app.camera.capture

import android.hardware.camera2.CaptureResult
import app.playback.CaptureResultMetadata
import app.playback.TotalCaptureResult2
import java.util.concurrent.CopyOnWriteArrayList
import pipe.CaptureListener
import pipe.FrameAction
import pipe.FrameNumber
import pipe.RequestMetadata
import pipe.TimestampHolder

class FrameCallbackDispatcher : CaptureListener, FrameSink {
    @JvmField
    val listeners: CopyOnWriteArrayList<FrameListener> =
        CopyOnWriteArrayList<FrameListener>()

    fun addListener(listener: FrameListener) {
        listeners.add(listener)
    }

    fun dispatchFrame(
        frameNumber: Long,
        metadata: CaptureResultMetadata,
    ) {
        for (listener in listeners) {
            if (!listener.actionQueue.isComplete() && !listener.actionQueue.isCancelled) {
                // This is read under the listener's lock, which onRequestStarted also takes. Null
                // means no request has started since the listener was registered.
                val startRequestNumber = synchronized(listener) { listener.startRequestNumber }
                if (startRequestNumber == null || frameNumber < startRequestNumber.value) {
                    continue
                }

                val sensorTimestamp = metadata.get(CaptureResult.SENSOR_TIMESTAMP) as Long?
                val realFrameNumber = metadata.captureResult.frameNumber

                // The first timestamp seen is kept and not moved, so the limit counts from it:
                // with a first timestamp of 1000 and a limit of 500, a result at 1600 gives 600 >
                // 500.
                if (sensorTimestamp != null && listener.lastTimestamp == null) {
                    listener.lastTimestamp = sensorTimestamp
                }

                val lastTimestamp = listener.lastTimestamp
                val timestampDeltaLimit = listener.timestampDeltaLimit
                if (timestampDeltaLimit != null &&
                    lastTimestamp != null &&
                    sensorTimestamp != null &&
                    (sensorTimestamp - lastTimestamp) > timestampDeltaLimit) {
                    // Exit early due to lack of new timestamp data.
                    listener.actionQueue.complete(FrameAction(2, metadata))
                } else {
                    // The frame baseline is likewise fixed at the first frame: with a baseline of
                    // 100 and a limit of 5, frame 106 gives 6 > 5.
                    if (listener.lastFrameNumber == null) {
                        listener.lastFrameNumber = FrameNumber(realFrameNumber)
                    }

                    val lastFrameNumber = listener.lastFrameNumber
                    val frameDeltaLimit = listener.frameDeltaLimit
                    if (lastFrameNumber != null &&
                        frameDeltaLimit != null &&
                        (realFrameNumber - lastFrameNumber.value) > frameDeltaLimit) {
                        // Exit early due to lack of new frames.
                        listener.actionQueue.complete(FrameAction(1, metadata))
                    } else {
                        // An unmet condition skips the removal below, so the listener stays
                        // registered.
                        if (!(listener.exitCondition.invoke(metadata) as Boolean)) {
                            continue
                        }
                        listener.actionQueue.complete(FrameAction(0, metadata))
                    }
                }
            }
            // The loop walks a snapshot of the CopyOnWriteArrayList, so removing here is allowed
            // in the middle of iteration.
            listeners.remove(listener)
        }
    }

    override fun onCaptureCompleted(
        metadata: RequestMetadata,
        frameNumber: Long,
        result: CaptureResultMetadata,
    ) {
        // The request number, not frameNumber, is what gets compared with each listener's start.
        dispatchFrame(metadata.requestNumber(), result)
    }

    override fun onRequestStarted(metadata: RequestMetadata) {
        for (listener in listeners) {
            val requestNumber = metadata.requestNumber()
            synchronized(listener) {
                if (listener.startRequestNumber == null) {
                    listener.startRequestNumber = TimestampHolder(requestNumber)
                }
            }
        }
    }

    override fun onAbort() {
        for (listener in listeners) {
            listener.onEnd()
        }
    }

    override fun onCancelled() {
        for (listener in listeners) {
            listener.onEnd()
        }
    }

    override fun onEnd() {
        for (listener in listeners) {
            listener.onEnd()
        }
    }

    override fun onTotalCaptureResult(
        metadata: RequestMetadata,
        frameNumber: Long,
        result: TotalCaptureResult2,
    ) {
        dispatchFrame(metadata.requestNumber(), result.metadata)
    }
}
