/*
 * A single Function2 composable body serves two uses, chosen by the constructor. Mode 0 hosts the
 * sheet: it remembers a coroutine scope, the sheet state and a visibility flag, and emits
 * ModalBottomSheet with SheetContent while the flag is true. Once the flag is false, it emits a
 * LaunchedEffect that runs SuspendTask over the host view instead. Any other mode forwards to
 * FilePreviewSheet.PreviewContent with the stored callbacks. invoke must receive a Composer and an
 * Integer of change flags, as Compose passes to a composable lambda.
 */
package app.web;

import android.app.Activity;

import androidx.compose.material3.ColorSchemeKt;
import androidx.compose.material3.ModalBottomSheetKt;
import androidx.compose.material3.SheetState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.platform.ComposeView;

import app.capture.pipeline.SuspendTask;

import app.layout.SheetCloseAction;

import java.io.File;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CoroutineScope;

/**
 * The constructor sets the mode, and both modes share the fields. Mode 0 stores mimeType in arg
 * and the activity in arg2; mode 1 stores onClose in arg and onShare in arg2. The casts in
 * invoke rely on this layout.
 */
public final class FileSheetContent implements Function2 {
    /**
     * 0 for the first constructor and 1 for the second; invoke treats any value other than 0 as 1.
     */
    public final int mode;
    /**
     * Holds the ComposeView in mode 0 and the FilePreviewSheet object in mode 1.
     */
    public final Object target;
    public final String title;
    public final String subtitle;
    public final PreviewType previewType;
    public final File file;
    public final Object arg;
    public final Object arg2;

    public FileSheetContent(ComposeView view, String title, String subtitle, PreviewType previewType, File file, Activity activity, String mimeType) {
        this.mode = 0;
        this.target = view;
        this.title = title;
        this.subtitle = subtitle;
        this.previewType = previewType;
        this.file = file;
        this.arg2 = activity;
        this.arg = mimeType;
    }

    public FileSheetContent(FilePreviewSheet filePreviewSheet, String title, String subtitle, PreviewType previewType, File file, Function0 onClose, Function0 onShare, int variant) {
        this.mode = 1;
        this.target = filePreviewSheet;
        this.title = title;
        this.subtitle = subtitle;
        this.previewType = previewType;
        this.file = file;
        this.arg = onClose;
        this.arg2 = onShare;
    }

    @Override // Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.mode) {
            case 0: {
                ComposeView view = (ComposeView) this.target;
                Activity activity = (Activity) this.arg2;
                String mimeType = (String) this.arg;
                Composer composer = (Composer) composerArg;
                int changed = (Integer) changedArg;
                // shouldExecute decides from the change flags whether the body must run; when it
                // returns false, skipToGroupEnd below keeps what was composed before.
                boolean render = composer.shouldExecute((changed & 3) != 2, changed & 1);
                Unit unit = Unit.INSTANCE;
                if (render) {
                    // Remembered slots are read in order, so the scope, the sheet state and the
                    // visibility flag must keep this sequence; reordering them would hand one
                    // slot's object to another.
                    Object scopeSlot = composer.rememberedValue();
                    Object empty = Composer.Companion.getEmpty();
                    // The scope and the visibility state are created only when the slot reads
                    // Composer.Empty, so later invocations reuse the same objects.
                    if (scopeSlot == empty) {
                        scopeSlot = EffectsKt.createCompositionCoroutineScope(EmptyCoroutineContext.INSTANCE, composer);
                        composer.updateRememberedValue(scopeSlot);
                    }
                    CoroutineScope coroutineScope = (CoroutineScope) scopeSlot;
                    // The first argument, true, is skipPartiallyExpanded for
                    // rememberModalBottomSheetState, so the sheet opens fully instead of half way.
                    SheetState sheetState = ModalBottomSheetKt.rememberModalBottomSheetState(true, null, composer, 6, 2);
                    Object visibleSlot = composer.rememberedValue();
                    if (visibleSlot == empty) {
                        // The sheet starts visible.
                        visibleSlot = SnapshotStateKt.mutableStateOf(Boolean.TRUE, SnapshotStateKt.structuralEqualityPolicy());
                        composer.updateRememberedValue(visibleSlot);
                    }
                    MutableState sheetVisible = (MutableState) visibleSlot;
                    // Once sheetVisible turns false, the sheet is no longer emitted and a
                    // SuspendTask over view is passed to LaunchedEffect instead.
                    if (((Boolean) sheetVisible.getValue()).booleanValue()) {
                        // Each branch sits in its own replace group, so switching between them
                        // drops the other branch's slots instead of misreading them.
                        composer.startReplaceGroup(-820946690);
                        Object onDismiss = composer.rememberedValue();
                        if (onDismiss == empty) {
                            // Created once and bound to sheetVisible, so the same action object is
                            // passed on every recomposition.
                            onDismiss = new SheetCloseAction(sheetVisible, 2);
                            composer.updateRememberedValue(onDismiss);
                        }
                        // The container color is the current theme's surface, carried as a Long
                        // through ComposeCalls. The content lambda is remembered, and SheetContent
                        // gets the scope, sheet state, activity, MIME type and visibility flag.
                        ComposeCalls.ModalBottomSheet((Function0) onDismiss, sheetState, ComposeCalls.surface(composer.consume(ColorSchemeKt.getLocalColorScheme())), (Function3) ComposableLambdaKt.rememberComposableLambda(447948429, true, new SheetContent(this.title, this.subtitle, this.previewType, this.file, coroutineScope, sheetState, activity, mimeType, sheetVisible), composer, 54), composer, 0);
                        composer.endReplaceGroup();
                    } else {
                        composer.startReplaceGroup(-820014892);
                        boolean viewChanged = composer.changedInstance(view);
                        Object effect = composer.rememberedValue();
                        // The task is rebuilt only when composer.changedInstance(view) returns true or the slot
                        // is still empty. unit is the key of the LaunchedEffect.
                        if (viewChanged || effect == empty) {
                            effect = new SuspendTask(view, null, 6);
                            composer.updateRememberedValue(effect);
                        }
                        // With Unit as its key, the effect starts once when this branch enters the
                        // composition and is not restarted by later recompositions.
                        EffectsKt.LaunchedEffect(unit, (Function2) effect, composer, 0);
                        composer.endReplaceGroup();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                // Mode 1 only forwards to PreviewContent and always returns Unit.
                FilePreviewSheet.PreviewContent(this.title, this.subtitle, this.previewType, this.file, (Function0) this.arg, (Function0) this.arg2, (Composer) composerArg, RecomposeScopeImplKt.updateChangedFlags(1572865));
                return Unit.INSTANCE;
            }
        }
    }
}
