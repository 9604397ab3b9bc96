package app.web

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.pager.PagerState
import counter.CounterAction

// 0: previous page (clamped to the first), 1: previous page if any, 2: next page if any, else: scroll action
suspend fun PagerState.switchPage(action: Int): Unit {
    when (action) {
        0 -> {
            // On the first page this targets index 0 again.
            val target = (currentPage - 1).coerceAtLeast(0)
            animateScrollToPage(target)
        }
        // Unlike action 0, on the first page nothing happens.
        1 -> (currentPage - 1).takeIf { it >= 0 }?.let { animateScrollToPage(it) }
        2 -> {
            (currentPage + 1).takeIf { it < pageCount }?.let {
                animateScrollToPage(it)
            }
        }
        else -> {
            scroll(MutatePriority.Default, CounterAction(2, 1))
        }
    }
}
