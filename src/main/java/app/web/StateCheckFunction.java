package app.web;

import aj.f0_2;
import aj.i0_2;
import bi.r_2;
import pi.a_2;
import y1.b_2;

// Launches a PageSwitcher coroutine for the given case; cases other than 0 only when the controller allows it
public final class StateCheckFunction implements a_2 {
    public final int caseIndex;
    public final f0_2 scope;
    public final b_2 controller;

    /**
     * This constructor always uses case 0, which launches without asking the controller.
     */
    public StateCheckFunction(f0_2 scope, b_2 controller) {
        this.caseIndex = 0;
        this.scope = scope;
        this.controller = controller;
    }

    public StateCheckFunction(b_2 controller, f0_2 scope, int caseIndex) {
        this.caseIndex = caseIndex;
        this.controller = controller;
        this.scope = scope;
    }

    @Override
    public final Object invoke() {
        switch(caseIndex) {
            case 0:
                i0_2.v(scope, null, null, new PageSwitcher(controller, null, 0), 3);
                return r_2.a;
            case 1:
                // The coroutine is launched only when controller.c() is true. That boolean is
                // returned to the caller, while case 0 returns r_2.a.
                boolean shouldTransition1 = controller.c();
                if (shouldTransition1) i0_2.v(scope, null, null, new PageSwitcher(controller, null, 1), 3);
                return shouldTransition1;
            case 2:
                boolean shouldTransition2 = controller.d();
                if (shouldTransition2) i0_2.v(scope, null, null, new PageSwitcher(controller, null, 2), 3);
                return shouldTransition2;
            // Case 3 repeats case 1, and any index other than 0 to 3 repeats case 2.
            case 3:
                boolean shouldTransition3 = controller.c();
                if (shouldTransition3) i0_2.v(scope, null, null, new PageSwitcher(controller, null, 1), 3);
                return shouldTransition3;
            default:
                boolean shouldTransition4 = controller.d();
                if (shouldTransition4) i0_2.v(scope, null, null, new PageSwitcher(controller, null, 2), 3);
                return shouldTransition4;
        }
    }
}
