package app.bridge2

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebView
import app.tasks.ScheduledCommand
import app.webbridge.JsInjector
import com.pelnorex.leaguesheet.MainActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import org.json.JSONException
import org.json.JSONObject

/** wallet://pkpass?url= : downloads the pass and hands it to a wallet app, answering window.onWalletEvent. */
class WalletBridge(@JvmField val activity: MainActivity) {
    /**
     * Replaced on every handleCommand call, so events go to the view that sent the latest command.
     */
    @JvmField var webView: WebView? = null

    /**
     * Does nothing until handleCommand has stored a WebView. JSONObject.toString quotes and
     * escapes the values, so the payload is a valid JavaScript object literal.
     */
    fun sendWalletEvent(status: String, error: String?) {
        val webView = webView ?: return
        // For a missing parameter the payload is
        // {"method":"addToWallet","status":"failed","error":"missing param"}.
        val payload = JSONObject()
        try {
            payload.put("method", "addToWallet")
            payload.put("status", status)
            // When error is null the key is left out, so the payload carries only method and
            // status.
            if (error != null) payload.put("error", error)
        } catch (e: JSONException) {
            // If building the JSON fails, no event is sent at all.
            return
        }
        // The typeof check keeps pages that define no onWalletEvent handler from throwing.
        val js = "if(typeof window.onWalletEvent==='function'){window.onWalletEvent($payload);}"
        // Posted to the view because WebView JavaScript must run on the view's thread.
        webView.post(JsInjector(webView, js, 0))
    }

    /**
     * The view is stored first so that every outcome below can report back through
     * sendWalletEvent.
     */
    fun handleCommand(view: WebView, url: String) {
        webView = view
        val host = Uri.parse(url).host
        if ("pkpass" == host) {
            val params = mutableMapOf<String, String>()
            // Everything after the first '?' is treated as the query, including any '#' fragment.
            val queryStart = url.indexOf('?')
            if (queryStart >= 0) {
                val query = url.substring(queryStart + 1)
                // Tokens without '=' are skipped, keys are lowercased, empty keys or values are
                // dropped, and later duplicates overwrite earlier ones. A value that fails to
                // decode is kept raw.
                for (token in query.split("&")) {
                    val idx = token.indexOf('=')
                    if (idx < 0) continue
                    val key = token.substring(0, idx)
                    var value = token.substring(idx + 1)
                    value = try {
                        // Decoding turns "%3A" into ':' and '+' into a space.
                        URLDecoder.decode(value, "UTF-8")
                    } catch (e: Exception) {
                        value
                    }
                    // Because keys are lowercased, "URL=" and "url=" both fill params["url"].
                    if (key.isNotEmpty() && value.isNotEmpty()) params[key.lowercase()] = value
                }
            }
            val pkpassUrl = params["url"]
            when {
                // Empty values were already dropped, so in practice this branch catches only an
                // absent url parameter.
                pkpassUrl.isNullOrEmpty() -> sendWalletEvent("failed", "missing param")
                // Only http and https URLs are accepted, in any letter case; a URL with no scheme
                // is rejected.
                Uri.parse(pkpassUrl).scheme?.let {
                    it.equals("http", ignoreCase = true) ||
                            it.equals("https", ignoreCase = true)
                } != true -> sendWalletEvent("failed", "invalid url")
                else -> {
                    // The cookie and user agent are captured on this thread and passed to the
                    // worker thread along with the URL.
                    val cookie = CookieManager.getInstance().getCookie(pkpassUrl)
                    // This may be null, and a null user agent is then not sent.
                    val userAgent = view.settings?.userAgentString
                    // Each accepted command starts its own thread, so repeated commands download
                    // in parallel.
                    Thread { download(pkpassUrl, cookie, userAgent) }.start()
                }
            }
            // No event is sent here for an accepted download; its result reaches the UI thread
            // later through ScheduledCommand.
            return
        }
        // Any host other than pkpass is logged and answered with a failed event.
        Log.d("WalletBridge", "Ignoring unknown command: $host")
        sendWalletEvent("failed", "unknown command")
    }

    /** Runs on a worker thread; the outcome goes to the UI thread (ScheduledCommand 14 or 28). */
    fun download(passUrl: String, cookie: String?, userAgent: String?) {
        // Declared outside the try so that the finally block can disconnect it.
        var conn: HttpURLConnection? = null
        try {
            val url = URL(passUrl)
            conn = (url.openConnection() as HttpURLConnection).apply {
                // Each limit is 30 seconds: one for the connect and one for each read.
                connectTimeout = 30_000
                readTimeout = 30_000
                // HttpURLConnection still does not follow a redirect that switches between http
                // and https; such a response comes back as 3xx and fails the status check below.
                instanceFollowRedirects = true
                // Cookie and User-Agent are sent only when non-empty.
                if (!TextUtils.isEmpty(cookie)) setRequestProperty("Cookie", cookie)
                if (!TextUtils.isEmpty(userAgent)) setRequestProperty("User-Agent", userAgent)
            }

            conn.connect()
            val code = conn.responseCode
            // Any non-2xx status throws before the cache file is created, so it takes
            // the failure path.
            if (code !in 200..299) throw IOException("Unexpected HTTP status $code")

            // The folder is created when missing, for example on first use or after the system has
            // cleared the cache.
            val dir = File(activity.cacheDir, "wallet").apply { if (!exists()) mkdirs() }
            // The name embeds the current time in milliseconds, and any file already
            // at that path is removed first.
            val file = File(dir, "pass_${System.currentTimeMillis()}.pkpass").apply {
                if (exists()) delete()
            }

            // Save to cache file
            conn.inputStream.use { input ->
                FileOutputStream(file).use { output ->
                    val buf = ByteArray(8 * 1024)
                    var n: Int
                    // Copies in 8 KiB chunks until read returns -1.
                    while (input.read(buf).also { n = it } != -1) {
                        output.write(buf, 0, n)
                    }
                    output.flush()
                }
            }

            // The result is handed to the UI thread. Only the cached file is passed
            // along, not the connection.
            activity.runOnUiThread(ScheduledCommand(14, this, file))

        } catch (e: Exception) {
            // The log line includes the requested URL along with the exception.
            Log.e("WalletBridge", "wallet: download failed for $passUrl", e)
            // Every exception here, including a bad URL or I/O error, ends in the
            // failure task on the UI thread.
            activity.runOnUiThread(ScheduledCommand(28, this, null))
        } finally {
            // Runs on both success and failure paths.
            conn?.disconnect()
        }
    }
}
