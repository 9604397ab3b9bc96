package app.web;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// Compose lambda that calls FilePreviews.pdfPageItem
public final class ComposeLambdaInvoker implements Function2 {
    public final PdfPageRenderer renderer;
    public final int caseIndex;
    public final int changed;
    public final Modifier modifier;
    public final int flags;

    public ComposeLambdaInvoker(PdfPageRenderer renderer, int caseIndex, int changed, Modifier modifier, int flags) {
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
        FilePreviews.pdfPageItem(renderer, caseIndex, changed, modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
        return Unit.INSTANCE;
    }
}
