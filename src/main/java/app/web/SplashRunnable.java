/*
 * Runs a deferred splash-screen step chosen by action: 0 fades out and finishes only if the
 * activity is neither finishing nor destroyed, 1 fades out with no check, 2 clears retryScheduled
 * before fading out, and any other value calls finish() with no fade.
 */
package app.web;

import com.pelnorex.leaguesheet.SplashScreen;

public final class SplashRunnable implements Runnable {
    public final int action;
    public final SplashScreen screen;

    public SplashRunnable(SplashScreen splashScreen, int action) {
        this.action = action;
        this.screen = splashScreen;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                if (!this.screen.isFinishing() && !this.screen.isDestroyed()) {
                    this.screen.fadeOutAndFinish();
                }
                break;
            case 1:
                this.screen.fadeOutAndFinish();
                break;
            case 2:
                this.screen.retryScheduled = false;
                this.screen.fadeOutAndFinish();
                break;
            default:
                this.screen.finish();
                break;
        }
    }
}
