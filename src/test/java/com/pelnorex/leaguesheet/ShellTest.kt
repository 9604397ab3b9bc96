/*
 * Robolectric tests for the web shell around the page. Each test opens a fresh MainActivity,
 * reaches the AppWebClient and ChromeClient it installed through the WebView shadow, and drives
 * them with navigations, error, permission and dialog callbacks. Results are read from
 * RecordingWebView's loads and scripts, started activities, dialogs and preferences. AppPaths and
 * SandboxController hold static state, which @After puts back.
 */
package com.pelnorex.leaguesheet

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.HttpAuthHandler
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import app.web.AppPaths
import app.web.AppWebClient
import app.web.ChromeClient
import app.web.InsetsCallback
import app.web.SandboxController
import app.web.ServiceWorkerInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowJsPromptResult

/** The web shell's own jobs, through the clients MainActivity sets on its WebView (J5–J9, J26, J27, J30, J31). */
@RunWith(RobolectricTestRunner::class)
class ShellTest {
    private lateinit var main: MainActivity
    private val app get() = RuntimeEnvironment.getApplication()
    private val web get() = main.webView
    /**
     * The cast fails if MainActivity installs a client of another class.
     */
    private val client get() = shadowOf(web).webViewClient as AppWebClient
    private val chrome get() = shadowOf(web).webChromeClient as ChromeClient
    private val scripts get() = RecordingWebView.scripts

