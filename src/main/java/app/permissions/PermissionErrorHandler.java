package app.permissions;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequestErrorListener;

/** Dexter's error listener for a permission request: logs the error, and tells the user when asked to. */
public final class PermissionErrorHandler implements PermissionRequestErrorListener {
    public final Context context;
    public final boolean showToast;

    public PermissionErrorHandler(Context context, boolean showToast) {
        this.context = context;
        this.showToast = showToast;
    }

    @Override
    public void onError(DexterError error) {
        Log.e("PermissionErrorHandler", "Permission request failed: " + error);
        if (showToast) {
            Toast.makeText(context, "Permission request failed: " + error, Toast.LENGTH_SHORT).show();
        }
    }
}
