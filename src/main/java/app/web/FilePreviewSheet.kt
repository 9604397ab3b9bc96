/*
 * Opens the file viewer's sheet. show picks dark or light, a title and a size subtitle, builds the
 * themed content and attaches its ComposeView to the activity. PreviewContent is the body drawn
 * inside the sheet: a header row above the preview that the PreviewType selects. show creates and
 * adds a view, so it must run on the UI thread.
 */
package app.web

import android.app.Activity
import android.content.res.Configuration
import android.text.format.Formatter
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.pelnorex.leaguesheet.R
import java.io.File

/** The file viewer's bottom sheet over the activity. */
object FilePreviewSheet {

    /**
     * Shows [file] (MIME type [mime], named [name]) in a sheet: a ComposeView added to [activity] hosts
     * AppThemeContent, dark for [theme] "dark", light for "light", else as the system's night mode.
     */
    @JvmStatic
    fun show(activity: Activity, file: File, mime: String, name: String?, theme: String?) {
        val view = ComposeView(activity)
        // With theme null or any other word, the system flag decides: a night-mode configuration
        // gives dark, and anything else gives light.
        val dark = when (theme) {
            "dark" -> true
            "light" -> false
            else -> activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
                Configuration.UI_MODE_NIGHT_YES
        }
        // A null or empty name falls back to the file's own name on disk.
        val title = if (name.isNullOrEmpty()) file.name else name
        // The subtitle is the file size as the platform formats it for display, measured from
        // file.length() at this moment.
        val content = AppThemeContent(activity, dark, view, title, Formatter.formatShortFileSize(activity, file.length()),
            PreviewType.of(mime, file.name), file, mime)
        view.setContent { content.invoke(currentComposer, 0) }
        // The sheet is a window of its own; the host view only holds the composition and leaves
        // (SuspendTask 6) when the sheet closes.
        activity.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /** The sheet's content: [title] and [subtitle] with share and close, then the preview [previewType] picks. */
    @Composable
    @JvmStatic
    fun PreviewContent(title: String, subtitle: String, previewType: PreviewType, file: File, onClose: () -> Unit,
                       onShare: () -> Unit) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight gives the text column all the width the two buttons leave, so a long
                // title is cut with an ellipsis instead of pushing the buttons off.
                Column(Modifier.weight(1f)) {
                    Text(title, style = MaterialTheme.typography.titleMedium, maxLines = 1,
                        overflow = TextOverflow.Ellipsis)
                    Text(subtitle, style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                TextButton(onClick = onShare) { Text(stringResource(R.string.fileviewer_share)) }
                TextButton(onClick = onClose) { Text(stringResource(R.string.fileviewer_close)) }
            }
            // The preview fills the width but stops growing at 560 dp of height, with 16 dp below
            // it; caseIndex of previewType selects which preview is drawn.
            FileRenderFunction(file, Modifier.fillMaxWidth().heightIn(max = 560.dp).padding(bottom = 16.dp), 0,
                previewType.caseIndex).invoke(currentComposer, 0)
        }
    }
}
