/*
 * Ends the whole process with exit status 0 when the timer fires.
 */
package app.web;

import java.util.TimerTask;

public final class ExitTask extends TimerTask {
    @Override
    public final void run() {
        System.exit(0);
    }
}
