package app.tasks;

import java.util.concurrent.ThreadFactory;

/** Threads of the websocket bridge, named by kind: 1 the message store, 2 the bridge worker, 3 a session. */
public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, kind == 1 ? "ws-store" : kind == 2 ? "ws-bridge" : "ws-session");
        thread.setDaemon(true);
        return thread;
    }
}
