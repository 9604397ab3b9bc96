/*
 * Records why a camera closed, stamped by default with elapsed realtime nanoseconds, plus optional
 * error details.
 */
package app.playback

import android.os.SystemClock
import app.camera.CameraError
import app.core.TimestampNs

data class ClosingInfo(
    val reason: ClosingReason,
    val closingTimestamp: TimestampNs = TimestampNs(SystemClock.elapsedRealtimeNanos()),
    val errorCode: CameraError? = null,
    val exception: Throwable? = null,
)
