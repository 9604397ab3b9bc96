package app.web

import com.pelnorex.leaguesheet.go
import com.pelnorex.leaguesheet.pageRequest
import com.pelnorex.leaguesheet.RecordingWebView
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.browser.auth.AuthTabIntent
import androidx.browser.customtabs.CustomTabsIntent
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pelnorex.leaguesheet.MainActivity
import com.pelnorex.leaguesheet.videoplayer.NativeVideoActivity
import java.time.Duration
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SignInVideoWalletSheetAgeTest {
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter through the controller, so the activity is read fresh after newIntent.
     */
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        RecordingWebView.scripts.clear()
        controller = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("skipBiometric", true)).setup()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The WebView's client, used to call shouldOverrideUrlLoading directly with a sub-frame
     * request.
     */
    private val client get() = shadowOf(activity.webView).webViewClient

    /** The page navigates to url. */
    private fun go(url: String) = go(activity, url)

    /** The object handed to window.NAME(...) by the last script that calls it. */
    private fun lastCall(name: String) = JSONObject(RecordingWebView.scripts.last { it.contains("window.$name(") }
        .substringAfter("window.$name(").substringBefore(");}"))

    @Test
    fun oauthOpensAnAuthTabForHttpsAndItsResultsReachThePage() {
        val signIn = "oauth://?url=" + Uri.encode("https://id.example/authorize") + "&type=https"
        go(signIn)
        val tab = shadowOf(activity).nextStartedActivityForResult
        // type=https selects an Auth Tab whose HTTPS redirect host is the app's own host.
        assertTrue(tab.intent.getBooleanExtra(AuthTabIntent.EXTRA_LAUNCH_AUTH_TAB, false))
        assertEquals("ownsite.example", tab.intent.getStringExtra(AuthTabIntent.EXTRA_HTTPS_REDIRECT_HOST))

        // The URL from a successful result is loaded into the WebView unchanged.
        shadowOf(activity).receiveResult(tab.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("https://ownsite.example/cb?code=42")))
        assertEquals("https://ownsite.example/cb?code=42", shadowOf(activity.webView).lastLoadedUrl)

        go(signIn)
        // A verification failure with no data reaches the page as onAuthCallbackError with the
        // redirect host and a numeric code.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, AuthTabIntent.RESULT_VERIFICATION_FAILED, null)
        idle()
        assertTrue(RecordingWebView.scripts.last().contains("window.onAuthCallbackError('ownsite.example', 2)"))
    }

    @Test
    fun oauthWithoutHttpsOpensACustomTab() {
        go("oauth://?url=" + Uri.encode("https://id.example/authorize"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://id.example/authorize", intent.dataString)
        // Without type=https, a VIEW intent for the authorize URL is started with a Custom Tabs
        // session extra.
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        // The provider returns to the app's scheme, which opens MainActivity and its path on the app's site.
        val back = Intent(Intent.ACTION_VIEW, Uri.parse("leaguesheets://auth/cb?code=X")).addCategory(Intent.CATEGORY_BROWSABLE)
        // MainActivity must be the only activity that resolves the app's scheme.
        val handlers = activity.packageManager.queryIntentActivities(back, 0).map { it.activityInfo.name }
        assertEquals(listOf(MainActivity::class.java.name), handlers)
        // newIntent maps the deep link's path and query onto the app's https host.
        controller.newIntent(back)
        assertEquals("https://ownsite.example/auth/cb?code=X", shadowOf(activity.webView).lastLoadedUrl)
    }

    @Test
    fun startNativeVideoPlaysTheStream() {
        // The stream URL follows videostreamurl= without any encoding.
        go("startnativevideo://videostreamurl=https://cdn.example/v.m3u8")
        val started = shadowOf(activity).nextStartedActivity
        // The player is built from the intent MainActivity started, so the URL must travel in that
        // intent.
        val player = Robolectric.buildActivity(NativeVideoActivity::class.java, started).setup().get()
        assertEquals("https://cdn.example/v.m3u8", shadowOf(player.videoView).videoURIString)
    }

    @Test
    fun walletDownloadsThePassFromTheServerAndOpensIt() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("PK-pass-bytes"))
        server.start()
        go("wallet://pkpass?url=" + Uri.encode(server.url("/p.pkpass").toString()))
        val deadline = System.currentTimeMillis() + 10_000
        // Waits up to 10 s for the download to finish and the event script to be posted, idling
        // the main looper each pass.
        while (RecordingWebView.scripts.none { it.contains("onWalletEvent(") } && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        server.shutdown()

        assertEquals("success", lastCall("onWalletEvent").getString("status"))
        val opened = shadowOf(activity).nextStartedActivity
        // After a successful download, the pass is opened with the pkpass MIME type.
        assertEquals("application/vnd.apple.pkpass", opened.type)

        // Without a url parameter, the reply carries the error "missing param".
        go("wallet://pkpass")
        assertEquals("missing param", lastCall("onWalletEvent").getString("error"))
    }

    @Test
    fun actionSheetShowsItsOptionsAndATapSendsItsEvent() {
        // Options keep their query order, so Edit is index 0 and Delete is index 1.
        go("actionsheet://?id=s1&title=Pick&option=Edit&option=Delete")
        val dialog = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(dialog.isShowing)
        val delete = dialog.window!!.decorView.findViewsWithText("Delete")
        delete.single().performClick()
        // A second of looper time lets the dismissal and the callback script run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertFalse(dialog.isShowing)
        val event = lastCall("onActionSheetEvent")
        assertEquals("s1", event.getString("id"))
        assertEquals(1, event.getInt("index"))

        // Dragging the sheet down cancels its dialog.
        go("actionsheet://?option=Edit")
        // Cleared so that lastCall can only read the cancel event.
        RecordingWebView.scripts.clear()
        ShadowDialog.getLatestDialog().cancel()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(lastCall("onActionSheetEvent").getBoolean("cancelled"))

        // A tap outside the sheet cancels it.
        go("actionsheet://?option=Edit")
        RecordingWebView.scripts.clear()
        // touch_outside is the bottom sheet's area outside the content; clicking it cancels the
        // dialog.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(com.google.android.material.R.id.touch_outside)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(lastCall("onActionSheetEvent").getBoolean("cancelled"))
    }
    @Test
    fun ageAssuranceAnswersEachCommandAndRefusesBadGates() {
        fun ask(url: String): JSONObject {
            go(url)
            return lastCall("__onPelnorexAgeAssurance")
        }
        // Gates 18,13,18 come back as [18,13], with the duplicate dropped and first-seen order
        // kept; without configuration, raw reason is not_configured.
        val check = ask("ageassurance://check?id=a1&gates=18,13,18")
        assertEquals("not_configured", check.getJSONObject("raw").getString("reason"))
        assertEquals("a1", check.getString("requestId"))
        assertEquals("[18,13]", check.getJSONArray("gates").toString())
        // resolve answers with the gates [13,16,18].
        assertEquals("[13,16,18]", ask("ageassurance://resolve").getJSONArray("gates").toString())
        assertEquals("no_result", ask("ageassurance://last").getJSONObject("raw").getString("reason"))
        assertEquals("INVALID_GATES", ask("ageassurance://check?gates=18,x").getJSONObject("raw").getString("errorCode"))
        // Three gates pass in the first check, but four are refused with TOO_MANY_GATES.
        assertEquals("TOO_MANY_GATES", ask("ageassurance://check?gates=1,2,3,4").getJSONObject("raw").getString("errorCode"))
        assertEquals("UNKNOWN_COMMAND", ask("ageassurance://verify").getJSONObject("raw").getString("errorCode"))

        go("ageassurance://forget")
        assertTrue(RecordingWebView.scripts.last().contains("window.__onPelnorexAgeAssuranceForget()"))
        // A sub-frame's navigation to the scheme is swallowed, unanswered.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, pageRequest("ageassurance://resolve", mainFrame = false)))
        idle()
        assertTrue(RecordingWebView.scripts.last().contains("Forget()"))
    }
}

/**
 * Collects the views whose text matches into a list; the action sheet test uses it to find its
 * Delete option.
 */
private fun android.view.View.findViewsWithText(text: String): List<android.view.View> {
    val found = ArrayList<android.view.View>()
    findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT)
    return found
}
