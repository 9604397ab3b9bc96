/*
 * Applies one step of a pinch or pan gesture to a Compose scale and offset state pair, with mode 0
 * capping zoom at 6x and other modes at 5x. invoke receives centroid, pan, zoom and rotation but
 * uses only pan and zoom, and both branches differ only in that cap.
 */
package app.web;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Offset;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.ranges.RangesKt;

/** Applies a pinch-zoom gesture step; mode 0 allows zooming up to 6x, other modes up to 5x. */
public final class ZoomAnimationStep implements Function4 {
    public final int mode;
    public final MutableState scale;
    public final MutableState offset;

    public ZoomAnimationStep(MutableState scale, MutableState offset, int mode) {
        this.mode = mode;
        this.scale = scale;
        this.offset = offset;
    }

    @Override
    public final Object invoke(Object centroid, Object pan, Object zoom, Object rotation) {
        Offset panOffset = (Offset) pan;
        float zoomFactor = (Float) zoom;
        switch (mode) {
            case 0:
                {
                    // Multiplies the scale by the step's zoom factor and clamps it to at least 1;
                    // example: scale 5.5 times 1.2 gives 6.6, stored as 6.0.
                    scale.setValue(RangesKt.coerceIn(((Number) scale.getValue()).floatValue() * zoomFactor, 1.0F, 6.0F));
                    // The pan only accumulates while zoomed in; once scale is back at 1 the offset
                    // is rebuilt from a packed 0L instead.
                    long packed = ((Number) scale.getValue()).floatValue() > 1.0F
                            ? ComposeCalls.plus(((Offset) offset.getValue()).getPackedValue(), panOffset.getPackedValue()) : 0L;
                    offset.setValue(ComposeCalls.offset(packed));
                    return Unit.INSTANCE;
                }
            default:
                {
                    // Same step as mode 0 with a 5x cap; example: 4.5 times 1.2 gives 5.4, stored
                    // as 5.0.
                    scale.setValue(RangesKt.coerceIn(((Number) scale.getValue()).floatValue() * zoomFactor, 1.0F, 5.0F));
                    long packed = ((Number) scale.getValue()).floatValue() > 1.0F
                            ? ComposeCalls.plus(((Offset) offset.getValue()).getPackedValue(), panOffset.getPackedValue()) : 0L;
                    offset.setValue(ComposeCalls.offset(packed));
                    return Unit.INSTANCE;
                }
        }
    }
}