    @Before
    fun start() {
        // Both lists are static, so they are cleared before the activity loads its first page.
        RecordingWebView.loads.clear()
        scripts.clear()
        val intent = Intent(app, MainActivity::class.java).putExtra("skipBiometric", true)
        main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @After
    fun settings() {
        // Without this reset, the next test would start with the sandbox host or the user-agent
        // prefixes left over.
        AppPaths.baseUrl = "https://ownsite.example/"
        AppPaths.mobileUaPrefixes = arrayOf()
        SandboxController.sandboxActive = false
    }


    /** The page navigates to url; true when the app took it. */
    private fun go(url: String) = go(main, url)

    private fun started(): Intent = shadowOf(app).nextStartedActivity
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Taps a button of the dialog on screen; AlertDialog hands the tap on through its Handler. */
    private fun tap(dialog: AlertDialog, which: Int) {
        // Without the idle the listener would not yet have run when the test reads its answer.
        dialog.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * Only a code and a description; tests pass -2, WebViewClient.ERROR_HOST_LOOKUP.
     */
    private fun error(code: Int) = object : WebResourceError() {
        override fun getErrorCode() = code
        override fun getDescription() = "failed"
    }

    @Test
    fun sandboxIsSetClearedAndDroppedWhenItsHostFails() {
        // The host becomes the https base URL; it is loaded and saved in sandbox_prefs.
        assertTrue(go("sandbox://set?host=staging.ownsite.example"))
        assertEquals("https://staging.ownsite.example", AppPaths.baseUrl)
        assertEquals("https://staging.ownsite.example", RecordingWebView.loads.last())
        assertEquals("staging.ownsite.example", app.getSharedPreferences("sandbox_prefs", 0).getString("SandboxHost", null))
        // Restored at the next start, a sandbox host that fails to load turns sandbox mode off.
        SandboxController.sandboxReloading = true
        client.onReceivedError(web, pageRequest("https://staging.ownsite.example/"), error(-2))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(SandboxController.sandboxActive)
        assertEquals("https://ownsite.example/", RecordingWebView.loads.last())
        assertNull(app.getSharedPreferences("sandbox_prefs", 0).getString("SandboxHost", null))
        // A start_url with a non-web scheme is refused with a dialog instead of a load.
        go("sandbox://set?start_url=ftp://x")
        assertTrue(latestDialog().findViewById<android.widget.TextView>(android.R.id.message)!!.text.startsWith("Invalid sandbox parameters"))
    }

    @Test
    fun pageLoadingShell() {
        // Offline, a failed page shows the error view; retry reloads it.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        client.onReceivedError(web, pageRequest(web.url!!), error(-2))
        assertEquals(View.VISIBLE, main.errorLayout.visibility)
        // Retry hides the error layout at once.
        main.findViewById<View>(R.id.retryButton)!!.performClick()
        assertEquals(View.GONE, main.errorLayout.visibility)
        // A user-agent prefix sets its user agent; the next ordinary page gets the default back.
        AppPaths.mobileUaPrefixes = arrayOf("https://m.partner.example/")
        client.onReceivedError(web, pageRequest(web.url!!), error(-2)) // the error page is up again
        // Taken by the app and loaded with the other user agent; it also hides the error layout
        // the last error put up.
        assertTrue(go("https://m.partner.example/table"))
        assertEquals(View.GONE, main.errorLayout.visibility)
        assertTrue(web.settings.userAgentString.contains("Chrome/98"))
        go("https://ownsite.example/next")
        assertFalse(web.settings.userAgentString.contains("Chrome/98"))
        // The logout URL clears the cookies and still loads.
        CookieManager.getInstance().setCookie("https://ownsite.example", "session=1")
        // False: the WebView still loads the logout page itself, after the cookies are gone.
        assertFalse(go(AppPaths.logoutUrl))
        assertNull(CookieManager.getInstance().getCookie("https://ownsite.example"))
        go("aiconsent://")
        assertEquals("window.aiConsent = true;", scripts.last())
        // A keyboard-mode request made while the keyboard animates is applied as its next animation starts.
        val keyboard = InsetsCallback(main)
        val animation = WindowInsetsAnimationCompat(WindowInsetsCompat.Type.ime(), null, 200)
        keyboard.onPrepare(animation)
        go("preventdefault://autoscroll?enabled=false")
        // While an animation runs, the request is only recorded.
        assertTrue(main.resizePending)
        keyboard.onEnd(animation)
        keyboard.onPrepare(animation)
        // The mask drops the state bits of softInputMode, so only the adjust mode is compared.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
            main.window.attributes.softInputMode and WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
        assertFalse(main.resizePending)
        var cancelled = false
        // The handler must be cancelled even when no error details are given.
        client.onReceivedSslError(web, object : SslErrorHandler() { override fun cancel() { cancelled = true } }, null as SslError?)
        assertTrue(cancelled)
    }

    @Test
    fun dialogsForThePage() {
        var answer = ""
        // The receiver gets the JsResult back once confirm or cancel is called; its result flag
        // says which.
        fun jsResult() = JsResult { answer = if (it.result) "confirm" else "cancel" }
        chrome.onJsConfirm(web, "", "Leave?", jsResult())
        tap(latestDialog(), DialogInterface.BUTTON_POSITIVE)
        assertEquals("confirm", answer)
        // A shadow-made prompt result lets the test ask whether cancel was called.
        val prompt = ShadowJsPromptResult.newInstance()
        chrome.onJsPrompt(web, "", "Name?", "Sam", prompt)
        tap(latestDialog(), DialogInterface.BUTTON_NEGATIVE)
        assertTrue(shadowOf(prompt).wasCancelled())
        // HTTP auth: both fields are required, then the credentials go to the server.
        var credentials = ""
        client.onReceivedHttpAuthRequest(web, object : HttpAuthHandler() {
            override fun proceed(user: String, password: String) { credentials = "$user:$password" }
            override fun cancel() {}
        }, "ownsite.example", "realm")
        val auth = latestDialog()
        // The first click with empty fields must not proceed; the username error shows and the
        // same dialog is filled in after.
        auth.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(main.getString(R.string.user_name_required), auth.findViewById<EditText>(R.id.username)!!.error)
        auth.findViewById<EditText>(R.id.username)!!.setText("sam")
        auth.findViewById<EditText>(R.id.password)!!.setText("pw")
        auth.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("sam:pw", credentials)
        // Geolocation: asked with 5454, answered once granted.
        var allowed: Boolean? = null
        // The prompt asks for location with request code 5454; the callback is answered only when
        // the permission result arrives.
        chrome.onGeolocationPermissionsShowPrompt("https://ownsite.example", GeolocationPermissions.Callback { _, allow, _ -> allowed = allow })
        assertEquals(5454, shadowOf(main).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The shadow grant makes the activity's own permission check agree with grant result 0.
        main.onRequestPermissionsResult(5454, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(0))
        assertEquals(true, allowed)
        // A page's camera request: without the permission it is asked for with 846; with it, the page gets the camera.
        var granted: List<String>? = null
        fun cameraRequest() = object : PermissionRequest() {
            override fun getOrigin() = Uri.parse("https://ownsite.example")
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<String>) { granted = resources.toList() }
            override fun deny() { granted = emptyList() }
        }
        chrome.onPermissionRequest(cameraRequest())
        assertEquals(846, shadowOf(main).lastRequestedPermission.requestCode)
        // The first request is left unanswered and dropped before the second is made.
        main.pendingPermissionRequest = null
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        chrome.onPermissionRequest(cameraRequest())
        // With CAMERA granted, the page gets exactly the video resource at once.
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), granted)
    }

