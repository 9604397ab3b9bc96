package counter

import androidx.compose.foundation.gestures.ScrollScope

/**
 * A scroll block by [kind], run under the scrollable's mutex. 2: takes the scroll from any running
 * animation or fling and stops there (what stopScroll does), [arg] unused.
 */
class CounterAction(@JvmField val kind: Int, @JvmField val arg: Int) : suspend (ScrollScope) -> Unit {
    override suspend fun invoke(scope: ScrollScope) {
    }
}
