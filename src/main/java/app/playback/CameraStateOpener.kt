/*
 * Opens a camera by building a CameraOpenRequest from the camera's metadata, the constructor's
 * collaborators and the config's open and retry options, then running its open step with
 * cameraOpener. Metadata comes from the provider's cache when present and is otherwise loaded on a
 * background dispatcher.
 */
package app.playback

import android.support.v4.media.session.r_2
import app.camera.CameraConfig
import app.core.Threads
import app.core.TimeSource
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class CameraStateOpener(
    val cameraOpener: r_2,
    val camera2MetadataProvider: CameraMetadataProvider,
    val cameraErrorListener: CameraErrorListener,
    val camera2Quirks: Camera2Quirks,
    val timeSource: TimeSource,
    val config: CameraConfig,
    val threads: Threads,
) {
    val sharedState = aj.s_2()

    suspend fun openCamera(
        cameraId: String,
        attempt: Int,
        requestTimestamp: Long,
        statusListener: CameraStatusListener,
        callback: CameraCallback,
    ): Any? {
        // Requires camera2MetadataProvider to be a CachedCameraMetadataProvider; any other
        // implementation makes this cast throw ClassCastException.
        val provider = camera2MetadataProvider as CachedCameraMetadataProvider
        // Cached metadata is used when present, otherwise it is loaded on the provider's dispatcher
        val metadata = synchronized(provider.metadataCache) {
            provider.metadataCache[cameraId]
        } ?: withContext(provider.threads.backgroundDispatcher) {
            provider.loadMetadata(cameraId)
        }
        val request = CameraOpenRequest(
            cameraId, metadata, attempt, requestTimestamp, timeSource, cameraErrorListener,
            statusListener, camera2Quirks, threads, callback, config.openOptions, config.retryOptions
        )
        return coroutineScope {
            request.open(cameraOpener)
        }
    }
}
