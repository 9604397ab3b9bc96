/*
 * A click handler that moves a Compose pager by launching PageSwitcherKt.switchPage in a coroutine
 * on the given scope. caseIndex chooses the action. Case 0 always launches action 0. Cases 1 and 3
 * launch action 1 only when the pager can scroll backward. Case 2 and any other value launch
 * action 2 only when it can scroll forward.
 */
package app.web;

import androidx.compose.foundation.pager.PagerState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

// Launches a PageSwitcher coroutine for the given case; cases other than 0 only when the controller allows it
public final class StateCheckFunction implements Function0 {
    public final int caseIndex;
    public final CoroutineScope scope;
    public final PagerState controller;

    /**
     * This two-argument form fixes caseIndex at 0, so invoke always takes the unconditional
     * branch.
     */
    public StateCheckFunction(CoroutineScope scope, PagerState controller) {
        this.caseIndex = 0;
        this.scope = scope;
        this.controller = controller;
    }

    /**
     * Argument order differs from the other constructor: controller comes first and caseIndex
     * last.
     */
    public StateCheckFunction(PagerState controller, CoroutineScope scope, int caseIndex) {
        this.caseIndex = caseIndex;
        this.controller = controller;
        this.scope = scope;
    }

    @Override
    public final Object invoke() {
        switch(caseIndex) {
            case 0:
                // Launched with an empty extra context and the default start, so the coroutine
                // runs in the scope's own context.
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, switchPage(0));
                return Unit.INSTANCE;
            case 1: {
                // The coroutine is launched only when canScrollBackward is true. That boolean is
                // returned to the caller, while case 0 returns Unit.
                boolean canScroll = controller.getCanScrollBackward();
                if (canScroll) BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, switchPage(1));
                return canScroll;
            }
            case 2: {
                boolean canScroll = controller.getCanScrollForward();
                if (canScroll) BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, switchPage(2));
                return canScroll;
            }
            // Case 3 repeats case 1 exactly, and default repeats case 2, so caseIndex values of 2,
            // 4 or 99 all move forward.
            case 3: {
                boolean canScroll = controller.getCanScrollBackward();
                if (canScroll) BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, switchPage(1));
                return canScroll;
            }
            default: {
                boolean canScroll = controller.getCanScrollForward();
                if (canScroll) BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, switchPage(2));
                return canScroll;
            }
        }
    }

    /** The coroutine block { controller.switchPage(action) } (PageSwitcher.kt). */
    private Function2<CoroutineScope, Continuation<? super Unit>, Object> switchPage(int action) {
        // A new block is built on each call. The block's scope argument s is ignored, and only
        // controller and action reach switchPage.
        return (s, continuation) -> PageSwitcherKt.switchPage(controller, action, continuation);
    }
}
