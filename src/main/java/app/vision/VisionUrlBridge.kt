package app.vision

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.pelnorex.leaguesheet.MainActivity

class VisionUrlBridge(
    val activity: MainActivity,
    val webView: WebView,
) {
    @JavascriptInterface
    fun handle(interceptedUrl: String?) {
        if (interceptedUrl == null) return
        if (!interceptedUrl.lowercase().startsWith("vision://")) return
        val uri = runCatching { Uri.parse(interceptedUrl) }.getOrNull() ?: return
        // JavascriptInterface calls arrive off the main thread, so the command is posted to the
        // main looper.
        Handler(Looper.getMainLooper()).post { VisionBridge.handleCommand(uri, webView, activity) }
    }
}
