package com.pelnorex.leaguesheet

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.pelnorex.leaguesheet.audio.AudioService
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject
import org.junit.After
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
import org.robolectric.android.controller.ServiceController

/** J15: audio:// commands reach AudioService through AudioBridge, and its events come back to the page. */
@RunWith(RobolectricTestRunner::class)
class BackgroundAudioTest {
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    /**
     * Stays null until the first command is delivered; the same controller then receives every
     * later intent and is destroyed in tearDown.
     */
    private var service: ServiceController<AudioService>? = null

    @Before fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                return when {
                    path.endsWith(".wav") -> MockResponse().setHeader("Content-Type", "audio/wav").setBody(Buffer().write(wav()))
                    // This branch must come before the plain /feed branch, because that prefix
                    // also matches "/feed?after=b".
                    path.startsWith("/feed?after=b") -> MockResponse().setBody("""{"tracks":[${track("c")}]}""")
                    path.startsWith("/feed") -> MockResponse().setBody("""{"tracks":[${track("a")},${track("b")}]}""")
                    path.startsWith("/broken") -> MockResponse().setResponseCode(500)
                    else -> MockResponse()
                }
            }
        }
        server.start()
        RecordingWebView.scripts.clear()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After fun tearDown() {
        service?.destroy()
        server.shutdown()
    }

    /**
     * Each track's url points at the server's own .wav path, so the player fetches its audio from
     * the dispatcher.
     */
    private fun track(id: String) =
        """{"id":"$id","url":"${server.url("/$id.wav")}","title":"Track $id","author":"Band"}"""

    /** Half a second of 8 kHz 16-bit mono silence. */
    private fun wav(): ByteArray {
        // 8000 data bytes at a byte rate of 16000 per second (8000 Hz, 2 bytes per mono sample)
        // make 0.5 s, behind a standard 44-byte RIFF/PCM header.
        val data = 8000
        return ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data).array()
    }

    /** The page navigates to audio://HOST?q; the system's part (running the started service) is played here. */
    private fun command(host: String, vararg q: Pair<String, String>, deliver: Boolean = true) {
        // Values are Uri-encoded so that JSON track lists survive inside the query.
        val url = "audio://$host?" + q.joinToString("&") { "${it.first}=${Uri.encode(it.second)}" }
        go(activity, url)
        // The started intent is always taken off the queue, even when it is not delivered, so it
        // cannot leak into the next command.
        val intent: Intent = shadowOf(app).nextStartedService
        // Leaving the command undelivered means no answer ever comes back, which is what the
        // timeout test needs.
        if (!deliver) return
        // buildService(...).create() only runs onCreate, so each intent is passed to
        // onStartCommand directly, always with start id 1.
        val s = service ?: Robolectric.buildService(AudioService::class.java, intent).create().also { service = it }
        s.get().onStartCommand(intent, 0, 1)
    }

    /** Runs the main looper [ms] on, then until [until] holds while background work posts back (5 s at most). */
    private fun pump(ms: Long = 0, until: (() -> Boolean)? = null) {
        val looper = shadowOf(Looper.getMainLooper())
        // Virtual time is advanced first; the loop then waits in real time because OkHttp threads
        // run outside the looper. After 5 s it simply returns, and the assertion that follows
        // fails.
        looper.idleFor(Duration.ofMillis(ms))
        val wall = System.currentTimeMillis() + 5000
        while (until != null && !until() && System.currentTimeMillis() < wall) { Thread.sleep(10); looper.idle() }
    }

    /** The audio events the page has been sent, oldest first. */
    private val page get() = RecordingWebView.scripts.filter { "__audioBridgeEmit" in it }
        .map { JSONObject(it.substringAfter("var e=").substringBefore(";if(window.__audioBridgeEmit")) }

    /**
     * The latest event of that type, or null if none has arrived.
     */
    private fun event(type: String) = page.lastOrNull { it.getString("type") == type }

    private fun state(type: String) = event(type)!!.getJSONObject("state")

    @Test fun setQueueThenPlayReachesThePageAndControlsChangeTheState() {
        command("setqueue", "tracks" to "[${track("a")},${track("b")}]")
        command("play")
        pump()
        // setqueue answers with feed_updated, and its state holds the two queued tracks.
        assertEquals(2, state("feed_updated").getJSONArray("queue").length())
        assertEquals("a", state("play").getJSONArray("queue").getJSONObject(0).getString("id"))
        // The foreground notification takes its title from the current track.
        val notification = shadowOf(service!!.get()).lastForegroundNotification
        assertEquals("Track a", shadowOf(notification).contentTitle)

        command("next"); pump()
        assertEquals(1, state("next").getInt("current_index"))
        command("prev"); pump()
        assertEquals(0, state("prev").getInt("current_index"))
        command("seek", "position" to "0.25"); pump()
        assertEquals(0.25, state("seek").getDouble("position_seconds"), 0.001)
        command("speed", "rate" to "9"); pump()
        // A rate of 9 is clamped, and the state reports 3.0.
        assertEquals(3.0, state("speed").getDouble("speed_rate"), 0.001)

        // An answer within 3 s cancels the watchdog.
        pump(3500)
        assertNull(event("audio_service_timeout"))

        command("terminate"); pump()
        // terminate empties the queue and stops the service from inside.
        assertEquals(0, state("terminated").getJSONArray("queue").length())
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
    }

    @Test fun setFeedPagesTheNextTracksFromTheServer() {
        // The feed replaces a queue that is playing, in the player too.
        command("setqueue", "tracks" to "[${track("x")},${track("y")}]")
        command("play")
        command("setfeed", "url" to server.url("/feed").toString())
        // setqueue already sent a feed_updated, so the wait is for the one whose mode is feed,
        // which comes after the server's page has loaded.
        pump { event("feed_updated")?.getJSONObject("state")?.getString("mode") == "feed" }
        assertEquals(2, state("feed_updated").getJSONArray("queue").length())
        command("playat", "index" to "1")
        // This is read straight after the command without pumping, so the player's current item
        // changes synchronously.
        assertEquals("b", service!!.get().player.currentMediaItem!!.mediaId)
        command("next")
        pump { event("next") != null }
        // next from index 1, the end of the first page, fetched the page after b, which appended c
        // at index 2.
        assertEquals(2, state("next").getInt("current_index"))
        assertEquals("c", state("next").getJSONArray("queue").getJSONObject(2).getString("id"))
        // takeRequest with a zero timeout returns null once the queue is empty, which ends the
        // sequence after every recorded request.
        val paths = generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }.map { it.path }.toList()
        assertTrue(paths.toString(), "/feed" in paths && "/feed?after=b" in paths)
    }

    @Test fun aFeedServerErrorAnswersFeedUnavailable() {
        command("setfeed", "url" to server.url("/broken").toString())
        pump { event("feed_unavailable") != null }
        // The first feed_unavailable event names the HTTP status as http_ plus the code.
        assertEquals("http_500", page.first { it.getString("type") == "feed_unavailable" }.getString("error"))
    }

    @Test fun webhookPostsTrackEventsToTheServer() {
        command("setqueue", "tracks" to "[${track("a")}]")
        command("webhook", "url" to server.url("/hook").toString())
        pump()
        assertEquals(server.url("/hook").toString(), event("webhook_registered")!!.getString("webhook_url"))
        command("play")
        var hook: RecordedRequest
        // The server also serves .wav requests, so requests are skipped until /hook arrives; !!
        // fails the test if none comes within 5 s.
        do { hook = server.takeRequest(5, TimeUnit.SECONDS)!! } while (hook.path != "/hook")
        val body = JSONObject(hook.body.readUtf8())
        assertEquals("track.play", body.getString("type"))
        assertEquals("a", body.getJSONObject("state").getJSONArray("queue").getJSONObject(0).getString("id"))
    }

    @Test fun unknownCommandAndNoAnswerAreReported() {
        command("bogus"); pump()
        // An unknown host is answered with an error that names it.
        assertEquals("unknown_command: bogus", event("error")!!.getString("error"))

        command("pause", deliver = false)
        pump(2900)
        assertNull(event("audio_service_timeout"))
        pump(200)
        // With no answer, the watchdog reports audio_service_timeout after about 3 s: nothing at
        // 2.9 s, and the event is there by 3.1 s.
        assertNotNull(event("audio_service_timeout"))
    }
}
