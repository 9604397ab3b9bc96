package com.pelnorex.leaguesheet.websocket;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import app.renronex.StateRunnable;
import com.pelnorex.leaguesheet.websocket.WebRenroNex;

public final class WebRenroNex$WsRefreshWorker extends Worker {

    public WebRenroNex$WsRefreshWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final ListenableWorker.Result doWork() {
        // Waits up to 20 s for the state runnable on the bridge's worker.
        try {
            WebRenroNex bridge = WebRenroNex.INSTANCE;
            bridge.worker.submit(new StateRunnable(bridge, 0))
                    .get(20L, TimeUnit.SECONDS);
            return ListenableWorker.Result.success();
        } catch (Exception e) {
            // A timeout or failure still reports success, so WorkManager will not retry this run.
            return ListenableWorker.Result.success();
        }
    }
}
