package app.bridge2;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public final class MultiplePermissionHandler implements MultiplePermissionsListener {

    public final PermissionGrantTask owner;
    public MultiplePermissionHandler(PermissionGrantTask owner){
        this.owner = owner;
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        token.continuePermissionRequest();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        if(report.areAllPermissionsGranted()) owner.runTask();
        if(report.isAnyPermissionPermanentlyDenied()) owner.runTask();
    }
}
