package app.web

import android.app.Activity
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalMaterial3Api::class, InternalComposeApi::class)
class SheetContent(
    val title: String,
    val subtitle: String,
    val onDismiss: AppConfig,
    val file: File,
    val scope: CoroutineScope,
    val options: SheetState,
    val activity: Activity,
    val path: String,
    val state: MutableState<Boolean>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
        // When shouldExecute returns false, skipToGroupEnd() is called instead of building the content.
        if (p2.shouldExecute((p3 and 17) != 16, p3 and 1)) {
            // Remembered action, rebuilt when the scope or the sheet state changes
            val sheetChanged = p2.changedInstance(scope) or p2.changed(options)
            var sheetAction = p2.rememberedValue()
            // Composer.Empty marks an empty slot, so the action is also created on the first pass.
            if (sheetChanged || sheetAction === Composer.Empty) {
                sheetAction = PreviewAction(scope, options, state, 13)
                p2.updateRememberedValue(sheetAction)
            }
            // Remembered action, rebuilt when the activity, file or path changes
            val fileChanged = p2.changedInstance(activity) or p2.changedInstance(file) or p2.changed(path)
            var fileAction = p2.rememberedValue()
            if (fileChanged || fileAction === Composer.Empty) {
                fileAction = PreviewAction(activity, file, path, 14)
                p2.updateRememberedValue(fileAction)
            }
            // SignInContent mode 1 calls the composable FilePreviewSheet.PreviewContent with this composer.
            SignInContent(
                FilePreviewSheet,
                title,
                subtitle,
                onDismiss,
                file,
                sheetAction as () -> Unit,
                fileAction as () -> Unit,
                1
            ).invoke(p2, 1572864)
        } else {
            p2.skipToGroupEnd()
        }
    }
}
