package app.task;

import com.pelnorex.leaguesheet.MediaCaptureService;

/**
 * Small jobs handed to a thread or a Handler, chosen by kind: 26 is MediaCaptureService's timeout,
 * which stops the service.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object owner;

    public DispatchRunnable(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 26:
                ((MediaCaptureService) owner).stopSelf();
                return;
            default:
                throw new IllegalArgumentException("DispatchRunnable kind " + kind);
        }
    }
}
