package engine;

import android.util.Log;

/**
 * Runs a step handed on from another component. kind 1: a failing step is logged instead of
 * taking the caller (a permission callback) down with it.
 */
public final class ExecutionWrapper implements Runnable {
    public final Runnable task;
    public final int kind;

    public ExecutionWrapper(Runnable task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Log.e("ExecutionWrapper", "step failed", e);
                }
                return;
            default:
                task.run();
        }
    }
}
