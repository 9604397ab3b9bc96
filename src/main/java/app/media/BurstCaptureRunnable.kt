package app.media

import android.net.Uri
import android.os.Handler
import android.util.Base64
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.common.util.concurrent.ListenableFuture
import com.pelnorex.leaguesheet.MainActivity
import com.pelnorex.leaguesheet.MediaCaptureService
import java.io.File
import java.util.concurrent.Executor
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

/**
 * The capture itself, on the main thread once the camera provider is ready: binds an ImageCapture to the
 * page's activity, takes [shots] JPEGs [intervalMs] apart into [outputDir], answers the page with their
 * file URIs (or data URLs when [base64]) and clears busy. MediaCaptureService runs while the camera is bound.
 */
class BurstCaptureRunnable(
    @JvmField val burst: BurstCapture,
    @JvmField val providerFuture: ListenableFuture<ProcessCameraProvider>,
    @JvmField val quality: Double,
    @JvmField val lens: Int,
    @JvmField val shots: Int,
    @JvmField val intervalMs: Long,
    @JvmField val base64: Boolean,
    @JvmField val outputDir: File,
) : Runnable {
    private val photos = JSONArray()

    override fun run() {
        val activity = burst.owner?.activity
        val provider = runCatching { providerFuture.get() }.getOrNull()
        if (activity == null || provider == null) return finish(null, null, BurstCapture.errorJson("unavailable"))
        val capture = ImageCapture.Builder().setJpegQuality((quality * 100).roundToInt().coerceIn(1, 100)).build()
        val selector = if (lens == 0) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
        try {
            provider.unbindAll()
            provider.bindToLifecycle(activity, selector, capture)
        } catch (e: RuntimeException) {
            return finish(null, null, BurstCapture.errorJson("unavailable"))
        }
        MediaCaptureService.startCapture(activity)
        shoot(activity, provider, capture)
    }

    private fun shoot(activity: MainActivity, provider: ProcessCameraProvider, capture: ImageCapture) {
        val file = File(outputDir, "burst_" + photos.length() + ".jpg")
        val options = ImageCapture.OutputFileOptions.Builder(file).build()
        capture.takePicture(options, burst.cameraExecutor as Executor, object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                photos.put(
                    if (base64) "data:image/jpeg;base64," + Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
                    else Uri.fromFile(file).toString()
                )
                if (photos.length() < shots) {
                    (burst.handler as Handler).postDelayed({ shoot(activity, provider, capture) }, intervalMs)
                } else {
                    val json = JSONObject().put("status", "success").put("count", photos.length()).put("photos", photos)
                    finish(activity, provider, json.toString())
                }
            }

            override fun onError(exception: ImageCaptureException) {
                finish(activity, provider, BurstCapture.errorJson("capture_failed"))
            }
        })
    }

    /** On the main thread: release the camera, stop the service, clear busy, then answer the page. */
    private fun finish(activity: MainActivity?, provider: ProcessCameraProvider?, json: String) {
        (burst.handler as Handler).post {
            provider?.unbindAll()
            if (activity != null) MediaCaptureService.stopCapture(activity)
            burst.busy = false
            burst.notifyOnMain(json)
        }
    }
}
