package com.pelnorex.leaguesheet

import android.webkit.ValueCallback
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Test shadow: keeps every URL loaded and script evaluated in a WebView; scripts answer "null". */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    companion object {
        val loads = mutableListOf<String>()
        val scripts = mutableListOf<String>()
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
        callback?.onReceiveValue("null")
    }
}
