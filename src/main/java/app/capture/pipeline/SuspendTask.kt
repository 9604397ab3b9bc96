package app.capture.pipeline

import android.view.View
import android.view.ViewGroup
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Coroutine blocks by [kind]. 6: the file-preview sheet has closed: its host view [src] leaves its parent. */
class SuspendTask(
    @JvmField val src: Any?,
    @JvmField val completion: Continuation<Unit>?,
    @JvmField val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            6 -> (src as View).let { (it.parent as? ViewGroup)?.removeView(it) }
        }
    }
}
