package app.web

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
                } catch (illegalStateException: IllegalStateException) {
                }
            } else {
                client.hostActivity.pendingPermissionRequest = permissionRequest
                val arrayList = java.util.ArrayList<String>()

                for (str: String in permissionRequest.resources) {
                    Log.e(">>>>>>>>>>>", "onPermissionRequest: $str")
                    // Each runtime permission is added at most once, and only while it is
                    // not yet granted and its capture feature is enabled.
                    if (AppPaths.microphoneAccess && str.equals(
                            "android.webkit.resource.AUDIO_CAPTURE",
                            ignoreCase = true
                        )
                    ) {
                        if ((ContextCompat.checkSelfPermission(
                                client.hostActivity.applicationContext,
                                "android.permission.RECORD_AUDIO"
                            )) != 0 && !arrayList.contains("android.permission.RECORD_AUDIO")
                        ) {
                            arrayList.add("android.permission.RECORD_AUDIO")
                        }
                    } else if (AppPaths.cameraAccess && str.equals(
                            "android.webkit.resource.VIDEO_CAPTURE",
                            ignoreCase = true
                        ) && (ContextCompat.checkSelfPermission(
                            client.hostActivity.applicationContext,
                            "android.permission.CAMERA"
                        )) != 0
                    ) {
                        if (!arrayList.contains("android.permission.CAMERA")) {
                            arrayList.add("android.permission.CAMERA")
                        }
                    }
                }
                // With nothing missing, the request proceeds at once; otherwise the result
                // arrives with request code 846.
                if (arrayList.isEmpty()) {
                    client.hostActivity.proceedWithPermissionRequest()
                } else ActivityCompat.requestPermissions(
                    client.hostActivity,
                    arrayList.toTypedArray() as Array<String>,
                    846
                )
            }
        } else {
            try {
                permissionRequest.deny()
            } catch (illegalStateException2: IllegalStateException) {
            }
        }
    }
}
