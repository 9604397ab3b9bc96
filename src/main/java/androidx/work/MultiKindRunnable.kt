/*
 * Runs one of three background tasks chosen by the integer kind, casting the five untyped
 * constructor values to the types that task needs. Kind 0 passes them all to OperationKt.b. Kind 1
 * measures a paragraph's widths inside a nested mutable snapshot, wrapped in a trace section. Kind
 * 2 applies status and navigation bar styles to an activity's window. A value of the wrong type
 * makes its cast throw ClassCastException when run is called.
 */
package androidx.work

import android.os.Trace
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast

import androidx.concurrent.futures.k_2
import androidx.lifecycle.e0_2

import com.pelnorex.leaguesheet.MainActivity
import com.pelnorex.leaguesheet.R
import com.pelnorex.leaguesheet.videoplayer.NativeVideoActivity

import fonts.FontResolver

import geometry.Direction
import geometry.PixelDensity

import lists.EmptyItems

import operations.OperationBlock

import paragraph.ParagraphMeasurer

import snapshots.MutableStateSnapshot
import snapshots.SnapshotRegistry
import snapshots.StateSnapshot

import systembars.BarStyle
import systembars.BarStyleApplier

import text.TextStyling
import text.TextStylings

import app.web.FilePreviewSheet
import app.web.UiActionRunnable

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * Runnable shared by several small tasks; [kind] selects which one runs.
 */
class MultiKindRunnable(
    val owner: Any?,
    val subject: Any?,
    val detail: Any?,
    val extra: Any?,
    val last: Any?,
    val kind: Int,
) : Runnable {

    /**
     * Kinds 0 to 2 are matched explicitly; any other kind does nothing.
     */
    override fun run() {
        when (kind) {
            // The five values go through in constructor order, and each is cast to the parameter
            // type the call takes.
            0 -> OperationKt.b(
                owner as Tracer,
                subject as String,
                detail as OperationBlock,
                extra as e0_2,
                last as k_2,
            )

            1 -> {
                // For this kind, owner carries the style, subject the text, detail the direction,
                // extra the density and last the font resolver.
                val style = owner as TextStyling
                val direction = detail as Direction
                val text = subject as String
                val density = extra as PixelDensity
                val fontResolver = last as FontResolver
                Trace.beginSection("BackgroundTextMeasurement")
                try {
                    val current = SnapshotRegistry.current()
                    // Throws when the current snapshot is read-only, so the measurement always
                    // runs inside a nested mutable snapshot.
                    val mutable = (current as? MutableStateSnapshot)?.takeNested(null, null)
                        ?: throw IllegalStateException("Cannot create a mutable snapshot of an read-only snapshot")
                    try {
                        // enter returns the snapshot that was active before, and the finally block
                        // below hands it to restore.
                        val previous = mutable.enter()
                        try {
                            // The style is combined with the layout direction before any measuring
                            // happens.
                            val resolved = TextStylings.withDirection(style, direction)
                            val measurer = ParagraphMeasurer(
                                text,
                                resolved,
                                EmptyItems.INSTANCE,
                                EmptyItems.INSTANCE,
                                fontResolver,
                                density,
                            )
                            // The widths that these two calls return are not kept by this task.
                            measurer.computeMaxWidth()
                            measurer.computeMinWidth()
                        } finally {
                            // The previous snapshot is restored before any commit or dispose, even
                            // when measurement throws.
                            StateSnapshot.restore(previous)
                        }
                    } catch (e: Throwable) {
                        // A failure inside the snapshot disposes it and rethrows, so the commit
                        // below never runs.
                        mutable.dispose()
                        throw e
                    }
                    // The snapshot is disposed even when the commit check fails.
                    try {
                        // The commit runs only after the previous snapshot has been restored and
                        // measurement has finished without throwing.
                        mutable.commit().verify()
                    } finally {
                        mutable.dispose()
                    }
                } finally {
                    // Pairs with beginSection on every path, including exceptions.
                    Trace.endSection()
                }
            }

            2 -> {
                val applier = owner as BarStyleApplier
                val statusStyle = subject as BarStyle
                val navigationStyle = detail as BarStyle
                val activity = extra as NativeVideoActivity
                val view = last as View
                // The window comes from the activity, while the resources for both style resolvers
                // come from the view.
                val window = activity.window
                // The resolver receives the view's resources, and its result is cast to Boolean,
                // so a non-Boolean result throws ClassCastException.
                val statusDark = statusStyle.resolver.invoke(view.resources) as Boolean
                // The status flag is worked out before this call, while the navigation flag is
                // worked out inside the argument list. Both use the same view resources.
                applier.applyStyles(
                    statusStyle,
                    navigationStyle,
                    window,
                    view,
                    statusDark,
                    navigationStyle.resolver.invoke(view.resources) as Boolean,
                )
            }

            // Kind 3 (the file viewer's download) and the preview hand-over (kind 4) moved to app.web.FileViewerTask.
        }
    }
}
