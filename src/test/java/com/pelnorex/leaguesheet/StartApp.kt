/*
 * Drives the app from a script and prints what happens, without asserting anything. run() launches
 * the launcher activity, then for each script line acts on the current top activity and calls
 * report(). report() is the shared checkpoint: it advances the main looper and follows any
 * activity the app started by building it and making it top. It prints only what is new since the
 * previous report, using running counts of broadcasts, notifications, toasts, WebView loads and
 * scripts, plus the set of dialogs already printed. navigate() and callInterface() work on
 * MainActivity's WebView, so they have an effect only while top is a MainActivity.
 */
package com.pelnorex.leaguesheet

import android.app.Activity
import android.app.NotificationManager
import android.os.Environment
import android.os.Looper
import android.webkit.WebView
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The start command (README): starts the app under Robolectric as Android does, then plays the
 * host's part for each line of the file named by -Dscript: a URL is navigated to as the page would,
 * `js NAME.METHOD(ARGS)` calls a JavaScript interface (ARGS as a JSON array's items), `back`
 * presses back. After each step it prints what the app did. Not a test: surefire runs it only
 * when asked for by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // bitmaps are drawn and decoded as on a device
class StartApp {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * ShadowDialog returns every dialog shown so far, so a true result from add() here marks a
     * dialog that has not been printed yet.
     */
    private val shownDialogs = mutableSetOf<Any>()
    /**
     * These counts hold the list sizes seen at the previous report, and each list is printed from
     * that index on. For example, 3 broadcasts seen before and 5 now prints the last 2.
     */
    private var broadcasts = 0
    private var notifications = 0
    private var toasts = 0
    private var seenLoads = 0
    private var seenScripts = 0
    /**
     * The activity the script acts on. It starts as the splash screen and is replaced each time
     * report() builds an activity that the app started.
     */
    private var top: Activity? = null

    @Test
    fun run() {
        // As on a device, Downloads is on the external storage; frames run only as the clock advances.
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        ShadowChoreographer.setPaused(true)
        // Robolectric builds only the activity it is given, so the intent comes from the
        // manifest's launcher entry, the same intent the home screen would send.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        top = Robolectric.buildActivity(SplashScreenActivity::class.java, launcher).setup().get()
        println("launched ${top!!.javaClass.simpleName}")
        report()
        // Without -Dscript the run ends after the launch report.
        val script = System.getProperty("script") ?: return
        // Each line is trimmed first, then blank lines and lines starting with # are skipped.
        for (line in File(script).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $line")
            // This is null unless MainActivity is on top. A URL line then only prints that no
            // WebView is showing, and a js line reports that the interface is missing.
            val web = (top as? MainActivity)?.webView
            when {
                // back is matched first, so a URL can never be the word back. The top activity
                // must be a ComponentActivity or this cast throws.
                line == "back" -> (top as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed()
                line.startsWith("js ") -> callInterface(web, line.substring(3))
                // Any other line is taken as a URL.
                web != null -> navigate(web, line)
                else -> println("  no WebView on screen")
            }
            report()
        }
    }

    private fun navigate(web: WebView, url: String) {
        val client = shadowOf(web).webViewClient
        // This mirrors a link tap. The client decides first through shouldOverrideUrlLoading, and
        // the WebView loads the URL itself only when there is no client or the client returns
        // false.
        if (client == null || !client.shouldOverrideUrlLoading(web, pageRequest(url))) web.loadUrl(url)
    }

    private fun callInterface(web: WebView?, call: String) {
        // For example, js Bridge.save("a", 2) gives name Bridge, method save and args ["a",2], and
        // js Bridge.ping() gives an empty array.
        val name = call.substringBefore('.')
        val method = call.substringAfter('.').substringBefore('(')
        val args = JSONArray("[" + call.substringAfter('(').substringBeforeLast(')') + "]")
        val target = web?.let { shadowOf(it).getJavascriptInterface(name) }
        if (target == null) return println("  no JavaScript interface $name")
        // Values are passed in the types org.json parsed them to, such as String, Integer or
        // JSONObject, not in the types the method declares.
        val values = (0 until args.length()).map { args.get(it) }
        // Overloads are told apart only by argument count. The first public method, inherited ones
        // included, with that name and count is used.
        val m = target.javaClass.methods.firstOrNull { it.name == method && it.parameterCount == values.size }
            ?: return println("  $name has no method $method with ${values.size} arguments")
        // A void method gives null from invoke, so it prints "returned null".
        println("  returned ${m.invoke(target, *values.toTypedArray())}")
    }

    /** Runs what the app posted for half a second (an animation posts frames forever), then prints what it did since the last report. */
    private fun report() {
        // This runs five rounds of 100 ms of looper time. Each round also sleeps 100 ms of real
        // time so background threads can finish and post their results before the next round.
        repeat(5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        val shadowApp = shadowOf(app)
        while (true) {
            // Drains every queued start. An activity in this package is built, set up and made
            // top, so the script follows the app into it. Other starts, including implicit intents
            // with no component, are only printed.
            val started = shadowApp.nextStartedActivity ?: break
            println("  activity started: $started")
            val cls = started.component?.className?.let { Class.forName(it) }
            if (cls != null && Activity::class.java.isAssignableFrom(cls) && cls.name.startsWith("com.pelnorex")) {
                @Suppress("UNCHECKED_CAST")
                top = Robolectric.buildActivity(cls as Class<Activity>, started).setup().get()
                // Runs the new activity's startup posts at once, so anything it starts in turn is
                // picked up by this same loop.
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        // Services are drained and listed the same way, but they are not run.
        while (true) println("  service started: ${shadowApp.nextStartedService ?: break}")
        // broadcastIntents holds every broadcast since launch, so only those past the previous
        // count are new.
        shadowApp.broadcastIntents.drop(broadcasts).forEach { println("  broadcast: $it") }
        broadcasts = shadowApp.broadcastIntents.size
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // Title and text are read from the extras under the platform's android.title and
        // android.text keys.
        posted.drop(notifications).forEach { println("  notification: ${it.extras.getCharSequence("android.title")} / ${it.extras.getCharSequence("android.text")}") }
        notifications = posted.size
        // Each dialog prints once: its message text when it has a message view, otherwise the
        // dialog itself.
        ShadowDialog.getShownDialogs().filter { shownDialogs.add(it) }.forEach {
            println("  dialog shown: " + (it.findViewById<android.widget.TextView>(android.R.id.message)?.text ?: it))
        }
        // Only the latest toast's text is printed. If two toasts appear between reports, both are
        // counted but only the second is shown.
        if (ShadowToast.shownToastCount() > toasts) println("  toast: ${ShadowToast.getTextOfLatestToast()}")
        toasts = ShadowToast.shownToastCount()
        // The same index scheme is used for the URLs and scripts the WebView was given.
        RecordingWebView.loads.drop(seenLoads).forEach { println("  WebView loaded: $it") }
        seenLoads = RecordingWebView.loads.size
        RecordingWebView.scripts.drop(seenScripts).forEach { println("  JavaScript evaluated: $it") }
        seenScripts = RecordingWebView.scripts.size
        // A javascript: URL runs in the page and leaves it showing what it showed.
        val page = RecordingWebView.loads.lastOrNull { !it.startsWith("javascript:") }
        // The page is taken from every load since launch, not just this step, and is named only
        // while MainActivity is on top.
        println("  on screen: ${top?.javaClass?.simpleName}" + (if (top is MainActivity && page != null) " showing $page" else ""))
    }
}
