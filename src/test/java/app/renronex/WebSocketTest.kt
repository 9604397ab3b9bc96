package app.renronex

import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import androidx.work.ListenableWorker
import androidx.work.testing.TestWorkerBuilder
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import com.pelnorex.leaguesheet.MainActivity
import com.pelnorex.leaguesheet.RecordingWebView
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebSocketTest {
    /**
     * The bridge instance and RecordingWebView.scripts are shared objects rather than per-test
     * ones, so their state stays visible to the next test unless it is cleared; setUp clears
     * scripts and tearDown clears sessions.
     */
    private val bridge = WebRenroNex.instance
    private val server = MockWebServer()
    private val scripts = RecordingWebView.scripts
    private val received = LinkedBlockingQueue<String>() // what the server got: frames and "close CODE"
    private lateinit var webView: WebView
    private lateinit var jsBridge: JsBridge
    /**
     * A getter, so the port is read only after setUp has started the server on a free port.
     */
    private val url get() = "ws://127.0.0.1:${server.port}/"

    /** One server-side connection: sends [hello] on open; [drop] cuts it on the first frame. */
    private fun upgrade(drop: Boolean = false, vararg hello: String) = MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
        // Each hello frame is sent in order as soon as the client connects, so the client receives
        // it as an inbound message; for example {"score":3} arrives as a json payload.
        override fun onOpen(webSocket: WebSocket, response: Response) { hello.forEach { webSocket.send(it) } }
        // The frame is recorded before the throw, so with drop set the test still sees the frame
        // that ended the connection.
        override fun onMessage(webSocket: WebSocket, text: String) { received.add(text); if (drop) throw IOException("dropped") }
        // Answers the client's close with 1000 so the closing handshake completes; a client
        // disconnect therefore shows up as "close 1000" in the queue.
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { received.add("close $code"); webSocket.close(1000, null) }
    })

    @Before fun setUp() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // Setting up MainActivity creates the WebView with its client and JavaScript interfaces,
        // which are the only ways the test reaches the bridge.
        webView = Robolectric.buildActivity(MainActivity::class.java).setup().get().webView
        jsBridge = shadowOf(webView).getJavascriptInterface("JsBridge") as JsBridge
        // Drops the scripts run during activity start, so await only matches replies from this
        // test.
        scripts.clear()
    }

    @After fun tearDown() {
        // Each remaining session gets SessionTask(s, 3) on its own scheduler before the map is
        // cleared; the cast expects every stored session to be a ReconnectingSocket.
        for (s in bridge.sessions.values) (s as ReconnectingSocket).scheduler.execute(SessionTask(s, 3))
        bridge.sessions.clear()
        server.shutdown()
    }

    /** The page navigates to websocket://CMD?q. */
    private fun request(cmd: String, vararg q: Pair<String, String>) {
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "websocket://$cmd?" + q.joinToString("&") { "${it.first}=${Uri.encode(it.second)}" })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The first script to window.__ws_state_observer that holds all [parts]. */
    private fun await(vararg parts: String): String {
        // Polls for up to 15 s, idling the main looper on every 20 ms pass so that scripts posted
        // from socket threads are evaluated and recorded.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // Matching is by plain substring on the raw script, so each part must be written
            // exactly as serialized, e.g. "rid":"1" with its quotes and no spaces. The first match
            // wins, so an earlier script can satisfy a later await unless scripts was cleared.
            scripts.firstOrNull { s -> parts.all { s.contains(it) } }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no script with ${parts.toList()} in $scripts")
    }

    @Test fun connectReceiveSendStatusDisconnect() {
        server.enqueue(upgrade(false, """{"score":3}"""))
        request("connect", "rid" to "1", "id" to "chat", "url" to url)
        await(""""ok":true""", """"rid":"1"""")
        // A JSON text frame is reported with dataType json, and its payload is embedded as an
        // object rather than as a quoted string.
        await(""""id":"chat","type":"message"""", """"dataType":"json","payload":{"score":3}""")
        request("send", "rid" to "2", "id" to "chat", "payload" to "hello")
        assertEquals("hello", received.poll(10, SECONDS))
        await(""""ok":true""", """"rid":"2"""")
        // The same status command, posted as JSON through JsBridge; its reply arrives on the same
        // script channel as replies to navigations.
        jsBridge.post("""{"cmd":"status","rid":"3","id":"chat"}""")
        // The status reports one unacknowledged send, which is the "hello" frame from rid 2.
        await(""""state":"open"""", """"unacked":1""", """"rid":"3"""")
        request("disconnect", "rid" to "4", "id" to "chat")
        assertEquals("close 1000", received.poll(10, SECONDS))
        // The page is told the socket closed with code 1001, even though the server saw 1000.
        await(""""id":"chat","type":"closed"""", """"code":1001""")
        // Connected again on the same id, a connection the server drops is reconnected.
        scripts.clear()
        // This connection drops on the first frame it receives, so the send at rid 6 is what makes
        // the client report reconnecting.
        server.enqueue(upgrade(true))
        request("connect", "rid" to "5", "id" to "chat", "url" to url)
        await(""""id":"chat","type":"open"""")
        request("send", "rid" to "6", "id" to "chat", "payload" to "again")
        await(""""id":"chat","type":"reconnecting"""")
    }

    @Test fun jsBridgeOnlyPageGetsAnswersOnceLoaded() {
        bridge.ready = false // no websocket:// URL has been navigated to
        server.enqueue(upgrade(false, "hi"))
        // The connect is posted while ready is false, and onPageFinished is fired before the test
        // waits for any reply.
        jsBridge.post("""{"cmd":"connect","rid":"1","id":"js","url":"$url"}""")
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://example.com/")
        await(""""id":"js","type":"message"""", """"payload":"hi"""")
        jsBridge.post("""{"cmd":"status","rid":"2","id":"js"}""")
        await(""""state":"open"""", """"rid":"2"""")
    }

    @Test fun droppedConnectionReconnectsResendsUnackedAndReplaysStored() {
        // The first connection sends "a" and "b" and then drops on the client's first frame; the
        // second enqueued response serves the reconnect.
        server.enqueue(upgrade(true, "a", "b"))
        server.enqueue(upgrade())
        request("connect", "rid" to "1", "id" to "drop", "url" to url)
        // Inbound messages carry ids of the form id:index counted from 0, so "b", the second
        // message, is drop:1.
        await(""""message_id":"drop:1"""", """"payload":"b"""")
        scripts.clear()
        request("send", "rid" to "3", "id" to "drop", "payload" to "m1")
        assertEquals("m1", received.poll(10, SECONDS))
        await(""""id":"drop","type":"reconnecting"""")
        // "m1" reaches the server a second time, on the new connection, because the first
        // connection dropped before the send was acknowledged.
        assertEquals("m1", received.poll(10, SECONDS))
        // The stored inbound messages are replayed on the new connection.
        await(""""id":"drop","type":"open"""")
        // After reopening, both stored inbound messages are delivered again with their original
        // message ids.
        await(""""message_id":"drop:0"""", """"payload":"a"""")
        await(""""message_id":"drop:1"""", """"payload":"b"""")
    }

    @Test fun badRequestsAnswerErrors() {
        request("bogus", "rid" to "1")
        await(""""error":"unknown_command: bogus"""", """"rid":"1"""")
        request("send", "rid" to "2", "id" to "nobody", "payload" to "x")
        await(""""error":"no_connection_for_id"""", """"rid":"2"""")
        // A connect without a url is refused with ok false rather than an error string.
        request("connect", "rid" to "3", "id" to "x")
        await(""""ok":false""", """"rid":"3"""")
        // A body that is not JSON has no rid to echo back, so only the error is matched.
        jsBridge.post("not json")
        await(""""error":"bad_message"""")
        // A URL no request can be built from reports the error and is tried again.
        request("connect", "rid" to "4", "id" to "bad", "url" to "nonsense")
        await(""""id":"bad","type":"error"""")
        // The first retry is reported as attempt 1; the trailing comma keeps this from matching
        // attempt 10 or higher.
        await(""""id":"bad","type":"reconnecting"""", """"attempt":1,""")
    }

    @Test fun workerReconnectsSessions() {
        server.enqueue(upgrade())
        // The session is built directly and put into the shared map without connecting, so only
        // the worker can make the server see a request.
        val idle = ReconnectingSocket(bridge, "idle", bridge.appContext.filesDir, OkHttpClient())
        idle.url = url
        bridge.sessions["idle"] = idle
        val worker = TestWorkerBuilder.from(bridge.appContext, WebRenroNex.WsRefreshWorker::class.java, Executors.newSingleThreadExecutor()).build()
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        // An upgrade request arriving within 10 s shows that doWork opened a connection for the
        // idle session.
        assertNotNull(server.takeRequest(10, SECONDS))
    }
}
