/*
 * Test helpers for page navigation: pageRequest builds the request a WebView would hand its
 * client, and go passes it to the activity's WebViewClient. go then drains the main looper so
 * posted work finishes before the caller asserts.
 */
package com.pelnorex.leaguesheet

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import org.robolectric.Shadows.shadowOf

/** A navigation request of the page, as the WebView hands it to its client. */
fun pageRequest(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    // Reported as a user-gesture GET with no headers.
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/** The page in [activity]'s WebView navigates to [url]: its client decides, then the main looper runs. True when the client took it. */
fun go(activity: MainActivity, url: String): Boolean {
    val taken = shadowOf(activity.webView).webViewClient.shouldOverrideUrlLoading(activity.webView, pageRequest(url))
    shadowOf(Looper.getMainLooper()).idle()
    return taken
}
