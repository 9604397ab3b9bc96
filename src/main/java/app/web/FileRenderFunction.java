/*
 * A Compose restart lambda that calls one of the FilePreviews composables again for a file.
 * caseIndex chooses the preview: 0 is PDF, 1 image, 2 and 3 CSV, 4 audio and 5 text, and any other
 * value falls back to PDF. flags is ORed with 1 and passed through updateChangedFlags before each
 * call, so every recomposition reuses the same file and modifier.
 */
package app.web;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.io.File;

// Compose lambda that renders a file preview, chosen by caseIndex
public final class FileRenderFunction implements Function2 {
    public final int caseIndex;
    public final File file;
    public final Modifier modifier;
    public final int flags;

    /**
     * Argument order differs from the field order: caseIndex comes last here.
     */
    public FileRenderFunction(File file, Modifier modifier, int flags, int caseIndex) {
        this.caseIndex = caseIndex;
        this.file = file;
        this.modifier = modifier;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object unused) {
        switch(caseIndex) {
            // Every case passes the same file, modifier and flags, so only the chosen preview
            // function differs.
            case 0: FilePreviews.pdfPreview(file, modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1)); break;
            case 1: FilePreviews.imagePreview(file, modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1)); break;
            case 2: FilePreviews.csvPreview(file, modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1)); break;
            // Cases 2 and 3 lead to the same CSV preview.
            case 3: FilePreviews.csvPreview(file, modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1)); break;
            case 4: FilePreviews.audioPreview(file, modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1)); break;
            case 5: FilePreviews.textPreview(file, modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1)); break;
            // Any unknown caseIndex, including negative values, renders as a PDF instead of
            // failing.
            default: FilePreviews.pdfPreview(file, modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1)); break;
        }
        return Unit.INSTANCE;
    }
}
