/*
 * Dispatches the app WebView's navigation and error callbacks, mainly by acting as the native
 * bridge for custom URL schemes. shouldOverrideUrlLoading tests the URL against a long, ordered
 * chain of prefixes. A bridge command such as location, camera, audio, vault or haptics is
 * consumed by returning true after it is passed to a native helper, so the WebView never loads it.
 * A URL that is not consumed may switch the user agent and reload itself. Otherwise it is handed
 * to an external app, saved as a download, opened in a custom tab, or left to the superclass.
 * State is shared through MainActivity fields and singletons such as SandboxController,
 * BurstCapture and OrientationSensor. The first matching branch wins, so the order of the checks
 * decides behaviour.
 */
package app.web

import app.bridge2.DownloadHelper
import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.pelnorex.leaguesheet.GPSService
import com.pelnorex.leaguesheet.MainActivity
import com.pelnorex.leaguesheet.R
import com.pelnorex.leaguesheet.WebViewApp
import com.pelnorex.leaguesheet.location.SignificantLocationReceiver
import com.pelnorex.leaguesheet.videoplayer.NativeVideoActivity
import com.google.android.gms.location.LocationServices

import xb.AgeAssuranceBridge
import app.biometric.BiometricUtils
import gyroscope.OrientationSensor
import app.location.LocationTracker
import app.media.BurstCapture
import app.media.CaptureRequest
import app.media2.MotionBridge
import app.push.OneSignalBridge
import storage.LocationStore
import app.tasks.ScheduledCommand
import app.renronex.WebRenroNex
import app.support.UiFlags
import app.task.DispatchRunnable
import app.vision.VisionBridge
import audio.player.AudioBridge
import audio.player.AudioEventQueue

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * WebViewClient for the main activity's WebViews. The constructor parameter is not declared as a
 * property, so every `activity` used in the methods below is the member inherited from
 * MainWebViewClient.
 */
