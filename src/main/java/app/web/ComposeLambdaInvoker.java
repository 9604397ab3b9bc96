package app.web;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// Compose lambda that calls FilePreviews.pdfPageItem
public final class ComposeLambdaInvoker implements Function2 {
    public final PdfPageRenderer renderer;
    public final int page;
    public final int width;
    public final Modifier modifier;
    public final int flags;

    public ComposeLambdaInvoker(PdfPageRenderer renderer, int page, int width, Modifier modifier, int flags) {
        this.renderer = renderer;
        this.page = page;
        this.width = width;
        this.modifier = modifier;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object unused) {
        // Calls pdfPageItem again with the renderer, page, width and modifier captured at
        // construction, so a recomposition reuses the same arguments.
        FilePreviews.pdfPageItem(renderer, page, width, modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
        return Unit.INSTANCE;
    }
}
