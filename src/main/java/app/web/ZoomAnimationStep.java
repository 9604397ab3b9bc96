package app.web;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.ranges.RangesKt;

/** Applies a pinch-zoom gesture step; mode 0 allows zooming up to 6x, other modes up to 5x. */
public final class ZoomAnimationStep implements Function4 {
    public final int mode;
    public final j2.c1_2 scale;
    public final j2.c1_2 offset;

    public ZoomAnimationStep(j2.c1_2 scale, j2.c1_2 offset, int mode) {
        this.mode = mode;
        this.scale = scale;
        this.offset = offset;
    }

    @Override
    public final Object invoke(Object centroid, Object pan, Object zoom, Object rotation) {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        long zero = 0L;
        j2.c1_2 offset = this.offset;
        j2.c1_2 scale = this.scale;
        f3.b_2 panOffset = (f3.b_2) pan;
        float zoomFactor = (Float) zoom;
        switch (mode) {
            case 0:
                {
                    scale.setValue(RangesKt.coerceIn(((Number) scale.getValue()).floatValue() * zoomFactor, 1.0F, 6.0F));
                    long packed = ((Number) scale.getValue()).floatValue() > 1.0F
                            ? f3.b_2.f(((f3.b_2) offset.getValue()).a, panOffset.a) : zero;
                    offset.setValue(new f3.b_2(packed));
                    return unit;
                }
            default:
                {
                    scale.setValue(RangesKt.coerceIn(((Number) scale.getValue()).floatValue() * zoomFactor, 1.0F, 5.0F));
                    long packed = ((Number) scale.getValue()).floatValue() > 1.0F
                            ? f3.b_2.f(((f3.b_2) offset.getValue()).a, panOffset.a) : zero;
                    offset.setValue(new f3.b_2(packed));
                    return unit;
                }
        }
    }
}
