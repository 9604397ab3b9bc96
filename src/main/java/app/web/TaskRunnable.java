package app.web;

import android.os.Handler;
import android.view.MotionEvent;

import com.pelnorex.leaguesheet.SplashScreenActivity;
import com.pelnorex.leaguesheet.audio.AudioService;

import java.util.HashSet;

import org.json.JSONObject;

import ve.b6;

/** Runnable whose action is chosen by {@code kind}. */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0 -> {
                // Splash end -> finish + disable transition.
                SplashScreenActivity activity = (SplashScreenActivity) target;
                activity.finish();
                // Called right after finish() so the closing splash has no exit animation.
                activity.overridePendingTransition(0, 0);
            }
            case 1 -> {
                // Cancel the delayed callback if it has not run yet.
                p7.f_2 h = (p7.f_2) target;
                // The stored value is taken and cleared in one step. Callbacks are removed only if
                // it was still set, so only one caller acts.
                Object oneShot = ((x0.b_2) h.e0).X.getAndSet(null);
                if (oneShot != null) {
                    ((Handler) h.Y).removeCallbacks((x0.b_2) h.e0);
                }
            }
            case 2 -> {
                try {
                    drainQueue();
                } catch (Error e) {
                    // On an Error, the state is reset to 1 under the queue lock before rethrowing.
                    // A stale 4 would otherwise make every later drain return at once.
                    synchronized (((x0.f_2) target).X) {
                        ((x0.f_2) target).e0 = 1;
                    }
                    throw e;
                }
            }
            case 3 -> ((rg.r_2) target).cancel(true);
            case 4 -> {
                // Clear both held references.
                y0.i_2 f = (y0.i_2) target;
                f.Y = null;
                f.X = null;
            }
            case 5 -> {
                // Resend the last motion event unless it ended the gesture or the hover.
                z3.r_2 ib = (z3.r_2) target;
                // Drops any other pending post of this runnable before it resends.
                ib.removeCallbacks(this);
                MotionEvent e = ib.v1;
                if (e != null) {
                    int accessFlags = e.getActionMasked();
                    // Hover events are resent as hover moves, everything else as moves.
                    if (accessFlags != 10 && accessFlags != 1) {
                        int touchMode = (accessFlags == 7 || accessFlags == 9) ? MotionEvent.ACTION_HOVER_MOVE : 2;
                        z3.r_2 ib2 = (z3.r_2) target;
                        ib2.G(e, touchMode, ib2.w1, false);
                    }
                }
            }
            default -> {
                // Publish the playback position every second and load more feed items when few remain.
                AudioService s = (AudioService) target;
                HashSet stateEventTypes = AudioService.stateEventTypes;
                try {
                    JSONObject data = new JSONObject();
                    data.put("type", "position");
                    // Milliseconds to seconds, e.g. 83500 becomes 83.5.
                    data.put("positionSeconds", s.player.getCurrentPosition() / 1000.0);
                    long totalSeconds = s.player.L();
                    // A non-positive duration is sent as JSON null rather than 0.
                    if (totalSeconds > 0L) {
                        data.put("durationSeconds", totalSeconds / 1000.0);
                    } else {
                        data.put("durationSeconds", JSONObject.NULL);
                    }
                    data.put("status", s.playbackState());
                    s.broadcast(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if ("feed".equals(AudioService.mode) && !AudioService.feedExhausted && !AudioService.feedLoading) {
                    // Items left after the current one, e.g. size 10 at index 7 gives 2.
                    int size2 = AudioService.queue.size() - AudioService.currentIndex - 1;
                    if (size2 <= AudioService.prefetchThreshold) {
                        s.loadMoreFeed(null);
                    }
                }
                // Reposts itself every second, even after a failed broadcast, until removed from
                // mainHandler.
                s.mainHandler.postDelayed(this, 1000L);
            }
        }
    }

    /** Runs queued tasks one after another until the queue is empty, keeping the thread's interrupt status. */
    public void drainQueue() {
        // State 4 marks a drain in progress, so a second drainer returns at once, and f0 counts
        // drains started. An empty queue resets the state to 1 inside the lock, so a task added
        // after that needs a new drain.
        boolean interrupted = false;
        try {
            x0.f_2 se = (x0.f_2) target;
            boolean releaseOk = false;
            while (true) {
                Runnable doInit;
                synchronized (se.X) {
                    if (!releaseOk) {
                        if (se.e0 == 4) {
                            return;
                        }
                        se.f0++;
                        se.e0 = 4;
                        releaseOk = true;
                    }
                    doInit = (Runnable) se.X.poll();
                    if (doInit == null) {
                        se.e0 = 1;
                        break;
                    }
                }
                // Clears the interrupt flag before each task so tasks don't see one raised
                // earlier. Any interrupt seen is restored in finally.
                interrupted |= Thread.interrupted();
                try {
                    doInit.run();
                } catch (RuntimeException t) {
                    b6.c("SequentialExecutor",
                            "Exception while executing runnable " + doInit, t);
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

}