class AppWebClient(
    activity: MainActivity
) : MainWebViewClient(activity) {

    /**
     * Handles load errors in three stages. First the activity may claim the failing URL. Next,
     * main-frame failures on the main WebView update its loading flags. Finally, a failing sandbox
     * host rolls the app back to production. Each stage is gated separately, so a single error can
     * pass the second stage and still skip the third.
     */
    override fun onReceivedError(
        view: WebView?,
        req: WebResourceRequest?,
        error: WebResourceError
    ) {
        // If handleRequestedUrl returns true, the activity has taken the failing URL over, so no
        // flag is touched and nothing is logged.
        if (req != null && req.url != null) {
            if (activity.handleRequestedUrl(view, req.url.toString())) return
        }
        if (view == activity.webView && req!!.isForMainFrame) {
            // ERROR_UNKNOWN and ERROR_UNSUPPORTED_SCHEME leave isLoading and hasRedirected
            // unchanged. For example, a custom-scheme link that reaches the WebView does not end
            // the loading state. Every other main-frame error marks loading as finished.
            if (WebViewClient.ERROR_UNKNOWN != error.errorCode && WebViewClient.ERROR_UNSUPPORTED_SCHEME != error.errorCode) {
                activity.isLoading = false
                activity.hasRedirected = true
            }
        }
        val errorCode = error.errorCode
        val description = error.description
        Log.e(">>>>>>>>>>>", "onReceived WebView Error: [$errorCode]: $description")
        val failingUrl = req!!.url
        Log.e(">>>>>>>>>>>", "onReceived WebView Error - URL: $failingUrl")
        // The rollback needs all of these: the main WebView, a main-frame request, no active
        // capture and a known error code. It also skips connectivity-type errors (connect,
        // timeout, IO, proxy auth) and runs only when the network is up. A flaky connection
        // therefore never turns sandbox mode off. For example, ERROR_HOST_LOOKUP on the sandbox
        // host with the network up triggers the rollback, while ERROR_TIMEOUT on the same host
        // does not.
        if (view == activity.webView && req.isForMainFrame && !activity.captureActive && WebViewClient.ERROR_UNKNOWN != error.errorCode) {
            val code = error.errorCode
            if (code != WebViewClient.ERROR_CONNECT &&
                code != WebViewClient.ERROR_TIMEOUT &&
                code != WebViewClient.ERROR_IO &&
                code != WebViewClient.ERROR_PROXY_AUTHENTICATION &&
                activity.isNetworkConnected()
            ) {
                val v = activity.webView
                val failedUrl = req.url
                // A sandbox host that fails to load turns sandbox mode off and restores production.
                if (SandboxController.sandboxActive && SandboxController.sandboxReloading && SandboxController.sandboxHost != null) {
                    // Hosts are compared without regard to case, and sandboxReloading must also be
                    // set. A failure on any host other than the stored sandbox host falls through
                    // to the final log.
                    val failedHost = failedUrl?.host
                    if (failedHost != null && failedHost.equals(SandboxController.sandboxHost, ignoreCase = true)) {
                        SandboxController.sandboxReloading = false
                        SandboxController.sandboxPending = false
                        // The host is copied before sandboxHost is cleared below, so the dialog
                        // can still name the environment that failed.
                        val erroredHost = SandboxController.sandboxHost
                        // The stored sandbox keys are removed, so a later start does not reapply
                        // the sandbox. apply() writes asynchronously, but the in-memory fields are
                        // reset on the next lines regardless.
                        activity.getSharedPreferences("sandbox_prefs", Context.MODE_PRIVATE).edit().remove("SandboxHost").remove("SandboxStartUrl").apply()
                        // baseUrl is switched back to the default before the UI-thread command is
                        // posted, so that command runs after the reset.
                        AppPaths.baseUrl = SandboxController.defaultUrl
                        SandboxController.sandboxActive = false
                        SandboxController.sandboxHost = null
                        activity.runOnUiThread(ScheduledCommand(9, v, activity))
                        SandboxController.showDialog(activity, "Sandbox Mode Off",
                            "The sandbox environment $erroredHost did not load, so sandbox mode was turned off and the production app was restored.")
                        // Returning here skips the closing log line. That line is reached for
                        // every error not handled by the rollback.
                        return
                    }
                }
            }
        }
        Log.e(">>>>>>>>>>>", "WebView Error handling disabled")
    }

    /**
     * Answers an HTTP auth challenge with a credentials dialog. The positive button, the cancel
     * button and the dismiss listener each receive the same HttpAuthHandler, together with the two
     * input fields where needed.
     */
    override fun onReceivedHttpAuthRequest(
        view: WebView,
        handler: HttpAuthHandler,
        host: String,
        realm: String
    ) {
        val ctx = view.context

        // Build dialog
        val builder = AlertDialog.Builder(ctx)
        val inflater = LayoutInflater.from(ctx)
        // With a non-null root, this two-argument inflate attaches the layout to the new
        // LinearLayout and returns that root. findViewById then searches the inflated fields
        // inside it.
        val dialogView = inflater.inflate(
            R.layout.activity_dialog_credentials,
            LinearLayout(ctx)
        )

        val loginEditText = dialogView.findViewById<EditText>(R.id.username)
        val passwordEditText = dialogView.findViewById<EditText>(R.id.password)

        builder.setView(dialogView)
            .setTitle(R.string.auth_dialogtitle)
            .setPositiveButton(R.string.submit, null)
            .setNegativeButton(
                android.R.string.cancel,
                HttpAuthCancelListener(1, handler)
            )
            .setOnDismissListener(HttpAuthDismissListener(handler))

        val dialog = builder.create()
        // The dialog must be shown before getButton is called, because AlertDialog creates its
        // buttons only when the dialog is shown.
        dialog.show()

        // The positive button gets its own listener so the dialog is not closed automatically.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
            AuthCredentialsClickListener(
                this,
                loginEditText!!,
                passwordEditText!!,
                handler,
                dialog
            )
        )
    }

    /**
     * Every SSL error is cancelled whatever its type; neither the view nor the error details are
     * examined.
     */
    override fun onReceivedSslError(
        view: WebView?,
        handler: SslErrorHandler,
        error: SslError?
    ) {
        // Do not silently continue on certificate problems.
        handler.cancel()
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        req: WebResourceRequest
    ): Boolean {
        // Sub-frame navigations to the ageassurance scheme are swallowed.
        if (!req.isForMainFrame &&
            "ageassurance".equals(req.url.scheme, ignoreCase = true)
        ) {
            return true
        }
        // Main-frame ageassurance URLs and all other requests go through the string overload, so
        // both WebView callbacks share one dispatcher.
        return shouldOverrideUrlLoading(view, req.url.toString())
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        url: String
    ): Boolean {
        Log.e(">>>>>>>>>>>", "shouldOverrideUrlLoading URL-1: $url")
        // Both callers pass a non-null view. The `!!` turns that expectation into a hard
        // requirement.
        val v = view!!

        // This filter runs before every scheme handler, so a URL it blocks never reaches any
        // branch below.
        if (UnsupportedSchemeFilter.blockUnsupportedScheme(v, url)) {
            return true
        }
        val webSettings = v.settings

        // The bare prefix is matched case-sensitively, and no "://" is required after it.
        if (url.startsWith("leaguesheets")) {
            activity.handleAppScheme(url)
            return true
        } else if (url.lowercase(Locale.getDefault()).startsWith("location://")) {
            // The full command URL is passed on, so the tracker reads its own parameters.
            LocationTracker.getInstance().start(activity, MainActivity.instance, activity.webView, url)
            return true
        } else if (url.lowercase(Locale.getDefault()).startsWith("preventdefault://")) {
            val command = Uri.parse(url)
            val functionName = command.host
            val enabledParam = command.getQueryParameter("enabled")
            var keyboardResize = false
            if (functionName != null) {
                val enabled = enabledParam?.equals("true", ignoreCase = true) ?: false
                if (functionName.equals("autoscroll", ignoreCase = true) && !enabled && UiFlags.isEnabled(false)) {
                    keyboardResize = true
                }
            }
            // This runs for every preventdefault URL, including one without a host, so the
            // soft-input mode is always reset to one of the two values.
            MainActivity.updateSoftInputMode(activity, keyboardResize)

            return true

        } else if (url.lowercase(Locale.getDefault()).startsWith("stoplocation://")) {
            // Stops tracking in a fixed order. It removes fused updates, stops the GPS service and
            // snapshots the stored session. Only then does it clear the stores and report the data
            // and the stopped state to the page.
            val tracker = LocationTracker.getInstance()
            val ctx: Context = MainActivity.instance
            val webView = activity.webView

            // Cancel the significant-location broadcast, if one is registered.
            val intent = Intent(ctx, SignificantLocationReceiver::class.java)
            intent.action = "com.pelnorex.leaguesheet.location.SIGNIFICANT_LOCATION"
            // FLAG_NO_CREATE returns the existing PendingIntent or null, so nothing is created
            // just to be cancelled. The action, component and request code 0 must match the ones
            // used at registration, or the lookup finds nothing.
            val broadcast = PendingIntent.getBroadcast(
                ctx.applicationContext,
                0,
                intent,
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE
            )
            if (broadcast != null) {
                // Removal is asynchronous and its listeners only log. broadcast.cancel() runs at
                // once without waiting for the result.
                LocationServices.getFusedLocationProviderClient(ctx.applicationContext)
                    .removeLocationUpdates(broadcast)
                    .addOnSuccessListener { Log.d("LocationStop", "Location updates removed") }
                    .addOnFailureListener { e -> Log.e("LocationStop", "Could not remove location updates", e) }
                broadcast.cancel()
            }
            ctx.stopService(Intent(ctx, GPSService::class.java))

            // The session is read before the stores are cleared below. Reading it afterwards would
            // hand the page an emptied session.
            val sessionJson: String = LocationStore.readAll(ctx).toString()

            // Clear stored session
            ctx.getSharedPreferences("location_session", Context.MODE_PRIVATE).edit().remove("data").apply()
            LocationStore.clear(ctx)
            // Resetting the timestamp means the next tracking run starts without a previous fix
            // time.
            tracker.lastTimestamp = 0L

            if (webView != null) {
                // The snapshot's string form is inserted into the script directly as a JavaScript
                // value, not as a quoted string.
                webView.evaluateJavascript("window.locationSession = $sessionJson;", null)
            }
            // notify web-sdk that location tracking has stopped
            LocationTracker.injectTrackingState(webView, false)

            return true
        } else if (url.lowercase(Locale.getDefault()).startsWith("nearby://")) {
            // Nearby support is not part of this build.
            Log.w("AppBridge", "nearby:// ignored: excluded from this build: $url")
            // The command is consumed so the WebView does not try to load the scheme.
            return true
        } else if (url.lowercase(Locale.getDefault()).startsWith("camera://")) {
            // Handles three hosts: capabilities, burst and clear. Each one returns true. A missing
            // or unknown host falls through to the warning below and is still consumed.
            val burst = BurstCapture.getInstance(activity)
            val cmd = Uri.parse(url)
            val host = cmd.host
            if (host != null) {
                when (host.lowercase(Locale.getDefault())) {

                    "capabilities" -> {
                        // With no owner, the request is consumed silently because there is no
                        // activity to send the event to. Lens 1 is reported as back and lens 0 as
                        // front, matching the mapping used for bursts.
                        val owner = burst.owner ?: return true
                        try {
                            val payload = JSONObject()
                                .put("status", "success")
                                .put("back", burst.hasCamera(1))
                                .put("front", burst.hasCamera(0))
                                .put("maxBurst", 60)
                                .toString()
                            owner.activity.sendJsEvent("onCameraCapabilities", payload)
                        } catch (ignored: JSONException) {
                        }
                        return true
                    }

                    "burst" -> {
                        // Each parameter falls back to a default when it is missing or
                        // non-numeric: count 1, interval 0 and quality 0.9. For example,
                        // count=abc&interval=200 gives 1 shot at 200.
                        val shots = try {
                            cmd.getQueryParameter("count")?.toInt() ?: 1
                        } catch (ignored: NumberFormatException) {
                            1
                        }
                        val interval = try {
                            cmd.getQueryParameter("interval")?.toInt() ?: 0
                        } catch (ignored: NumberFormatException) {
                            0
                        }
                        val quality = try {
                            cmd.getQueryParameter("quality")?.toDouble() ?: 0.9
                        } catch (ignored: NumberFormatException) {
                            0.9
                        }
                        val camera = cmd.getQueryParameter("camera")
                        // encode=base64 returns a data-URL instead of a cache-file URI.
                        val wantBase64 = "base64".equals(
                            cmd.getQueryParameter("encode"), ignoreCase = true
                        )

                        // The busy check comes before the lens check, so a second burst during a
                        // capture reports "busy" even when it asks for a missing camera.
                        if (burst.busy) {
                            burst.notifyOnMain(BurstCapture.errorJson("busy"))
                            return true
                        }

                        // 0 selects the front lens, 1 the back lens.
                        val lensFacing = if ("front".equals(camera, ignoreCase = true)) 0 else 1
                        if (!burst.hasCamera(lensFacing)) {
                            burst.notifyOnMain(BurstCapture.errorJson("unavailable"))
                            return true
                        }

                        // Clamping examples: count=100 becomes 60, count=0 becomes 1, interval=-5
                        // becomes 0, quality=1.5 becomes 1.0, and quality=0 or any negative value
                        // becomes 0.9.
                        val safeShots = shots.coerceIn(1, 60)
                        val safeInterval = interval.coerceAtLeast(0).toLong()
                        val safeQuality = if (quality > 0.0) Math.min(quality, 1.0) else 0.9
                        // busy is set before the permission check. Another burst arriving while
                        // the permission dialog is open is therefore refused as busy instead of
                        // overwriting pendingCapture.
                        burst.busy = true
                        // The capture is held until the camera permission result arrives.
                        if (ContextCompat.checkSelfPermission(burst.ctx, Manifest.permission.CAMERA) !=
                            PackageManager.PERMISSION_GRANTED
                        ) {
                            burst.pendingCapture = CaptureRequest(
                                burst, lensFacing, safeShots, safeInterval, safeQuality, wantBase64
                            )
                            // requestPermissions returns immediately. The result reaches the
                            // activity's permission callback with request code 7732, and the
                            // capture runs only from the stored request.
                            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), 7732)
                            return true
                        }
                        burst.capturePhoto(lensFacing, safeShots, safeInterval, safeQuality, wantBase64)
                        return true
                    }

                    "clear" -> {
                        if (burst.busy) {
                            burst.notifyOnMain(BurstCapture.errorJson("busy"))
                            return true
                        }
                        // deleteCachedFiles' result is concatenated unquoted into the JSON text,
                        // as in {"status":"success","deleted":3}.
                        val success = "{\"status\":\"success\",\"deleted\":" + burst.deleteCachedFiles() + "}"
                        burst.notifyOnMain(success)
                        return true
                    }
                }
            }
            Log.w("AppBridge", "camera:// unrecognised host, ignored: $url")
            return true
        } else if (url.lowercase(Locale.getDefault()).startsWith("motion://")) {
            // handleCommand returns false for a command it does not recognise. That command is
            // only logged, but it is still consumed.
            if (!MotionBridge.getInstance(activity).handleCommand(url)) {
                Log.w("AppBridge", "motion:// unrecognised host, ignored: $url")
            }
            return true
        } else if (url.lowercase(Locale.getDefault()).startsWith("gyroscope://")) {
            val uri = Uri.parse(url)
            val host = uri.host

            // Stop resets the shared sensor in place. It unregisters the listener only if one is
            // registered, persists the inactive state, clears the readings and puts -1 back in
            // heading, accuracy and lastAccuracy. Finally it notifies the callback on that
            // callback's own UI thread.
            if ("stop".equals(host, ignoreCase = true)) {
                val sensor = OrientationSensor.getInstance(activity)
                if (sensor.registered) {
                    sensor.sensorManager.unregisterListener(sensor)
                    sensor.registered = false
                }
                sensor.active = false
                sensor.prefs.edit().putBoolean("gyroscopeActive", false).apply()
                sensor.gravity = null
                sensor.geomagnetic = null
                sensor.heading = -1.0f
                sensor.headingAccuracy = -1.0f
                sensor.lastAccuracy = -1
                val callback = sensor.callback
                if (callback != null) {
                    val callbackActivity = callback.activity
                    callbackActivity.runOnUiThread(MotionStateRunner(callbackActivity, false, 1))
                }
            } else if ("start".equals(host, ignoreCase = true)) {
                // A missing or unparsable threshold leaves 0f, so threshold=abc enables the sensor
                // exactly as an absent threshold would. Hosts other than start and stop are
                // consumed with no effect.
                val thresholdRaw = uri.getQueryParameter("threshold")
                var threshold = 0f
                if (thresholdRaw != null) {
                    try {
                        threshold = thresholdRaw.toFloat()
                    } catch (ignored: NumberFormatException) {
                        // keep application default
                    }
                }
                OrientationSensor.getInstance(activity).enable(threshold)
            }
            return true
        } else if (url.startsWith("oauth://")) {
            try {
                val modifiedUrl = url.replace("oauth://", "oauth://xyz.com")
                val uri = Uri.parse(modifiedUrl)
                val authUrl = uri.getQueryParameter("url")

                if (authUrl.isNullOrEmpty()) {
                    Log.w(">>>>>>>>>>>", "oauth:// ignored: no url parameter")
                    return true
                }

                val authTypeRaw = uri.getQueryParameter("type")

                // type=https watches the own host; sandbox mode has none.
                var customTabsHost: Array<String>? = null
                // Only type=https (trimmed, in any case) outside sandbox mode produces a host/path
                // pair for the auth tab. Every other type, or sandbox mode, leaves null and
                // selects the custom-tab flow.
                if (authTypeRaw != null && "https".equals(authTypeRaw.trim(), ignoreCase = true)) {
                    val ownHost = if (SandboxController.sandboxActive) null else "ownsite.example".lowercase(Locale.getDefault())
                    if (ownHost != null) {
                        customTabsHost = arrayOf(ownHost, "/")
                    }
                }

                // An authorize URL on the own host would end the flow at once, so it is declined.
                var authApp: Array<String>? = null
                val authorizeHost = if (customTabsHost != null) Uri.parse(authUrl).host else null
                // The authorize host is compared with the watched host without regard to case. On
                // a match, authApp stays null, so the flow falls back exactly as it would for a
                // non-https type.
                if (customTabsHost != null && authorizeHost != null && authorizeHost.equals(customTabsHost[0], ignoreCase = true)) {
                    Log.w(">>>>>>>>>>>", "oauth:// type=https declined: the authorize URL is itself on " + customTabsHost[0] +
                            ", which the session watches whole, so it would match immediately and end the flow before " +
                            "the provider is shown. Pass the provider's own authorize URL instead of an own-host entry " +
                            "point. Falling back to the legacy custom-scheme flow.")
                } else {
                    authApp = customTabsHost
                }

                // This is called on every path, with null for the plain custom-tab flow, so the
                // activity always holds the mode of the flow about to open.
                activity.storePendingAuthCallback(authApp)

                // Short-circuiting keeps authApp[0] from being read when authApp is null. If
                // openAuthTab returns false, the same authorize URL opens in an ordinary custom
                // tab.
                if (authApp == null || !MainActivity.openAuthTab(activity, authUrl, authApp[0], authApp[1])) {
                    activity.openCustomTab(authUrl)
                }

                return true
            } catch (e: Exception) {
                e.printStackTrace()
                return true
            }
        } else if (url.startsWith("audio://")) {
            val audio = AudioBridge.getInstance()
            val context = v.context
            val uri = Uri.parse(url)
            // prepare() runs before the host check, so it happens even for a command that is
            // rejected with an error.
            AudioEventQueue.prepare()
            val host = uri.host
            if (host == null) {
                audio.sendCommand(context, "com.pelnorex.leaguesheet.audio.EMIT_ERROR",
                    Collections.singletonMap("message", "unknown_command: <none>"))
                return true
            }

            // Decode the query by hand so repeated and empty values are kept as sent.
            val params = HashMap<String, String>()
            val encodedQuery = uri.encodedQuery
            if (encodedQuery != null) {
                // Pairs are split on '&'. A pair without '=' gets an empty value, and a pair that
                // fails to decode is skipped. A key given twice keeps its last value, and
                // URLDecoder turns '+' into a space. For example, ?a=1&a=2&b&c=x+y gives {a=2,
                // b="", c="x y"}.
                for (pair in encodedQuery.split("&")) {
                    if (pair.isNotEmpty()) {
                        val eq = pair.indexOf('=')
                        val key = if (eq < 0) pair else pair.substring(0, eq)
                        val value = if (eq < 0) "" else pair.substring(eq + 1)
                        try {
                            params[URLDecoder.decode(key, StandardCharsets.UTF_8.name())] =
                                URLDecoder.decode(value, StandardCharsets.UTF_8.name())
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }

            // Hosts are matched exactly and case-sensitively. Commands that take no arguments are
            // sent with null parameters, and an unknown host is reported back as an EMIT_ERROR
            // message that names it.
            when (host) {
                "config" -> audio.sendCommand(context, "com.pelnorex.leaguesheet.audio.CONFIG", params)
                "routepicker" -> {
                    // Tries the output pickers by platform level. On S and later it broadcasts to
                    // the system UI dialog and returns. On R it tries the settings panel and falls
                    // through if the launch throws. Otherwise, or after that failure, it opens
                    // Bluetooth settings and reports an error if that launch also fails.
                    val sdk = Build.VERSION.SDK_INT
                    if (sdk >= Build.VERSION_CODES.S) {
                        context.sendBroadcast(
                            Intent("com.android.systemui.action.LAUNCH_MEDIA_OUTPUT_DIALOG")
                                .setPackage("com.android.systemui")
                                .putExtra("package_name", context.packageName)
                        )
                        return true
                    }
                    if (sdk >= Build.VERSION_CODES.R) {
                        try {
                            context.startActivity(
                                Intent("com.android.settings.panel.action.MEDIA_OUTPUT")
                                    .putExtra("com.android.settings.panel.extra.PACKAGE_NAME", context.packageName)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                            return true
                        } catch (ignored: Exception) {
                        }
                    }
                    try {
                        context.startActivity(
                            Intent("android.settings.BLUETOOTH_SETTINGS")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    } catch (e: Exception) {
                        AudioBridge.reportError("routepicker_unavailable", e.javaClass.simpleName)
                    }
                }
                "playat" -> audio.sendCommand(context, "com.pelnorex.leaguesheet.audio.PLAY_AT", params)
                "next" -> audio.sendCommand(context, "com.pelnorex.leaguesheet.audio.NEXT", null)
                "play" -> audio.sendCommand(context, "com.pelnorex.leaguesheet.audio.PLAY", null)
                "prev" -> audio.sendCommand(context, "com.pelnorex.leaguesheet.audio.PREV", null)
                "seek" -> audio.sendCommand(context, "com.pelnorex.leaguesheet.audio.SEEK", params)
                "sync" -> audio.sendCommand(context, "com.pelnorex.leaguesheet.audio.SYNC", params)
                "pause" -> audio.sendCommand(context, "com.pelnorex.leaguesheet.audio.PAUSE", null)
                "speed" -> audio.sendCommand(context, "com.pelnorex.leaguesheet.audio.SPEED", params)
                "skipforward" -> audio.sendCommand(context, "com.pelnorex.leaguesheet.audio.SKIP_FORWARD", params)
                "webhook" -> audio.sendCommand(context, "com.pelnorex.leaguesheet.audio.WEBHOOK", params)
                "setqueue" -> audio.sendCommand(context, "com.pelnorex.leaguesheet.audio.SET_QUEUE", params)
                "setfeed" -> audio.sendCommand(context, "com.pelnorex.leaguesheet.audio.SET_FEED", params)
                "terminate" -> audio.sendCommand(context, "com.pelnorex.leaguesheet.audio.TERMINATE", null)
                "skipback" -> audio.sendCommand(context, "com.pelnorex.leaguesheet.audio.SKIP_BACK", params)
                else -> audio.sendCommand(context, "com.pelnorex.leaguesheet.audio.EMIT_ERROR",
                    Collections.singletonMap("message", "unknown_command: $host"))
            }
            return true
        } else if (url.lowercase(Locale.getDefault()).startsWith("fileviewer://")) {
            // fileviewer://src=<url>[&theme=dark|light]
            var fileUrl = Uri.parse(url).getQueryParameter("src")
            if (TextUtils.isEmpty(fileUrl)) {
                // Fallback for a src value the URI parser could not split out.
                val idx = url.indexOf("src=")
                if (idx >= 0) {
                    // 4 is the length of "src=". The value runs up to the first '&' and is then
                    // URL-decoded. For example, src=a%2Fb.pdf&theme=dark yields "a/b.pdf". A src
                    // that contains a raw '&' is cut at that point.
                    fileUrl = url.substring(idx + 4)
                    val amp = fileUrl.indexOf('&')
                    if (amp >= 0) {
                        fileUrl = fileUrl.substring(0, amp)
                    }
                    try {
                        fileUrl = URLDecoder.decode(fileUrl, "UTF-8")
                    } catch (ignore: Exception) {
                    }
                }
            }
            if (TextUtils.isEmpty(fileUrl)) {
                Log.e(">>>>>>>>>>>", "fileviewer: missing 'src' parameter in $url")
            } else {
                // Read like src: the documented form fileviewer://src=…&theme=… has no '?'.
                var theme = Uri.parse(url.replaceFirst("fileviewer://", "fileviewer://?")).getQueryParameter("theme")
                if (theme != null) {
                    theme = theme.trim().lowercase(Locale.getDefault())
                }
                // After trimming and lowercasing, only dark and light survive. For example, "Dark
                // " becomes "dark", while "sepia" or a missing theme becomes "automatic".
                val themeMode = if ("dark" != theme && "light" != theme) "automatic" else theme

                // Forward the page's cookies and user-agent to the viewer.
                val cookies = CookieManager.getInstance().getCookie(fileUrl)
                val userAgent = if (v.settings != null) v.settings.userAgentString else null

                // The UI runnable is posted before the download thread starts. FileViewerTask then
                // runs on its own plain thread, off the UI thread.
                activity.runOnUiThread(UiActionRunnable(activity, 4))
                Thread(
                    FileViewerTask(
                        activity, fileUrl, cookies, userAgent, themeMode, 3
                    )
                ).start()
            }
            return true
        } else if (url.lowercase(Locale.getDefault()).startsWith("websocket://")) {
            // Passes the WebView that raised the command, not necessarily the main one.
            WebRenroNex.instance.handleRequest(v, url)
            return true
        } else if (url.startsWith("stripe://")) {
            // The scheme is consumed with no native action.
            return true
        } else if (url.startsWith("wallet://")) {
            val walletBridge = activity.walletBridge
            // With no bridge or controller on the activity, the command is consumed silently.
            walletBridge?.handleCommand(v, url)
            return true
        } else if (url.startsWith("sandbox://")) {
            val sandboxController = activity.sandboxController
            sandboxController?.handleCommand(v, url)
            return true
        } else if (url.startsWith("speechrecognition://")) {
            val speech = SpeechService.instance
            if (url.startsWith("speechrecognition://")) {
                // A URL that Uri cannot parse is consumed without posting any task.
                val uri = try {
                    Uri.parse(url)
                } catch (e: Exception) {
                    return true
                }
                val host = uri.host
                // A missing host becomes an empty command. It then matches no case and posts the
                // same task as an unknown command.
                val command = host?.lowercase(Locale.getDefault()) ?: ""
                when (command) {
                    "stop" -> speech.post(SpeechActionTask(speech, 1))
                    "abort" -> speech.post(SpeechActionTask(speech, 2))
                    "start" -> {
                        // Each option takes the first of two accepted names: language before lang,
                        // interim before interimResults, max before maxAlternatives. A missing
                        // language is sent as an empty string.
                        var language = uri.getQueryParameter("language")
                        val lang = uri.getQueryParameter("lang")
                        if (language == null) {
                            language = lang
                        }
                        val continuous = SpeechService.parseFlag(uri.getQueryParameter("continuous"))
                        val interim = uri.getQueryParameter("interim")
                        val interimResults = uri.getQueryParameter("interimResults")
                        val interimFlag = SpeechService.parseFlag(interim ?: interimResults)
                        var maxParam = uri.getQueryParameter("max")
                        val maxAlternatives = uri.getQueryParameter("maxAlternatives")
                        if (maxParam == null) {
                            maxParam = maxAlternatives
                        }
                        var maxResults = 1
                        try {
                            // The value is at least 1 and defaults to 1. An unparsable value keeps
                            // 1. For example, max=0 gives 1, max=" 3 " gives 3 and max=x gives 1.
                            maxResults = if (maxParam == null) 1 else Math.max(1, maxParam.trim().toInt())
                        } catch (ignored: NumberFormatException) {
                        }
                        speech.post(SpeechStartTask(speech, language ?: "", continuous, interimFlag, maxResults))
                    }
                    else -> speech.post(SpeechActionTask(speech, 3))
                }
            }
            return true

        } else if (url.startsWith("clerk://")) {
            // Recognised; no native handling in this build.
            return true
        } else if (url.startsWith("posthog://")) {
            // Recognised; no native handling in this build.
            return true
        } else if (url.lowercase(Locale.getDefault()).startsWith("vision://")) {
            VisionBridge.handleCommand(Uri.parse(url), v, activity)
            return true
        } else if (url.lowercase(Locale.getDefault()).startsWith("ageassurance://")) {
            // Only the main WebView may hand control back to the app.
            if (v === activity.webView) {
                AgeAssuranceBridge.handleCommand(Uri.parse(url), v)
            }
            // Commands from any other WebView are still consumed, so they never load as
            // navigations.
            return true
        } else if (url.startsWith("setvault://")) {

            val cleanedUrl = url.replace("setvault://", "setvault://xyz.com")
            val cmd = Uri.parse(cleanedUrl)

            // Example: `setvault://key=token&value=abc123&locked=true`
            val name = cmd.getQueryParameter("key")
            // key is required; without it nothing is stored. value may be absent and is passed on
            // as null. The value is locked only when locked equals "true" in any case.
            val data = cmd.getQueryParameter("value")
            val locked = cmd.getQueryParameter("locked")

            if (name != null) {
                val shouldLock = locked != null && locked.equals("true", ignoreCase = true)
                activity.secureVault.setSecureValue(name, data, shouldLock)
            }

            return true
        } else if (url.startsWith("readvault://")) {
            val cleanedUrl = url.replace("readvault://", "readvault://xyz.com")
            // Example: `readvault://key=token`
            val name = Uri.parse(cleanedUrl).getQueryParameter("key")

            if (name != null) {
                // A locked value is released only through the biometric callback. An unlocked
                // value is written to the page at once, and a missing value becomes null.
                if (activity.secureVault.isSecureValueLocked(name)) {
                    // Require biometric/device authentication before exposing the secret.
                    BiometricUtils.createAuthProvider(activity, BiometricCallback(1, activity, name))
                        .authenticate(BiometricUtils.buildPromptInfo(activity))
                } else {
                    val localValue = activity.secureVault.getSecureValue(name)
                    // Quote the key as a JS string literal for the property access.
                    val property = "window[" + JSONObject.quote(name) + "]"
                    val script = if (localValue == null) {
                        "$property = null;"
                    } else {
                        // Quote the stored value as a JS string literal.
                        property + " = " + JSONObject.quote(localValue) + ";"
                    }

                    // The script is always evaluated on the activity's main WebView, even when the
                    // command came from another view.
                    activity.webView.evaluateJavascript(script, null)
                }
            }

            return true
        }

        // Mobile prefixes are checked before legacy ones, so a URL that matches both lists gets
        // the mobile agent. The page's URL is captured before loadUrl, so applyUserAgent receives
        // the page being left.
        for (prefix in AppPaths.mobileUaPrefixes) {
            if (url.startsWith(prefix)) {
                webSettings.userAgentString =
                    "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/98.0.4758.101 Mobile Safari/537.36"
                // The error screen is hidden and the WebView shown before the reload, so the new
                // page is not hidden behind a previous error.
                if (activity.errorLayout.visibility == View.VISIBLE) {
                    activity.errorLayout.visibility = View.GONE
                    v.visibility = View.VISIBLE
                }
                val currentUrl = v.url
                v.loadUrl(url)
                activity.applyUserAgent(true, currentUrl, v)
                return true
            }
        }
        for (prefix in AppPaths.legacyUaPrefixes) {
            if (url.startsWith(prefix)) {
                webSettings.userAgentString =
                    "Mozilla/5.0 (Linux; U; Android 2.2) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1"
                if (activity.errorLayout.visibility == View.VISIBLE) {
                    activity.errorLayout.visibility = View.GONE
                    v.visibility = View.VISIBLE
                }
                val currentUrl = v.url
                v.loadUrl(url)
                activity.applyUserAgent(true, currentUrl, v)
                return true
            }
        }

        // Every URL that gets this far resets the user agent, including those that the branches
        // below consume.
        activity.applyUserAgent(false, null, null)

        // Call logout url and clear webview data
        val logoutUrl = AppPaths.logoutUrl
        // The isNotEmpty check stops an unset logout URL from matching every URL. A matching
        // logout URL is not consumed here, so it continues on to load.
        if (url.startsWith(logoutUrl) && logoutUrl.isNotEmpty()) {
            // remove the webview cookie data
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        }

        // Brightness is restored on any such navigation unless it has been pinned.
        if (activity.brightnessOverridden && !activity.brightnessPinned) {
            MainActivity.restoreBrightness(activity)
        }

        // "push.send.cancel" must be tested before the broader "push.send" check below, which also
        // matches it. Cancelling removes every pending callback and drops the handler.
        if (url.contains("push.send.cancel")) {
            MainActivity.requestNotificationPermission(activity)
            val handler = activity.notificationHandler
            if (handler != null) {
                handler.removeCallbacksAndMessages(null)
                activity.notificationHandler = null
            }
            return true
        } else if (url.startsWith("startnativevideo://")) {
            // Open native video player activity
            val videoUrl = Uri.parse(url.replace("startnativevideo://videostreamurl=", "")).toString()

            val intent = Intent(activity, NativeVideoActivity::class.java)
            intent.putExtra("video_url", videoUrl)
            activity.startActivity(intent)
            return true
        } else if (url.startsWith("bioauth://")) {
            // force biometric scan
            activity.checkBiometricThenUnlock(true, MainCallbacks(activity, 3))

            return true

        } else if (url.startsWith("aiconsent://")) {
            val webView = activity.webView
            // The callback receives the result of the script evaluation.
            webView?.evaluateJavascript("window.aiConsent = true;", AiConsentCallback())
            return true
        } else if (url.startsWith("registerpush://")) {

            MainActivity.requestNotificationPermission(activity)

            return true
        } else if (url.contains("push.send")) {

            // This is a substring test, so any URL containing "push.send" anywhere, including an
            // http link, schedules a notification.
            MainActivity.requestNotificationPermission(activity)

            // schedule a local notification
            MainActivity.showLocalNotification(activity, url)

            return true
        } else if (url.startsWith("getclipboard://")) {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.primaryClip!!.itemCount > 0) {
                val clipboardData = clipboard.primaryClip!!.getItemAt(0).text?.toString() ?: ""
                MainActivity.getWebView(activity).evaluateJavascript("window.clipboarddata = '" + MainActivity.escapeJsString(clipboardData) + "';", null)
                return true
            }
            Toast.makeText(MainActivity.instance, "Clipboard is empty", Toast.LENGTH_SHORT).show()
            return true
        } else if (url.startsWith("getonesignalplayerid://")) {

            OneSignalBridge.getInstance()
            // The page always receives the literal string 'null' as onesignalplayerid.
            MainActivity.getWebView(activity).loadUrl("javascript: var onesignalplayerid = 'null';")

            return true

        } else if (url.startsWith("setonesignalplayerid://")) {
            val cleanedUrl = url.replace("setonesignalplayerid://", "setonesignalplayerid://www.example.com")
            // The inserted host lets Uri parse the query. The user_id is logged and is not passed
            // anywhere else.
            val playerid = Uri.parse(cleanedUrl).getQueryParameter("user_id")
            Log.e(">>>>>>>>>>>", "setonesignalplayerid: $playerid")
            if (playerid != null && playerid.isNotEmpty()) {
                OneSignalBridge.getInstance()
            }
            return true

        } else if (url.startsWith("getfirebaseplayerid://")) {

            // A missing token yields an empty string.
            val firebaseToken = activity.getSharedPreferences("rate_prefs", Context.MODE_PRIVATE).getString("FirebaseToken", "")
            MainActivity.getWebView(activity).loadUrl("javascript: var firebaseplayerid = '$firebaseToken';")

            return true

        } else if (url.startsWith("getappversion://")) {

            // The version and bundle values are fixed strings, not read from the installed
            // package.
            MainActivity.getWebView(activity).loadUrl("javascript: var versionNumber = '1.0.0';var bundleNumber  = '10212045';")

            return true

        } else if (url.startsWith("get-uuid://")) {

            MainActivity.getWebView(activity).loadUrl("javascript: var uuid = '" + activity.androidId + "';")

            return true

        } else if (url.startsWith("cancelinapppurchase://")) {

            activity.openExternalApp("http://support.google.com/googleplay?p=cancelsubsawf")

            return true

        } else if (url.startsWith("enablepulltorefresh://")) {

            // The two commands toggle the swipe-to-refresh control directly. The setting stays
            // until the other command is sent.
            activity.swipeRefresh.isEnabled = true

            return true

        } else if (url.startsWith("disablepulltorefresh://")) {

            activity.swipeRefresh.isEnabled = false

            return true

        } else if (url.startsWith("hidebars://")) {
            val mode = url.substring(url.indexOf('/') + 2)

            val contentView = activity.window.decorView

            if (mode.equals("on")) {
                // The decor view hides the bars, and the WebView gets the matching layout flags so
                // its content is laid out as if the bars were hidden.
                contentView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                MainActivity.getWebView(activity).systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            } else if (mode.equals("off")) {
                contentView.systemUiVisibility = 0
                MainActivity.getWebView(activity).systemUiVisibility = 0
            }

            return true

        } else if (url.startsWith("hapticdiagnostics://")) {
            val diag = MainActivity.getVibrationInfo(activity)
            Log.i(">>>>>>>>>>>", "haptic diagnostics: $diag")
            // The JavaScript evaluation is posted to the UI thread with the collected diagnostics.
            activity.runOnUiThread(JsEvalRunnable(this, diag, 0))
            return true

        } else if (url.startsWith("successhaptic://")) {
            // Each haptic scheme maps to a fixed level: success 1, warning 2, error 3, light 4,
            // medium 5 and heavy 6.
            MainActivity.vibrate(activity, 1)

            return true
        } else if (url.startsWith("warninghaptic://")) {
            MainActivity.vibrate(activity, 2)

            return true
        } else if (url.startsWith("errorhaptic://")) {
            MainActivity.vibrate(activity, 3)

            return true
        } else if (url.startsWith("lighthaptic://")) {
            MainActivity.vibrate(activity, 4)

            return true
        } else if (url.startsWith("mediumhaptic://")) {
            MainActivity.vibrate(activity, 5)

            return true
        } else if (url.startsWith("heavyhaptic://")) {
            MainActivity.vibrate(activity, 6)

            return true
        } else if (
            url.startsWith("displayrewardedad://")
            ||
            url.startsWith("admob://interstitial")
        ) {
            // Ad commands are consumed without effect.
            return true
        } else if (url.startsWith("requestcontactpermission://")) {

            // There are three outcomes: already granted, rationale due, or ask. requestPermissions
            // returns before the user answers, and the answer arrives in the activity's permission
            // callback with request code 1.
            if (ContextCompat.checkSelfPermission(v.context, Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED) {
                Log.d("CONTACTS", "Permission for contacts already accepted")
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                    (v.context as Activity?)!!,
                    Manifest.permission.READ_CONTACTS)) {
                Log.d("CONTACTS", "Permission for contacts denied. Prompt user to enable it in settings.")
            } else {
                ActivityCompat.requestPermissions(
                    (v.context as Activity?)!!,
                    arrayOf(Manifest.permission.READ_CONTACTS),
                    1
                )

                Log.d("CONTACTS", "Permission for contacts now accepted.")
            }

            return true

        } else if (url.startsWith("readcontacts://")) {

            //check contact permission
            if (ContextCompat.checkSelfPermission(v.context, Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED) {

                // With the permission granted, the work runs on a new thread. Without it, the page
                // receives contacts = null at once.
                Thread(
                    DispatchRunnable(
                        25,
                        this
                    )
                ).start()

            } else {

                MainActivity.getWebView(activity).loadUrl("javascript: var contacts = null;")

            }

            return true

        } else if (url.lowercase(Locale.getDefault()).startsWith("actionsheet://")) {
            MainActivity.showActionSheet(activity, Uri.parse(url), v)
            return true
        }

        // While a page is loading, every remaining URL goes to the superclass. The external-app
        // handoffs below apply only once loading has finished; a tel: link tapped during a load,
        // for example, is not handed off.
        if (activity.pageLoading) {
            return super.shouldOverrideUrlLoading(view, url)
        } else if (url.startsWith("wc:")) {
            // wallet connect - override
            try {
                // A missing handler app is ignored and the URL is still consumed.
                activity.openExternalApp(url)
            } catch (ignored: ActivityNotFoundException) {
            }
            return true
        } else if (url.startsWith("mailto:")) {
            // sending Mail
            try {
                activity.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
            } catch (ignored: ActivityNotFoundException) {
            }
            return true
        } else if (url.startsWith("share:") || url.contains("api.whatsapp.com")) {
            //sharing something: share:TEXT opens the system share sheet with the decoded text
            if (url.startsWith("share:")) {
                // substring(6) drops "share:", and the rest is percent-decoded. For example,
                // share:Hello%20world shares "Hello world" through a chooser with no title.
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, Uri.decode(url.substring(6)))
                activity.startActivity(Intent.createChooser(send, null))
            } else {
                activity.openExternalApp(url)
            }
            return true
        } else if (url.startsWith("whatsapp:")) {
            val intent = Intent()
            intent.setPackage("com.whatsapp")
            intent.action = Intent.ACTION_SEND
            intent.type = "text/plain"
            // The send intent targets one package and carries no text.
            activity.startActivity(intent)
            return true
        } else if (url.startsWith("geo:") || url.contains("maps:")) {
            //opening maps activity
            activity.openExternalApp(url)
            return true
        } else if (url.startsWith("market:")) {
            activity.openExternalApp(url)
            return true
        } else if (url.contains("maps.app.goo.gl")) {
            activity.openExternalApp(url)
            return true
        } else if (url.contains("maps.google.com")) {
            activity.openExternalApp(url)
            return true
        } else if (url.startsWith("intent:")) {
            MainActivity.startIntentUrl(activity, url)
            return true
        } else if (url.startsWith("tel:")) {
            activity.openExternalApp(url)
            return true
        } else if (url.startsWith("sms:")) {
            activity.openExternalApp(url)
            return true
        } else if (url.contains("play.google.com")) {
            activity.openExternalApp(url)
            return true
        } else if (url.startsWith("blob:")) {
            // blob URLs are consumed without downloading anything.
            return true
        } else if (url.startsWith("data:")) {

            if (!AppPaths.storagePermitted) {
                Toast.makeText(WebViewApp.instance, "No Storage Permission", Toast.LENGTH_SHORT).show()
                return true
            }

            var fileType: String = "ext"
            // The type is read from the header (data:<mime>[;base64]), not the payload.
            val header = url.substringBefore(",")

            // The header is tested in a fixed order, and the last match wins. For example,
            // data:video/mp4;base64 gives "mp4" and data:image/jpeg gives "jpeg". A header that
            // matches nothing keeps "ext".
            if (header.contains("pdf")) fileType = "pdf"
            if (header.contains("spreadsheetml")) fileType = "xlsx"
            if (header.contains("presentationml")) fileType = "pptx"
            if (header.contains("wordprocessingml")) fileType = "docx"
            if (header.contains("jpeg")) fileType = "jpeg"
            if (header.contains("png")) fileType = "png"
            if (header.contains("mp3")) fileType = "mp3"
            if (header.contains("mp4")) fileType = "mp4"
            if (header.contains("m4a")) fileType = "m4a"

            // Without a comma, indexOf gives -1 and commaIndex is 0, so the whole URL is decoded
            // as the payload.
            val commaIndex = url.indexOf(",") + 1
            val base64String = url.substring(commaIndex)

            // A base64 header decodes the payload as base64. Otherwise the payload is
            // percent-decoded and stored as text bytes.
            val imageBytes = if (header.endsWith(";base64")) Base64.decode(base64String, Base64.DEFAULT) else Uri.decode(base64String).toByteArray()

            val date: String = SimpleDateFormat(
                "dd-MM-yyyy_HHmmss",
                Locale.getDefault()
            ).format(Date())
            // The name follows the pattern download-dd-MM-yyyy_HHmmss.<type> and is saved in the
            // public Downloads folder.
            val filename = "download-$date.$fileType"

            val downloadsFolder =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

            val imageFile = File(downloadsFolder, filename)

            try {
                val fos = FileOutputStream(imageFile)
                // use() closes the stream even when write() throws.
                fos.use { fos.write(imageBytes) }
            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(WebViewApp.instance, "Download failed", Toast.LENGTH_SHORT).show()
                return true
            }

            try {
                // If the file cannot be opened, it stays saved and the toast says where it is.
                DownloadHelper.openFile(activity, imageFile)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(WebViewApp.instance, "Downloaded to Downloads folder.", Toast.LENGTH_SHORT).show()
            }

            return true
        }
        // Each configured external prefix opens in a custom tab instead of inside the WebView.
        for (prefix in AppPaths.externalSchemes) {
            if (prefix !== "" && url.startsWith(prefix)) {
                activity.openCustomTab(url)
                return true
            }
        }

        val extra = v.hitTestResult.extra
        // && binds tighter than ||, so the condition reads as (extra non-null and ending in '#')
        // or a newtab: prefix. The 7 dropped characters are "newtab:".
        if (extra != null && extra.endsWith("#") || url.startsWith("newtab:")) {
            activity.openCustomTab(if (url.startsWith("newtab:")) url.substring(7) else url)
            return true
        }

        // Any URL not matched above is left to the superclass to decide.
        return super.shouldOverrideUrlLoading(view, url)
    }
}
