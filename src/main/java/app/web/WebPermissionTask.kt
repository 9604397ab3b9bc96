/*
 * Handles a WebView camera or microphone request. Empty requests, and any request arriving while
 * another is pending, are denied. Otherwise the request is stored on the host activity and checked
 * against the two runtime permissions, and only those not yet granted for enabled features are
 * asked for in one system dialog.
 */
package app.web

import android.content.pm.PackageManager
import android.util.Log
import android.webkit.PermissionRequest
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * A page asked for the camera or microphone (ChromeClient.onPermissionRequest): the runtime
 * permissions it lacks are requested with code 846, then MainActivity answers the page.
 */
class WebPermissionTask(val client: ChromeClient, val permissionRequest: PermissionRequest) : Runnable {
    override fun run() {
        val resources = permissionRequest.resources
        // A request with no resources is denied straight away.
        if (resources.isNotEmpty()) {
            // Only one web permission request is kept pending; another arriving meanwhile
            // is denied.
            if (client.hostActivity.pendingPermissionRequest != null) {
                try {
                    // An IllegalStateException from deny is ignored.
                    permissionRequest.deny()
                } catch (ignored: IllegalStateException) {
                }
            } else {
                // Stored before the checks, so the field is already set both for the immediate
                // proceed and for the 846 result. While it is non-null, later requests take the
                // deny branch.
                client.hostActivity.pendingPermissionRequest = permissionRequest
                // Collects the runtime permissions to request. For example, audio and video
                // requested, both features on and neither granted gives RECORD_AUDIO then CAMERA,
                // each once even if a resource repeats.
                val missing = java.util.ArrayList<String>()

                // Resources other than audio and video capture add nothing, so a request for only
                // those proceeds at once.
                for (resource: String in permissionRequest.resources) {
                    Log.e(">>>>>>>>>>>", "onPermissionRequest: $resource")
                    // Each runtime permission is added at most once, and only while it is
                    // not yet granted and its capture feature is enabled.
                    if (AppPaths.microphoneAccess && resource.equals(
                            "android.webkit.resource.AUDIO_CAPTURE",
                            ignoreCase = true
                        )
                    ) {
                        // With microphoneAccess off, an audio resource falls through to the camera
                        // test, which it cannot match, and adds nothing.
                        if ((ContextCompat.checkSelfPermission(
                                client.hostActivity.applicationContext,
                                "android.permission.RECORD_AUDIO"
                            )) != PackageManager.PERMISSION_GRANTED && !missing.contains("android.permission.RECORD_AUDIO")
                        ) {
                            missing.add("android.permission.RECORD_AUDIO")
                        }
                    } else if (AppPaths.cameraAccess && resource.equals(
                            "android.webkit.resource.VIDEO_CAPTURE",
                            ignoreCase = true
                        ) && (ContextCompat.checkSelfPermission(
                            client.hostActivity.applicationContext,
                            "android.permission.CAMERA"
                        )) != PackageManager.PERMISSION_GRANTED
                    ) {
                        if (!missing.contains("android.permission.CAMERA")) {
                            missing.add("android.permission.CAMERA")
                        }
                    }
                }
                // With nothing missing, the request proceeds at once; otherwise the result
                // arrives with request code 846.
                if (missing.isEmpty()) {
                    client.hostActivity.proceedWithPermissionRequest()
                } else ActivityCompat.requestPermissions(
                    client.hostActivity,
                    missing.toTypedArray(),
                    846
                )
            }
        } else {
            try {
                permissionRequest.deny()
            } catch (ignored: IllegalStateException) {
            }
        }
    }
}