    @Test
    fun newTabsAndExternalApps() {
        assertTrue(go("newtab:https://partner.example/rules"))
        assertEquals("https://partner.example/rules", started().data.toString())
        // A script-opened window: its URL opens in a Custom Tab with all the URL's cookies; the window loads nothing.
        CookieManager.getInstance().setCookie("https://partner.example", "a=1")
        CookieManager.getInstance().setCookie("https://partner.example", "b=2")
        // The transport hands onCreateWindow's new WebView back; true means the window was
        // accepted, and its client then takes the load.
        val transport = web.WebViewTransport()
        assertTrue(chrome.onCreateWindow(web, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport)))
        assertTrue(shadowOf(transport.webView).webViewClient.shouldOverrideUrlLoading(transport.webView, "https://partner.example/login"))
        val tab = started()
        assertEquals("https://partner.example/login", tab.data.toString())
        // The cookies come as a list extra, one entry per cookie, in CookieManager's order.
        assertEquals(listOf("a=1", "b=2"), tab.getStringArrayListExtra("android.webkit.CookieManager.COOKIE"))
        assertTrue(go("mailto:coach@ownsite.example"))
        assertEquals(Intent.ACTION_SENDTO, started().action)
        assertTrue(go("tel:+15550100"))
        assertEquals("tel:+15550100", started().data.toString())
        assertTrue(go("cancelinapppurchase://"))
        assertEquals("http://support.google.com/googleplay?p=cancelsubsawf", started().data.toString())
        assertTrue(go("https://play.google.com/store/apps/details?id=com.example.app"))
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app", started().data.toString())
        assertTrue(go("https://maps.app.goo.gl/xyz"))
        assertEquals("https://maps.app.goo.gl/xyz", started().data.toString())
        // share: opens the system share sheet with its text.
        assertTrue(go("share:Match%20at%207"))
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Match at 7", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // An intent: URL whose app is missing falls back to its browser URL.
        shadowOf(app).checkActivities(true)
        assertTrue(go("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;S.browser_fallback_url=https%3A%2F%2Fownsite.example%2Fscan;end"))
        assertEquals("https://ownsite.example/scan", RecordingWebView.loads.last())
        // The URL is still reported taken when nothing can be started.
        assertTrue(go("mailto:coach@ownsite.example")) // no mail app: nothing opens
    }

    @Test
    fun deviceFeatures() {
        go("successhaptic://")
        assertTrue(shadowOf(app.getSystemService(android.os.Vibrator::class.java)).isVibrating)
        go("hapticdiagnostics://")
        assertTrue(scripts.last().startsWith("var pelnorexHaptics = {hasVibrator:"))
        app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("t", "it's 3-1"))
        go("getclipboard://")
        // The text sits in single quotes with its apostrophe backslash-escaped.
        assertEquals("window.clipboarddata = 'it\\'s 3-1';", scripts.last())
        go("get-uuid://")
        assertEquals("javascript: var uuid = '${main.androidId}';", RecordingWebView.loads.last())
        go("requestcontactpermission://")
        assertEquals(1, shadowOf(main).lastRequestedPermission.requestCode)
        go("readcontacts://")
        // Without READ_CONTACTS the answer is null; with it the answer comes only after a short
        // wait and a looper idle.
        assertEquals("javascript: var contacts = null;", RecordingWebView.loads.last())
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        go("readcontacts://")
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(RecordingWebView.loads.last().startsWith("javascript: var contacts = ["))
    }

    @Test
    fun screenControls() {
        go("hidebars://on")
        assertTrue(main.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)
        go("disablepulltorefresh://")
        assertFalse(main.swipeRefresh.isEnabled)
        (shadowOf(web).getJavascriptInterface("RefreshBridge") as app.web.RefreshBridge).setRefreshEnabled(true)
        // The bridge's call is posted to the main thread; the idle runs it.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.swipeRefresh.isEnabled)
        // A pull reloads the page; the spinner stops once it has loaded.
        fun touch(action: Int, y: Float) = main.swipeRefresh.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 100f, y, 0))
        // A drag from 10 to 600 px at x 100 is far enough for the layout to start refreshing on
        // release.
        touch(android.view.MotionEvent.ACTION_DOWN, 10f)
        touch(android.view.MotionEvent.ACTION_MOVE, 300f)
        touch(android.view.MotionEvent.ACTION_MOVE, 600f)
        touch(android.view.MotionEvent.ACTION_UP, 600f)
        // The host's part: the spinner's animation ends at a frame (Robolectric draws none).
        val spinner = (0 until main.swipeRefresh.childCount).map { main.swipeRefresh.getChildAt(it) }.first { it !== web }
        // The spinner's start animation is ended by reflection, which starts the refresh; the
        // WebView must have reloaded exactly once.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
        assertEquals(1, shadowOf(web).reloadInvocations)
        assertTrue(main.swipeRefresh.isRefreshing)
        client.onPageFinished(web, web.url)
        assertFalse(main.swipeRefresh.isRefreshing)
        (shadowOf(web).getJavascriptInterface("OverlayBridge") as app.web.OverlayBridge).setOverlaysContent(true)
        // The overlay call is posted too; once it runs, edgeToEdgeOverride is set.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.edgeToEdgeOverride)
        // Back goes back in the page's history.
        shadowOf(web).pushEntryToHistory("https://ownsite.example/a")
        shadowOf(web).pushEntryToHistory("https://ownsite.example/b")
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
    }

    @Test
    fun featuresNotInThisBuildAnswerTheirEvent() {
        assertTrue(go("stripe://checkout"))
        // A scheme this build lacks is still taken and answered with a custom event naming it.
        assertTrue(scripts.last().contains("pelnorex-feature-not-included',{detail:{scheme:'stripe'}}"))
    }

    @Test
    fun serviceWorkersAndUrlDispatch() {
        val sw = HostServiceWorkers.controller.client as ServiceWorkerInterceptor
        // Null lets the WebView fetch the script itself.
        assertNull(sw.shouldInterceptRequest(pageRequest("https://ownsite.example/sw.js")))
        (shadowOf(web).getJavascriptInterface("SwCapabilityBridge") as app.web.SwCapabilityBridge).setCapable(true)
        // The flag is stored per host under sw_capable_ followed by the host.
        assertTrue(main.preferences.getBoolean("sw_capable_ownsite.example", false))
        (shadowOf(web).getJavascriptInterface("UrlDispatcher") as app.web.UrlDispatcher).dispatch("aiconsent%3A%2F%2F")
        // dispatch takes a percent-encoded URL and handles it like a navigation; its work is
        // posted, hence the idle.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("window.aiConsent = true;", scripts.last())
    }
}
