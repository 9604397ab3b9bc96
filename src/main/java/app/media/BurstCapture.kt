package app.media

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.os.ExecutorCompat

import app.web.ActivityHolder

import java.util.concurrent.Executor
import java.util.concurrent.Executors

import org.json.JSONObject

/**
 * Burst photos for camera://: capturePhoto and notifyOnMain rely on the Context held in ctx.
 */
class BurstCapture {

    @JvmField val ctx: Context
    @JvmField var handler: Any? = null
    @JvmField var cameraExecutor: Any? = null
    @JvmField var manager: Any? = null
    @JvmField var busy = false
    @JvmField var extra: Any? = null
    // The page's activity, set by MainActivity; replies are dropped while it is null.
    @JvmField var owner: ActivityHolder? = null
    // A burst waiting for the camera permission (request 7732).
    @JvmField var pendingCapture: CaptureRequest? = null

    fun capturePhoto(lens: Int, shots: Int, intervalMs: Long, quality: Double, base64: Boolean) {
        // Files left in the burst directory are deleted before each capture; if the directory
        // cannot be created, busy is cleared and an error is posted.
        val outputDir = java.io.File(ctx.cacheDir, "acme-burst").apply { deleteCachedFiles() }
        if (!outputDir.exists() && !outputDir.mkdirs()) { busy = false; notifyOnMain(errorJson("capture_failed")); return }

        // Obtain the camera provider, then run the capture on the main executor.
        val providerFuture = ProcessCameraProvider.getInstance(ctx)
        val task = BurstCaptureRunnable(this, providerFuture, quality, lens, shots, intervalMs, base64, outputDir)
        // From API 28 the executor is the context's main executor; earlier versions post to a Handler
        // on the context's main looper.
        val executor: Executor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ContextCompat.getMainExecutor(ctx)
        } else {
            ExecutorCompat.create(Handler(ctx.mainLooper))
        }
        // The capture task runs once providerFuture completes.
        providerFuture.addListener(task, executor)
    }

    /**
     * Deletes only direct children and counts those actually removed; a non-empty subdirectory
     * stays, and a missing directory returns 0.
     */
    fun deleteCachedFiles(): Int {
        val dir = java.io.File(ctx.cacheDir, "acme-burst")
        return dir.listFiles()?.count { it.delete() } ?: 0
    }

    fun hasCamera(lens: Int): Boolean {
        val pm = ctx.packageManager
        // Lens 0 requires a front camera; any other lens checks FEATURE_CAMERA.
        return if (lens == 0) pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
        else pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    fun notifyOnMain(msg: String) {
        (handler as Handler).post(BurstResultRunnable(this, msg))
    }

    constructor(ctx: Context) {
        handler = Handler(Looper.getMainLooper())
        cameraExecutor = Executors.newSingleThreadExecutor()
        busy = false
        this.ctx = ctx
    }

    companion object {
        /**
         * JSONObject.quote escapes and wraps msg, so errorJson("capture_failed") gives
         * {"status":"error","error":"capture_failed"}.
         */
        @JvmStatic
        fun errorJson(msg: String) = "{\"status\":\"error\",\"error\":${JSONObject.quote(msg)}}"

        @JvmField
        var instance: BurstCapture? = null

        @JvmStatic
        @Synchronized
        fun getInstance(ctx: Context): BurstCapture {
            // The application context keeps the singleton from holding an Activity; @Synchronized
            // keeps concurrent first calls from creating two instances.
            if (instance == null) instance = BurstCapture(ctx.applicationContext)
            return instance!!
        }
    }
}
