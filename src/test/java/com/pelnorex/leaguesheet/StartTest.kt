/*
 * Checks the path from the launcher to MainActivity's first page under Robolectric. launch()
 * builds the splash activity from the manifest's launch intent, follows the activity it starts to
 * MainActivity and sets that up. pageLoaded() plays the WebView host by calling the client's
 * onPageFinished with the last loaded URL. RecordingWebView's load and script lists outlive a
 * single test, so clear() empties them before each one, and checks such as scripts.last() depend
 * on that. The share and deep-link tests build MainActivity directly with the skipBiometric extra
 * set, bypassing the splash screen.
 */
package com.pelnorex.leaguesheet

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.web.AppPaths
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun clear() {
        RecordingWebView.loads.clear()
        RecordingWebView.scripts.clear()
    }

    /** Launches the launcher activity as Android does and follows it to the activity it starts. */
    private fun launch(extras: Intent.() -> Unit = {}): MainActivity {
        // Lets a test add to the launch intent, such as the url extra in
        // notificationUrlIsLoadedInsteadOfTheStartUrl.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extras)
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launcher).setup().get()
        // Runs the splash screen's posted work so that it has started its next activity before the
        // queue is read.
        shadowOf(Looper.getMainLooper()).idle()
        // idle() runs only work that is already due. If the start were posted with a delay, this
        // would be null and the next line would throw.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    /** The host's part: the WebView tells its client that the page has loaded. */
    private fun pageLoaded(main: MainActivity) =
        shadowOf(main.webView).webViewClient.onPageFinished(main.webView, shadowOf(main.webView).lastLoadedUrl)

    @Test
    fun launcherEndsOnMainActivityLoadingTheStartUrl() {
        assertTrue(app is WebViewApp)
        val main = launch()
        // With no url extra, the first load is AppPaths.baseUrl.
        assertEquals(AppPaths.baseUrl, shadowOf(main.webView).lastLoadedUrl)
        // WebViewApp's set-up: the download channel and the periodic WebSocket refresh.
        assertNotNull(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("offline_download"))
        // get() blocks on the future, and single() also requires exactly one work request under
        // that name.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("pelnorex-ws-refresh").get()
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
    }

    @Test
    fun notificationUrlIsLoadedInsteadOfTheStartUrl() {
        // This passes only if the splash activity copies the url extra onto the intent it starts,
        // because MainActivity is built from that intent.
        val main = launch { putExtra("url", "https://ownsite.example/news/7") }
        assertEquals("https://ownsite.example/news/7", shadowOf(main.webView).lastLoadedUrl)
    }

    @Test
    fun sharedTextReachesThePageOnceItHasLoaded() {
        val share = Intent(app, MainActivity::class.java).setAction(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "Match at 7, \"bring boots\"").putExtra("skipBiometric", true)
        val main = Robolectric.buildActivity(MainActivity::class.java, share).setup().get()
        // Sharing does not change the first load: the start URL is still loaded.
        assertEquals(AppPaths.baseUrl, shadowOf(main.webView).lastLoadedUrl)
        // Until the page has loaded, the text waits in pendingShareText.
        assertEquals("Match at 7, \"bring boots\"", main.pendingShareText)
        pageLoaded(main)
        // The expected script has the quotes inside the text escaped as \" within the JavaScript
        // string literal.
        assertTrue(RecordingWebView.scripts.any { it.contains("window.sharedText = \"Match at 7, \\\"bring boots\\\"\"") })
        // last() requires the onSharedData call to be the final script, after the assignments to
        // window.sharedText and window.deepLink.
        assertTrue(RecordingWebView.scripts.last().contains("window.onSharedData(window.sharedText, window.deepLink)"))
        // The field is cleared once the text has been handed to the page.
        assertNull(main.pendingShareText)
    }

    @Test
    fun deepLinkIsLoadedAndHandedToThePage() {
        val link = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://ownsite.example/team/12"))
            .setClass(app, MainActivity::class.java).putExtra("skipBiometric", true)
        val main = Robolectric.buildActivity(MainActivity::class.java, link).setup().get()
        // A deep link replaces the start URL as the first load.
        assertEquals("https://ownsite.example/team/12", shadowOf(main.webView).lastLoadedUrl)
        pageLoaded(main)
        // The assertion expects every / in the quoted URL to be escaped as \/.
        assertTrue(RecordingWebView.scripts.any { it.contains("window.deepLink = \"https:\\/\\/ownsite.example\\/team\\/12\"") })
        assertNull(main.pendingDeepLink)
    }
}
