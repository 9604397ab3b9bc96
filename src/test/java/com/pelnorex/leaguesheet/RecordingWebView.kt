/*
 * Shadow WebView that records each loadUrl and evaluateJavascript call in static lists, which
 * tests clear before use and search for expected output.
 */
package com.pelnorex.leaguesheet

import android.webkit.ValueCallback
import android.webkit.WebView
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Test shadow: keeps every URL loaded and script evaluated in a WebView; scripts answer "null". */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    companion object {
        val loads = mutableListOf<String>()
        /**
         * In evaluation order. events keeps the window['event'](...) calls, cuts each at its last
         * '); }', and parses the rest; it throws JSONException when that is not a JSON object.
         */
        val scripts = mutableListOf<String>()

        /** The JSON handed to window[event] by each MainActivity.sendJsEvent call, in order. */
        fun events(event: String) = scripts.filter { it.contains("window['$event'](") }
            .map { JSONObject(it.substringAfter("window['$event'](").substringBeforeLast("); }")) }
    }

    @Implementation
    public override fun loadUrl(url: String) {
        super.loadUrl(url)
        loads += url
    }

    @Implementation
    public override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        scripts += script
        // Robolectric runs no page script, so the callback is answered at once to let callers go
        // on.
        callback?.onReceiveValue("null")
    }
}
