package app.task;

import com.pelnorex.leaguesheet.MediaCaptureService;

/** Small tasks for the app's components, chosen by kind. 26: the media capture service's time limit is up. */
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
                break;
        }
    }
}
