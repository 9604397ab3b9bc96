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
    val previewType: PreviewType,
    val file: File,
    val scope: CoroutineScope,
    val sheetState: SheetState,
    val activity: Activity,
    val mimeType: String,
    val sheetVisible: MutableState<Boolean>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int) {
        // When shouldExecute returns false, skipToGroupEnd() is called instead of building the content.
        if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            // Remembered action, rebuilt when the scope or the sheet state changes
            val sheetChanged = composer.changedInstance(scope) or composer.changed(sheetState)
            var closeAction = composer.rememberedValue()
            // Composer.Empty marks an empty slot, so the action is also created on the first pass.
            if (sheetChanged || closeAction === Composer.Empty) {
                closeAction = PreviewAction(scope, sheetState, sheetVisible, 13)
                composer.updateRememberedValue(closeAction)
            }
            // Remembered action, rebuilt when the activity, file or MIME type changes
            val fileChanged = composer.changedInstance(activity) or composer.changedInstance(file) or composer.changed(mimeType)
            var shareAction = composer.rememberedValue()
            if (fileChanged || shareAction === Composer.Empty) {
                shareAction = PreviewAction(activity, file, mimeType, 14)
                composer.updateRememberedValue(shareAction)
            }
            // FileSheetContent mode 1 calls the composable FilePreviewSheet.PreviewContent with this composer.
            FileSheetContent(
                FilePreviewSheet,
                title,
                subtitle,
                previewType,
                file,
                closeAction as () -> Unit,
                shareAction as () -> Unit,
                1
            ).invoke(composer, 1572864)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
