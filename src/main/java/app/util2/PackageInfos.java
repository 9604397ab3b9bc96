/*
 * Looks up this app's own PackageInfo.
 */
package app.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public abstract class PackageInfos {

    /**
     * Retrieves information about the given context's own package.
     */
    public static PackageInfo getPackageInfo(PackageManager pm, Context context)
            throws PackageManager.NameNotFoundException {
        // Flags of 0 request no optional sections. This overload exists only from API 33 onward.
        return pm.getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(0L));
    }

}
