package app.bridge2;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import app.web.CameraConfig;
import app.web.SpeechEngine;
import app.web.SpeechEngineTask;

public final class SinglePermissionHandler implements PermissionListener {

    public final TaggedHolder owner;
    public SinglePermissionHandler(TaggedHolder owner){
        this.owner = owner;
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        ((SpeechEngine) owner.second).post(new SpeechEngineTask((CameraConfig) owner.first, 0));
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        owner.runTask();
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
        token.continuePermissionRequest();
    }
}
