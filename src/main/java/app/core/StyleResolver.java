/*
 * Resolves one attribute against the platform Animation_Activity style and returns its resource
 * id, or -1 when it holds no resource.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;

public abstract class StyleResolver {
    public static int getResourceIdFromAttr(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{attr});
        int res = a.getResourceId(0, -1);
        a.recycle();
        return res;
    }
}
