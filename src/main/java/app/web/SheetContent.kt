package app.web

import android.app.Activity
import androidx.room.a_2
import app.layout.v2_2
import j2.c1_2
import j2.j0_2
import j2.k_2
import java.io.File
import kotlinx.coroutines.CoroutineScope
import u1.t_2

class SheetContent(
    val title: String,
    val subtitle: String,
    val onDismiss: AppConfig,
    val file: File,
    val scope: CoroutineScope,
    val options: v2_2,
    val activity: Activity,
    val path: String,
    val state: c1_2,
) : Function3<t_2, j0_2, Int, Unit> {
    override fun invoke(p1: t_2, p2: j0_2, p3: Int) {
        // When O returns false, R() is called instead of building the content.
        if (p2.O(p3 and 1, (p3 and 17) != 16)) {
            // Remembered action, rebuilt when the scope or the sheet state changes
            val sheetChanged = p2.h(scope) or p2.f(options)
            var sheetAction = p2.L()
            // k_2.a marks an empty slot, so the action is also created on the first pass.
            if (sheetChanged || sheetAction === k_2.a) {
                sheetAction = a_2(scope, options, state, 13)
                p2.g0(sheetAction)
            }
            // Remembered action, rebuilt when the activity, file or path changes
            val fileChanged = p2.h(activity) or p2.h(file) or p2.f(path)
            var fileAction = p2.L()
            if (fileChanged || fileAction === k_2.a) {
                fileAction = a_2(activity, file, path, 14)
                p2.g0(fileAction)
            }
            FilePreviewSheet.PreviewContent(
                title,
                subtitle,
                onDismiss,
                file,
                sheetAction as () -> Unit,
                fileAction as () -> Unit,
                p2,
                1572864
            )
        } else {
            p2.R()
        }
    }
}
