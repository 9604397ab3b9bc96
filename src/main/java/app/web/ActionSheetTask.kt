package app.web

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.PathInterpolator
import android.webkit.WebView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pelnorex.leaguesheet.MainActivity

/**
 * The action sheet's two animation ends, selected by [kind]: 28 dismisses the dialog and sends the
 * chosen option (or null) to the page; any other opcode is the entrance.
 */
class ActionSheetTask(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int
) : Runnable {

    /**
     * Builds opcode 28, which dismisses the dialog and sends the script to the view; the activity
     * argument is not stored.
     */
    constructor(activity: MainActivity, dialog: BottomSheetDialog, view: WebView, script: String?) :
        this(dialog, view, script, 28)

    override fun run() {
        when (kind) {
            28 -> {
                val dialog = first as BottomSheetDialog
                val webView = second as WebView
                val option = third as String?
                // The dialog is dismissed before the event reaches the page.
                dialog.dismiss()
                MainActivity.sendSheetEvent(webView, option)
            }
            else -> {
                // Slide the sheet view up into place and fade in the dim behind it.
                val activity = first as MainActivity
                val sheet = second as View
                val dialog = third as BottomSheetDialog
                val height = sheet.height
                // Before layout the height is 0, so the screen height is used to start the view
                // fully off-screen.
                sheet.translationY = if (height > 0) height.toFloat() else activity.resources.displayMetrics.heightPixels.toFloat()
                sheet.animate()
                    .translationY(0f)
                    .setDuration(340)
                    .setInterpolator(PathInterpolator(0.05f, 0.7f, 0.1f, 1.0f))
                    .start()
                // The dim runs 300 ms against the slide's 340 ms and is skipped when the dialog
                // has no window.
                dialog.window?.let { window ->
                    ValueAnimator.ofFloat(0f, 0.4f).apply {
                        duration = 300
                        addUpdateListener(WindowDimUpdateListener(window, 1))
                        start()
                    }
                }
            }
        }
    }
}
