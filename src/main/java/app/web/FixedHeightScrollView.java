package app.web;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ScrollView;

public final class FixedHeightScrollView extends ScrollView {
    public final int fixedHeight;

    public FixedHeightScrollView(ContextThemeWrapper contextThemeWrapper, int i) {
        super(contextThemeWrapper);
        this.fixedHeight = i;
    }

    /**
     * The width spec passes through unchanged. The height becomes AT_MOST fixedHeight, so the view
     * never grows taller than fixedHeight pixels.
     */
    @Override
    public final void onMeasure(int i, int i2) {
        super.onMeasure(i, View.MeasureSpec.makeMeasureSpec(this.fixedHeight, Integer.MIN_VALUE));
    }
}
