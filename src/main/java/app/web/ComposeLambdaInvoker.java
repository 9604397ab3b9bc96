package app.web;

import bi.r_2;
import j2.j0_2;
import j2.q_2;
import pi.n_2;
import z2.l;

// Compose lambda that calls FilePreviews.pdfPageItem
public final class ComposeLambdaInvoker implements n_2 {
    public final PdfPageRenderer renderer;
    public final int caseIndex;
    public final int changed;
    public final l modifier;
    public final int flags;

    public ComposeLambdaInvoker(PdfPageRenderer renderer, int caseIndex, int changed, l modifier, int flags) {
        this.renderer = renderer;
        this.caseIndex = caseIndex;
        this.changed = changed;
        this.modifier = modifier;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object unused) {
        // Calls pdfPageItem again with the renderer, caseIndex, changed and modifier captured at
        // construction, so a recomposition reuses the same arguments.
        FilePreviews.pdfPageItem(renderer, caseIndex, changed, modifier, (j0_2) composer, q_2.C(flags | 1));
        return r_2.a;
    }
}
