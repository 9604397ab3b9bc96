/*
 * Parses an ageassurance URI, checks its id and gates, dispatches on the host as the command and
 * reports back by posting a script to the WebView. Every reply goes through sendResult, which
 * wraps the raw result in one fixed envelope. Gates are parsed before the command is looked at, so
 * a bad gates value turns any command, including forget, into an error reply. lastResult is shared
 * state that this file only reads and clears.
 */
package xb

import android.net.Uri
import android.webkit.WebView
import app.webbridge.JsInjector
import org.json.JSONArray
import org.json.JSONObject

/**
 * Handles the `ageassurance://` commands `check`, `resolve`, `last` and `forget`
 * and reports each result to the page through a JavaScript callback.
 * No age provider is configured, so `check` and `resolve` report `unavailable`.
 */
object AgeAssuranceBridge {

    object Outcome {
        const val UNAVAILABLE = "unavailable"
        const val ERROR = "error"
    }

    object ErrorCode {
        const val UNKNOWN_COMMAND = "UNKNOWN_COMMAND"
        const val INVALID_GATES = "INVALID_GATES"
        const val TOO_MANY_GATES = "TOO_MANY_GATES"
    }

    /**
     * Used when the request has no gates parameter or an empty one.
     */
    val defaultGates = listOf(13, 16, 18)
    var lastResult: JSONObject? = null

    /**
     * Handle one `ageassurance://CMD?id=&gates=` navigation.
     */
    fun handleCommand(uri: Uri, webView: WebView) {
        // A missing host becomes the empty string and ends up in the unknown-command branch.
        val command = (uri.host ?: "").lowercase()
        // A bad id is dropped rather than rejected: "a b" contains a space, so it becomes null and
        // the reply carries no requestId.
        val requestId = uri.getQueryParameter("id")?.takeIf { id ->
            id.isNotEmpty() && id.length <= 128 && id.all { it in idChars }
        }

        val gates: List<Int>
        try {
            gates = parseGates(uri.getQueryParameter("gates"))
        } catch (error: ErrorCodeException) {
            // Every code other than INVALID_GATES gets the too-many message.
            val message =
                if (error.code == ErrorCode.INVALID_GATES) "Gates must be whole numbers of years."
                else "At most three age gates per request."
            val result = JSONObject()
                .put("outcome", Outcome.ERROR)
                .put("errorCode", error.code)
                .put("errorMessage", message)
            // The gates could not be parsed, so the error reply reports an empty gates list.
            sendResult(result, requestId, emptyList(), webView)
            return
        }

        when (command) {
            "check", "resolve" -> {
                // No provider is configured, so report unavailable.
                val result = JSONObject()
                    .put("outcome", Outcome.UNAVAILABLE)
                    .put("reason", "not_configured")
                sendResult(result, requestId, gates, webView)
            }
            "last" -> {
                val cached = lastResult
                if (cached != null) {
                    sendResult(cached, requestId, gates, webView)
                } else {
                    val none = JSONObject().put("outcome", Outcome.UNAVAILABLE).put("reason", "no_result")
                    sendResult(none, requestId, gates, webView)
                }
            }
            "forget" -> {
                // forget replies through BridgeTask instead of sendResult, so no result object
                // reaches the page callback.
                lastResult = null
                webView.post(BridgeTask(0, webView))
            }
            else -> {
                val message = "No handler for ageassurance://$command"
                val result = JSONObject()
                    .put("outcome", Outcome.ERROR)
                    .put("errorCode", ErrorCode.UNKNOWN_COMMAND)
                    .put("errorMessage", message)
                sendResult(result, requestId, gates, webView)
            }
        }
    }

    /** Hands `{ v, provider, platform, gates, raw, requestId? }` to the page's
     * age-assurance callback — one object for every outcome. */
    fun sendResult(raw: JSONObject, requestId: String?, gates: List<Int>, webView: WebView) {
        val payload = JSONObject().put("v", 1)
        payload.put("provider", "none").put("platform", "android")
        payload.put("gates", JSONArray(gates))
        payload.put("raw", raw)
        if (requestId != null) {
            payload.put("requestId", requestId)
        }

        // Escape U+2028/U+2029 before embedding the JSON in the script.
        val json = payload.toString()
            .replace("\u2028", "\\u2028")
            .replace("\u2029", "\\u2029")

        fun postScript(script: String) {
            webView.post(JsInjector(webView, script, 7))
        }
        // The typeof guard and the empty catch mean that a page without the callback, or a
        // callback that throws, does not raise a script error.
        postScript(
            "if(typeof window.__onPelnorexAgeAssurance==='function'){try{window.__onPelnorexAgeAssurance($json);}catch(e){}}",
        )
    }

    val idChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_.-".toSet()

    /**
     * Each comma-separated part is trimmed and must be a whole number from 1 to 200; duplicates
     * collapse in first-seen order. "18, 16,18" gives [18, 16], "18," fails as INVALID_GATES
     * because of its empty last part, and "13,16,18,21" fails as TOO_MANY_GATES. A bad part is
     * rejected before the count is checked.
     */
    fun parseGates(raw: String?): List<Int> {
        if (raw == null || raw.isEmpty()) return defaultGates
        val gates = LinkedHashSet<Int>()
        for (part in raw.split(",")) {
            val gate = part.trim().toIntOrNull()
            if (gate == null || gate !in 1..200) {
                throw ErrorCodeException(ErrorCode.INVALID_GATES)
            }
            gates.add(gate)
        }
        if (gates.size > 3) {
            throw ErrorCodeException(ErrorCode.TOO_MANY_GATES)
        }
        return gates.toList()
    }

    /**
     * Returns the https origin first and then the http origin for the fixed host, both lowercased.
     */
    fun defaultAllowedOrigins(): LinkedHashSet<String> {
        val host = "host.example".trim().lowercase()
        return if (host.isNotEmpty()) linkedSetOf("https://$host", "http://$host") else linkedSetOf()
    }
}
