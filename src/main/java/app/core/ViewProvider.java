/*
 * Abstract source of Android views looked up by integer index, plus an availability check.
 */
package app.core;

import android.view.View;

public abstract class ViewProvider {

    public abstract View getView(int index);

    public abstract boolean isAvailable();

}
