package app.web

import com.pelnorex.leaguesheet.go
import com.pelnorex.leaguesheet.RecordingWebView
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.karumi.dexter.DexterActivity
import com.pelnorex.leaguesheet.MainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSpeechRecognizer

/** J22: speech recognition started by the page, with the platform recognizer's shadow as the device. */
@RunWith(RobolectricTestRunner::class)
class SpeechRecognitionTest {
    private lateinit var activity: MainActivity
    private lateinit var speech: SpeechService

    @Before
    fun setUp() {
        // RecordingWebView.scripts is static and shared by all tests, so it is cleared before the
        // activity is built to keep earlier events out of urlEvents().
        RecordingWebView.scripts.clear()
        // skipBiometric keeps the app lock out of the way, so navigations reach the web client at
        // once.
        activity = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("skipBiometric", true)).setup().get()
        speech = SpeechService.instance
    }

    @After
    fun tearDown() = ShadowSpeechRecognizer.reset()

    /**
     * Runs the work queued on the main looper; every test calls it after a trigger and before it
     * reads any events.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun grantMic() = shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
    /**
     * Always returns the newest recognizer: after a continuous restart or a second start this is a
     * new one, so tests keep a reference when they need the older shadow.
     */
    private fun recognizer(): ShadowSpeechRecognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
    private fun urlEvents() = RecordingWebView.events("onSpeechRecognitionEvent")
    private fun types(events: List<JSONObject>) = events.map { it.getString("type") }

    /**
     * Builds the bundle that onResults and onPartialResults carry: the transcripts in the given
     * order, and one 0.5 confidence score for each transcript.
     */
    private fun results(vararg texts: String) = Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(*texts))
        putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, FloatArray(texts.size) { 0.5f })
    }

    /** The page navigates to url. */
    private fun go(url: String) = go(activity, url)
    /**
     * Fixed query: German, at most two alternatives, and continuous off unless asked for; the
     * first test checks that lang and max reach the recognizer intent.
     */
    private fun startByUrl(continuous: Boolean = false) = go("speechrecognition://start?lang=de-DE&max=2&continuous=$continuous")

    @Test
    fun resultGoesToThePageWithItsAlternativesThenTheSessionEnds() {
        grantMic()
        startByUrl()
        // This is the intent the service passed to the recognizer, so its extras show how the
        // query was translated.
        val intent = recognizer().lastRecognizerIntent
        assertEquals("de-DE", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        assertEquals(2, intent.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0))
        recognizer().triggerOnReadyForSpeech(Bundle())
        // Three transcripts are offered but max=2 was asked for, so the page gets only the first
        // two, and alternative 1 is "halo welt".
        recognizer().triggerOnResults(results("hallo welt", "halo welt", "hello world"))
        idle()

        val events = urlEvents()
        // audiostart comes from onReadyForSpeech, and a session that is not continuous closes with
        // audioend and end right after its result.
        assertEquals(listOf("audiostart", "result", "audioend", "end"), types(events))
        val result = events[1]
        // A session started by URL has no id chosen by the page, so every such event carries this
        // fixed recognizerId.
        assertEquals("__speechrecognition_url__", result.getString("recognizerId"))
        assertTrue(result.getBoolean("isFinal"))
        val alternatives = result.getJSONArray("alternatives")
        assertEquals(2, alternatives.length())
        assertEquals("halo welt", alternatives.getJSONObject(1).getString("transcript"))
    }

    @Test
    fun interimResultsComeThroughTheMessageBridgeWhenAsked() {
        grantMic()
        // The bridge message names the action, the page's recognizerId and a config;
        // interimResults true asks for partial results.
        SpeechMessageBridge(speech).postMessage("""{"action":"start","recognizerId":"r1","config":{"interimResults":true}}""")
        idle()
        recognizer().triggerOnPartialResults(results("hal"))
        idle()

        // single() also checks that the partial was the only message sent to onSpeechMessage here.
        val partial = RecordingWebView.events("onSpeechMessage").single()
        assertEquals("r1", partial.getString("recognizerId"))
        assertEquals(false, partial.getBoolean("isFinal"))
        assertEquals("hal", partial.getJSONArray("alternatives").getJSONObject(0).getString("transcript"))
    }

    @Test
    fun continuousSessionListensAgainUntilStopEndsIt() {
        grantMic()
        startByUrl(continuous = true)
        val first = recognizer()
        first.triggerOnResults(results("eins"))
        idle()
        // In continuous mode a final result destroys the recognizer and listening starts again on
        // a new one, with no end event in between.
        assertTrue(first.isDestroyed)
        assertEquals(listOf("result"), types(urlEvents()))

        // stop does not end the session at once: the session ends when the current recognizer
        // reports back, here with no match.
        go("speechrecognition://stop")
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        idle()
        assertEquals(listOf("result", "error", "end"), types(urlEvents()))
        // ERROR_NO_MATCH reaches the page as the Web Speech code no-speech.
        assertEquals("no-speech", urlEvents()[1].getString("error"))
    }

    @Test
    fun abortEndsWithoutResults() {
        grantMic()
        startByUrl()
        val shadow = recognizer()
        // abort destroys the recognizer at once, so a result that arrives afterwards on the old
        // shadow is dropped and only end is sent.
        go("speechrecognition://abort")
        shadow.triggerOnResults(results("zu spät"))
        idle()
        assertTrue(shadow.isDestroyed)
        assertEquals(listOf("end"), types(urlEvents()))
    }

    @Test
    fun deniedMicrophoneAnswersNotAllowed() {
        // The microphone is not granted here, so the start goes through Dexter's permission
        // activity.
        startByUrl()
        // Dexter asks through its own activity; the user says no.
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(activity.application).nextStartedActivity).setup().get()
        val request = shadowOf(dexter).lastRequestedPermission
        // The denial is delivered to Dexter's activity the way the system would deliver it, and
        // the service then answers not-allowed followed by end.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()

        val events = urlEvents()
        assertEquals(listOf("error", "end"), types(events))
        assertEquals("not-allowed", events[0].getString("error"))
    }

    @Test
    fun recognizerErrorsMapToWebSpeechCodes() {
        grantMic()
        startByUrl()
        recognizer().triggerOnError(SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED)
        idle()
        // A second start after the first session failed creates a new recognizer, which
        // recognizer() then returns.
        startByUrl()
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NETWORK)
        idle()

        val errors = urlEvents().filter { it.getString("type") == "error" }
        // ERROR_NETWORK is reported as audio-capture, and the platform cause is kept in message as
        // "network".
        assertEquals(listOf("language-not-supported", "audio-capture"), errors.map { it.getString("error") })
        assertEquals("network", errors[1].getString("message"))
    }
}
