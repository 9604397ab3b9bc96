/*
 * Forwards a single Dexter permission result to a SpeechService. Denial posts a fresh
 * SpeechEngineTask built on the same engine with argument 0. A grant enqueues the original task
 * wrapped with argument 1, and the rationale step always continues without a prompt.
 */
package app.bridge2;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import app.web.SpeechEngineTask;
import app.web.SpeechService;
import engine.ExecutionWrapper;

public final class SinglePermissionHandler implements PermissionListener {

    public final SpeechEngineTask task;
    public final SpeechService service;
    public SinglePermissionHandler(SpeechEngineTask task, SpeechService service){
        this.task = task;
        this.service = service;
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        service.post(new SpeechEngineTask(task.engine, 0));
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        service.enqueue(new ExecutionWrapper(task, 1));
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
        token.continuePermissionRequest();
    }
}
