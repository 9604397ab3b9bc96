/*
 * Runs an owner-level step for WebRenroNex, chosen by kind. Kind 0 queues two SessionTask steps on
 * every session's scheduler. Any other kind marks the owner ready and flushes its pending work.
 */
package app.renronex;

import java.util.ArrayList;

public final class StateRunnable implements Runnable {
    public final WebRenroNex owner;
    public final int kind;

    public StateRunnable(WebRenroNex owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Loops over a copy, so the sessions map may change meanwhile. A scheduling
                // failure for one session is ignored, and the remaining sessions are still
                // handled.
                for (ReconnectingSocket session : new ArrayList<ReconnectingSocket>(owner.sessions.values())) {
                    try {
                        session.scheduler.execute(new SessionTask(session, 2));
                        session.scheduler.execute(new SessionTask(session, 5));
                    }
                    catch (Exception e) {}
                }
                return;
            }
            case 1: {
                owner.ready = true;
                owner.flushPending();
                return;
            }
            default: {
                owner.ready = true;
                owner.flushPending();
                return;
            }
        }
    }
}
