package app.media

/**
 * Hands a camera:// reply (burst photos, deletions, errors) to the page as onCameraBurst, on the main thread.
 */
class BurstResultRunnable(@JvmField val burst: BurstCapture, @JvmField val json: String) : Runnable {
    override fun run() {
        burst.owner?.activity?.sendJsEvent("onCameraBurst", json)
    }
}
