/*
 * Robolectric tests for push handling. Messages go straight to
 * MyFirebaseMessagingService.onMessageReceived, and the tests check posted notifications, the
 * static PushDataQueue, and the scripts or URLs RecordingWebView captured. The queue and
 * MainActivity.instance are static, so each test clears them first. push.send notifications are
 * checked by advancing the main looper's clock.
 */
package com.pelnorex.leaguesheet

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import push.PushDataQueue
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class PushTest {
    /**
     * Getters, not fields: every use of service builds and creates a new service instance.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val service get() = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    /** FCM's part: a message as it hands it over, notification fields under their wire keys ("gcm.n.*"). */
    private fun message(vararg data: Pair<String, String>) =
        RemoteMessage.Builder("100000000000@fcm.googleapis.com").setData(mapOf(*data)).build()

    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java,
        Intent(app, MainActivity::class.java).putExtra("skipBiometric", true)).setup().get()

    /** The page navigates to url. */
    @Before
    fun clear() {
        RecordingWebView.scripts.clear()
        PushDataQueue.pending.clear()
        // With no activity instance, a data message finds no page.
        MainActivity.instance = null
    }

    @Test
    fun notificationMessagePostsOneWhoseTapOpensItsUrl() {
        // Each round builds a fresh service, so one notification in the end does not rest on state
        // kept in one service object.
        for (match in 6..7) service.onMessageReceived(message("gcm.n.e" to "1", "gcm.n.title" to "Kick-off",
            "gcm.n.body" to "Match starts", "url" to "https://ownsite.example/match/$match"))
        // The second replaces the first, and its tap opens its own URL.
        val n = posted.allNotifications.single()
        assertEquals("Kick-off", n.extras.getCharSequence("android.title").toString())
        // savedIntent is the Intent inside the PendingIntent; launching MainActivity with it must
        // load the tapped URL and leave the data queue empty.
        val tap = shadowOf(n.contentIntent).savedIntent
        val opened = Robolectric.buildActivity(MainActivity::class.java, tap.putExtra("skipBiometric", true)).setup().get()
        assertEquals("https://ownsite.example/match/7", shadowOf(opened.webView).lastLoadedUrl)
        assertTrue(PushDataQueue.pending.isEmpty())
    }

    @Test
    fun dataMessageWaitsForThePageThenReachesIt() {
        service.onMessageReceived(message("score" to "2-1"))
        // A data-only message with no page waits in the queue and posts no notification.
        assertEquals(1, PushDataQueue.pending.size)
        assertTrue(posted.allNotifications.isEmpty())
        val main = main()
        // The replayed onPageFinished flushes the queue into one onPushData call with dropped 0.
        shadowOf(main.webView).webViewClient.onPageFinished(main.webView, main.webView.url) // the WebView's part
        assertTrue(PushDataQueue.pending.isEmpty())
        assertTrue(RecordingWebView.scripts.toString(), RecordingWebView.scripts.any { it.contains("window['onPushData']({\"messages\":[{\"score\":\"2-1\"}],\"dropped\":0})") })
        // With the page there, the next one goes straight to it.
        service.onMessageReceived(message("score" to "3-1"))
        // With a page present, the message is evaluated at once instead of being queued.
        assertTrue(RecordingWebView.scripts.last().contains("{\"score\":\"3-1\"}"))
    }

    @Test
    fun newTokenIsStoredAndHandedToThePage() {
        // The token is stored before any activity exists; getfirebaseplayerid later loads it as a
        // javascript: URL.
        service.onNewToken("tok-1")
        val a = main()
        go(a, "getfirebaseplayerid://")
        assertEquals("javascript: var firebaseplayerid = 'tok-1';", shadowOf(a.webView).lastLoadedUrl)
    }

    @Test
    fun pushSendPostsALocalNotificationAndCancelDropsIt() {
        val a = main()
        go(a, "https://ownsite.example/push.send?title=Reminder&body=Training&seconds=60")
        // idleFor moves the looper clock past the 60 s asked for, so the delayed post runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("Training", posted.getNotification(0).extras.getCharSequence("android.text").toString())
        assertNull(a.notificationHandler)
        // Emptying the shadow's list means the later check sees only new posts.
        app.getSystemService(NotificationManager::class.java)!!.cancelAll()
        go(a, "https://ownsite.example/push.send?title=Reminder&body=Later&seconds=60")
        go(a, "https://ownsite.example/push.send.cancel")
        // After cancel, the same wait posts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(posted.allNotifications.isEmpty())
    }

    @Test
    fun registerPushAsksForNotificationsAndADenialStoresNoToken() {
        val a = main()
        go(a, "registerpush://")
        val request = shadowOf(a).lastRequestedPermission
        // Request code 10 asks only for POST_NOTIFICATIONS; the result -1 below is
        // PERMISSION_DENIED.
        assertEquals(10, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions)
        a.onRequestPermissionsResult(10, request.requestedPermissions, intArrayOf(-1))
        assertTrue(a.notificationPermissionDenied)
        assertNull(a.getSharedPreferences("rate_prefs", 0).getString("FirebaseToken", null))
    }
}
