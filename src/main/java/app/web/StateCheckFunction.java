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
     * This constructor always uses case 0, which launches without asking the controller.
     */
    public StateCheckFunction(CoroutineScope scope, PagerState controller) {
        this.caseIndex = 0;
        this.scope = scope;
        this.controller = controller;
    }

    public StateCheckFunction(PagerState controller, CoroutineScope scope, int caseIndex) {
        this.caseIndex = caseIndex;
        this.controller = controller;
        this.scope = scope;
    }

    @Override
    public final Object invoke() {
        switch(caseIndex) {
            case 0:
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, switchPage(0));
                return Unit.INSTANCE;
            case 1:
                // The coroutine is launched only when canScrollBackward is true. That boolean is
                // returned to the caller, while case 0 returns Unit.
                boolean shouldTransition1 = controller.getCanScrollBackward();
                if (shouldTransition1) BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, switchPage(1));
                return shouldTransition1;
            case 2:
                boolean shouldTransition2 = controller.getCanScrollForward();
                if (shouldTransition2) BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, switchPage(2));
                return shouldTransition2;
            // Case 3 repeats case 1, and any index other than 0 to 3 repeats case 2.
            case 3:
                boolean shouldTransition3 = controller.getCanScrollBackward();
                if (shouldTransition3) BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, switchPage(1));
                return shouldTransition3;
            default:
                boolean shouldTransition4 = controller.getCanScrollForward();
                if (shouldTransition4) BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, switchPage(2));
                return shouldTransition4;
        }
    }

    /** The coroutine block { controller.switchPage(state) } (PageSwitcher.kt). */
    private Function2<CoroutineScope, Continuation<? super Unit>, Object> switchPage(int state) {
        return (s, continuation) -> PageSwitcherKt.switchPage(controller, state, continuation);
    }
}
