/*
 * Adapts a Dexter multi-permission result to a PermissionGrantTask. The task runs when every
 * permission is granted and also when any is permanently denied, and rationale prompts are always
 * skipped so the request continues.
 */
package app.bridge2;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public final class MultiplePermissionHandler implements MultiplePermissionsListener {

    public final PermissionGrantTask task;
    public MultiplePermissionHandler(PermissionGrantTask task){
        this.task = task;
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        token.continuePermissionRequest();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // The two checks are independent ifs. A report with all permissions granted has none
        // permanently denied, so the task runs once per report.
        if(report.areAllPermissionsGranted()) task.runTask();
        if(report.isAnyPermissionPermanentlyDenied()) task.runTask();
    }
}
