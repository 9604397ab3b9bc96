package app.media

/**
 * A burst held while the camera permission is asked (request 7732); MainActivity runs it on a grant.
 */
class CaptureRequest(
    @JvmField val burst: BurstCapture,
    @JvmField val lens: Int,
    @JvmField val shots: Int,
    @JvmField val intervalMs: Long,
    @JvmField val quality: Double,
    @JvmField val base64: Boolean,
) : Runnable {
    override fun run() = burst.capturePhoto(lens, shots, intervalMs, quality, base64)
}
