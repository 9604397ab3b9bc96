/*
 * Tests how MainActivity moves files between the page and the device. This covers the
 * WebChromeClient file chooser and its four options, WebView downloads through DownloadManager,
 * blob and data: URLs saved into public Downloads, the CDN cache completion path, and the splash
 * progress bar. The outside apps (document scanner, camera, gallery picker) and DownloadManager
 * are played by the test through Robolectric shadows and the activity result registry. A
 * MockWebServer supplies the bytes that download() fetches, and the answers to the page are read
 * from RecordingWebView scripts. Setup points external storage at the parent of Downloads and
 * clears FileProvider's cached roots, so each test's temporary folders resolve.
 */
package com.pelnorex.leaguesheet

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import app.bridge2.DownloadHelper
import app.web.AppPaths
import app.webbridge.CdnIndexStore
import app.webbridge.CdnTask
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.net.URLEncoder

/** J10 file chooser, J11 downloads, J13 CDN cache. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class FileChooserDownloadsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private lateinit var main: MainActivity

    @Before
    fun start() {
        // CDN and download answers are read from the recorded scripts, so those from earlier tests
        // must go.
        RecordingWebView.scripts.clear()
        // As on a device, Downloads and the apps' external files are on the external storage.
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        // FileProvider caches its roots for the process; each test has other temporary folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // skipBiometric keeps the app lock from hiding the WebView while the chooser and downloads
        // run.
        main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("skipBiometric", true)).setup().get()
    }

    @After
    fun stop() = server.shutdown()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * listFiles() returns null if Downloads does not exist, and !! then fails the test.
     */
    private fun downloads() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles()!!

    /** Plays DownloadManager: fetches the request's URL from the local server into its destination. */
    private fun download(id: Long) {
        // The request is looked up by id in the shadow DownloadManager; its shadow exposes the
        // source uri and the destination the app chose.
        val shadow = shadowOf(shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(id))
        val file = File(shadow.destination.path!!)
        file.parentFile!!.mkdirs()
        // The fetch runs synchronously on the test thread and writes the whole body at once.
        file.writeBytes(OkHttpClient().newCall(Request.Builder().url(shadow.uri.toString()).build()).execute().body!!.bytes())
        // The status is set before the completion broadcast, so a receiver that queries the
        // download sees it as successful.
        shadow.status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
    }

    @Test
    fun eachChooserOptionAnswersThroughFilePathCallbackAndCancelAnswersNull() {
        // Minimal params: open mode, images only, capture off.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        val shadowMain = shadowOf(main)
        // The camera is granted so the chooser dialog opens without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The page opens the chooser (ChromeClient) and the user picks the option; answer plays the other app.
        fun choose(option: Int, answer: () -> Unit): Array<Uri>? {
            // got starts as an empty array, not null, so a null answer can be told apart from no
            // answer at all.
            var got: Array<Uri>? = arrayOf()
            shadowOf(main.webView).webChromeClient.onShowFileChooser(main.webView, ValueCallback { got = it }, params)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // A negative option cancels the dialog; otherwise the list row at that position is
            // clicked.
            if (option < 0) dialog.cancel() else dialog.listView.performItemClick(null, option, option.toLong())
            idle()
            answer()
            idle()
            // After every answer, including a cancel, the activity has cleared its pending
            // callback.
            assertNull(main.filePathCallback)
            return got
        }
        // The dialog is expected to list the options in this order; indexOf turns each label into
        // its row position.
        val items = listOf(R.string.scan_document, R.string.take_photo, R.string.capture_video, R.string.choose_from_gallery)
            .map { main.getString(it) }
        // Scan: the scanner (played here) hands back a PDF.
        val pdf = Uri.parse("content://scanner/doc.pdf")
        val scanned = choose(items.indexOf(main.getString(R.string.scan_document))) {
            // The scanner is launched through an IntentSender, so its result is dispatched through
            // the registry under that request's code.
            val request = shadowMain.lastIntentSenderRequest
            main.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK,
                GmsDocumentScanningResult(null, pdf, 1).toIntent())
        }
        assertArrayEquals(arrayOf(pdf), scanned)
        // Photo and video: the camera app writes to the output it was given.
        for (option in listOf(R.string.take_photo, R.string.capture_video)) {
            var output: Uri? = null
            val got = choose(items.indexOf(main.getString(option))) {
                val started = shadowMain.nextStartedActivityForResult
                output = started.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)
                // The camera's result carries no data, so the chooser answers with the
                // EXTRA_OUTPUT Uri it handed out itself.
                shadowMain.receiveResult(started.intent, Activity.RESULT_OK, Intent())
            }
            assertArrayEquals(arrayOf(output!!), got)
        }
        // Gallery: the picker gets the accepted types and answers with a picked item.
        val picked = Uri.parse("content://media/external/images/7")
        val fromGallery = choose(items.indexOf(main.getString(R.string.choose_from_gallery))) {
            val started = shadowMain.nextStartedActivityForResult
            // The accepted types from the params reach the picker as EXTRA_MIME_TYPES.
            assertArrayEquals(arrayOf("image/*"), started.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
            shadowMain.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(picked))
        }
        assertArrayEquals(arrayOf(picked), fromGallery)
        // A cancelled dialog answers the page with null.
        assertNull(choose(-1) {})
        // Without the camera and storage, ChromeClient asks first (354); the chooser opens on the answer.
        main.filePathCallback = ValueCallback {}
        main.fileChooserParams = params
        // Even when the camera is refused (-1), the permission answer opens the chooser dialog.
        main.onRequestPermissionsResult(354, arrayOf(Manifest.permission.CAMERA), intArrayOf(-1))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // With camera access off, the missing camera is not asked for: the chooser opens at once.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        AppPaths.cameraAccess = false
        // The pending callback is cleared so that this chooser request starts with none
        // outstanding.
        main.filePathCallback = null
        val shown = ShadowDialog.getLatestDialog()
        shadowOf(main.webView).webChromeClient.onShowFileChooser(main.webView, ValueCallback {}, params)
        AppPaths.cameraAccess = true
        // A new dialog shows at once, with no permission request first.
        assertNotSame(shown, ShadowDialog.getLatestDialog())
    }

    @Test
    fun aWebViewDownloadIsOpenedWhenComplete() {
        // The body is 14 bytes, matching the length given to onDownloadStart.
        server.enqueue(MockResponse().setBody("%PDF-1.4 sheet"))
        val url = server.url("/files/sheet.pdf").toString()
        shadowOf(main.webView).downloadListener.onDownloadStart(url, "UA", "attachment; filename=sheet.pdf", "application/pdf", 14)
        // This download is request 0, the first id the shadow DownloadManager hands out in a new
        // test.
        download(0)
        idle()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The file name comes from the Content-Disposition header.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sheet.pdf")
        assertEquals("%PDF-1.4 sheet", file.readText())
        // The viewer gets a content Uri, not a file path.
        assertEquals("content", opened.data!!.scheme)
    }

    @Test
    fun blobDataIsSavedToDownloadsAndOpened() {
        // Storage permissions are granted so the blob path can write to Downloads.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val helper = shadowOf(main.webView).getJavascriptInterface("DownloadHelper") as DownloadHelper
        helper.getBase64FromBlobData("data:application/pdf;base64," + android.util.Base64.encodeToString("%PDF-1.4".toByteArray(), 0))
        idle()
        // The blob is saved under a TMB_ prefix with the MIME type's extension, and the rest of
        // the name is not checked.
        val saved = downloads()
            .single { it.name.startsWith("TMB_") && it.name.endsWith(".pdf") }
        assertEquals("%PDF-1.4", saved.readText())
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("application/pdf", opened.type)
        // A type not in the table is saved too, without an extension.
        helper.getBase64FromBlobData("data:application/x-sheet;base64," + android.util.Base64.encodeToString("rows".toByteArray(), 0))
        // A MIME type with no known extension leaves the name with no dot at all.
        assertEquals("rows", downloads().single { it.name.startsWith("TMB_") && !it.name.contains('.') }.readText())
    }

    @Test
    fun aDataUrlIsSavedToDownloadsAndOpened() {
        val url = "data:application/pdf;base64," + android.util.Base64.encodeToString("%PDF-1.4".toByteArray(), 0)
        // true means the WebView does not load the data URL itself; the activity saves it instead.
        assertTrue(shadowOf(main.webView).webViewClient.shouldOverrideUrlLoading(main.webView, url))
        idle()
        val saved = downloads()
            .single { it.name.startsWith("download-") && it.name.endsWith(".pdf") }
        assertEquals("%PDF-1.4", saved.readText())
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("application/pdf", opened.type)
        // The type comes from the header: a payload that spells "png" is still a PDF.
        assertTrue(shadowOf(main.webView).webViewClient.shouldOverrideUrlLoading(main.webView, "data:application/pdf;base64,JVBERi0xxpng"))
        // No .png file appears: the .pdf extension follows the declared type.
        assertTrue(downloads().none { it.name.endsWith(".png") })
        // A URL-encoded (not base64) payload is saved as its text.
        assertTrue(shadowOf(main.webView).webViewClient.shouldOverrideUrlLoading(main.webView, "data:text/plain,Kick-off%20at%207"))
        // The payload is percent-decoded before it is written, and text/plain is saved with a .ext
        // name.
        assertEquals("Kick-off at 7", downloads().single { it.name.endsWith(".ext") }.readText())
    }

    @Test
    fun aFinishedCdnItemIsStoredAndThePageGetsCdnItems() {
        server.enqueue(MockResponse().setBody("console.log(1)"))
        val index = "js/app.js"
        // What the CDN download's start (not in the code) leaves: the request and its index entry.
        val dm = app.getSystemService(DownloadManager::class.java)!!
        // The request's destination is AppPaths.cdnDir in the app's external files, with the index
        // as the relative path.
        val id = dm.enqueue(DownloadManager.Request(Uri.parse(server.url("/cdn/app.js").toString()))
            .setDestinationInExternalFilesDir(app, AppPaths.cdnDir, index))
        val store = CdnIndexStore()
        // The index entry ties the index to this download_id, which is how the completed download
        // is matched to its item.
        store.upsertLocalItem(app, JSONObject().put("index", index).put("index_full", index).put("download_id", id))
        download(id)
        // CdnDownloadCompleteReceiver finishes on its own thread, then broadcasts to the page.
        for (i in 0 until 50) {
            idle()
            if (RecordingWebView.scripts.any { it.startsWith("window.contentServerChange(") }) break
            Thread.sleep(50)
        }
        val item = store.loadLocalIndex(app).getJSONObject(0)
        // Once complete, the entry is cached and acknowledged, and its local_path is relative to
        // filesDir.
        assertEquals("cached", item.getString("status"))
        assertTrue(item.getBoolean("acknowledge"))
        assertEquals("console.log(1)", File(app.filesDir, item.getString("local_path")).readText())
        assertTrue(RecordingWebView.scripts.any { it.startsWith("window.contentServerChange({") })
        // The index parameter is a URL-encoded JSON array of paths, each with a leading slash.
        val query = Uri.parse("leaguesheets://cdn?index=" + URLEncoder.encode("[\"/$index\"]", "UTF-8"))
        // run() is called directly, so the task runs on the test thread.
        CdnTask(main.cdnIndexStore, query, main.webView, main, 1).run()
        idle()
        val items = RecordingWebView.scripts.last()
        // org.json escapes "/" as "\/", so the index appears as js\/app.js in the script that sets
        // window.cdnItems.
        assertTrue(items, items.startsWith("window.cdnItems = [{") && items.contains("\"index\":\"js\\/app.js\""))
    }

    @Test
    fun localServerProgressShowsOnTheSplash() {
        // The broadcast is limited to the app's own package; 30 of 120 should show as 25 percent.
        app.sendBroadcast(Intent("download_progress").setPackage(app.packageName).putExtra("progress", 30).putExtra("total", 120))
        idle()
        val bar = main.findViewById<LinearProgressIndicator>(R.id.pbLocalServer)!!
        assertEquals(25, bar.progress)
        // The splash stays visible while the local server download is in progress.
        assertEquals(android.view.View.VISIBLE, main.splashContainer.visibility)
        app.sendBroadcast(Intent("download_complete").setPackage(app.packageName))
        idle()
        // download_complete hides the bar.
        assertEquals(android.view.View.GONE, bar.visibility)
    }
}
