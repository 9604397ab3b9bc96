/*
 * ScrollView whose height is capped at fixedHeight pixels. The parent's height spec is replaced
 * with an AT_MOST spec, so shorter content measures smaller and taller content scrolls.
 */
package app.web;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ScrollView;

public final class FixedHeightScrollView extends ScrollView {
    public final int fixedHeight;

    public FixedHeightScrollView(ContextThemeWrapper context, int fixedHeight) {
        super(context);
        this.fixedHeight = fixedHeight;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(this.fixedHeight, View.MeasureSpec.AT_MOST));
    }
}
