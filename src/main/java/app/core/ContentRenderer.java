/*
 * Runs a restartable composer group that fills in any defaulted arguments and passes the results
 * on to ContentRendererDefaults.render. Change bits decide whether the body runs at all. Composer
 * slots cache the state initializer and the fling handler across passes. The group is closed on
 * every path, and a returned restart scope is given a RendererRestart holding the resolved values.
 */
package app.core;

import app.bridge2.TaggedHolder;
import camera.CameraLifecycle;
import camera.LifecycleConfig;
import camera.LifecycleConfigs;
import camera.RendererRestart;
import decay.DecaySpec;
import fling.DecayFlingHandler;
import fling.FlingHandler;
import functions.ExitCondition;
import functions.Producer;
import layout.ArrangementOption;
import layout.ArrangementSpec;
import layout.Arrangements;
import layout.PaddingInsets;
import motion.DecaySpecs;
import overscroll.OverscrollHandler;
import overscroll.OverscrollHandlers;
import runtime.GroupComposer;
import runtime.RestartScope;
import runtime.SlotMarker;
import runtime.Slots;
import runtime.StateInitializer;
import saveable.SaveableState;
import ui.AlignmentSpec;
import ui.Alignments;
import ui.EmptyModifier;
import ui.UiModifier;

public abstract class ContentRenderer {
    public static final void render(UiModifier modifier, CameraLifecycle state, PaddingInsets padding,
                                    ArrangementSpec arrangement, AlignmentSpec alignment,
                                    FlingHandler flingHandler, boolean rotateFrame,
                                    OverscrollHandler overscrollHandler, ExitCondition exitCondition,
                                    GroupComposer composer, int changed) {
        composer.startRestartGroup(53695811);
        // The constant sets every bit of the 0x12492493 mask except bits 0 and 28. The last term
        // adds bit 29 when exitCondition reports a change, and bit 28 otherwise.
        int dirty = changed | 0x2cb2d96 | (composer.changedInstance(exitCondition) ? 536870912 : 268435456);
        // Default for rotateFrame: the defaults branch never assigns it, so a passed value is
        // dropped on that branch.
        boolean resolvedRotateFrame = true;
        AlignmentSpec resolvedAlignment;
        OverscrollHandler resolvedOverscrollHandler;
        ArrangementSpec resolvedArrangement;
        PaddingInsets resolvedPadding;
        FlingHandler resolvedFlingHandler;
        UiModifier resolvedModifier;
        CameraLifecycle resolvedState;
        // The mask test is false only when bit 0 is clear and bit 28 is set. For changed = 0 and
        // an unchanged exitCondition, dirty & 0x12492493 is exactly 0x12492492, and dirty & 1 is
        // 0.
        if (composer.shouldExecute(dirty & 1, (0x12492493 & dirty) != 306783378)) {
            composer.startDefaults();
            int defaultsDirty;
            // Bit 0 of changed together with valid defaults keeps the caller's values. Otherwise
            // every argument except exitCondition is replaced below.
            if ((changed & 1) != 0 && !composer.getDefaultsInvalid()) {
                composer.skipToGroupEnd();
                resolvedModifier = modifier;
                defaultsDirty = dirty & 0xf1c71f8f;
                resolvedPadding = padding;
                resolvedArrangement = arrangement;
                resolvedAlignment = alignment;
                resolvedFlingHandler = flingHandler;
                resolvedRotateFrame = rotateFrame;
                resolvedOverscrollHandler = overscrollHandler;
            } else {
                // Fill in the default arguments.
                LifecycleConfig config = LifecycleConfigs.DEFAULT;
                Object[] inputs = new Object[0];
                TaggedHolder holder = CameraLifecycle.HOLDER;
                // Single | evaluates both changedInt calls even when the first one returns true.
                boolean invalid = composer.changedInt(0) | composer.changedInt(0);
                Object initializer = composer.rememberedValue();
                SlotMarker empty = Slots.EMPTY;
                // Reuses the remembered initializer unless a check above reported a change or the
                // slot still holds the Slots.EMPTY marker; in either of those cases a new one is
                // created and stored.
                if (invalid || initializer == empty) {
                    initializer = new StateInitializer(5);
                    composer.updateRememberedValue(initializer);
                }
                // state is overwritten here, so on the defaults path any value passed in is ignored.
                state = (CameraLifecycle) SaveableState.rememberSaved(inputs, holder, (Producer) initializer, composer, 0);
                float zero = 0;
                resolvedPadding = new PaddingInsets(zero, zero, zero, zero);
                ArrangementOption defaultArrangement = Arrangements.DEFAULT;
                resolvedAlignment = Alignments.DEFAULT;
                DecaySpec decay = DecaySpecs.remember(composer);
                boolean decayChanged = composer.changed(decay);
                Object fling = composer.rememberedValue();
                // The fling handler is rebuilt only when the decay spec changed or nothing is
                // cached yet; otherwise the same instance is reused.
                if (decayChanged || fling == empty) {
                    fling = new DecayFlingHandler(decay);
                    composer.updateRememberedValue(fling);
                }
                DecayFlingHandler decayFlingHandler = (DecayFlingHandler) fling;
                resolvedOverscrollHandler = OverscrollHandlers.remember(composer);
                EmptyModifier emptyModifier = EmptyModifier.INSTANCE;
                resolvedFlingHandler = decayFlingHandler;
                resolvedArrangement = defaultArrangement;
                defaultsDirty = dirty & 0xf1c71f8f;
                resolvedModifier = emptyModifier;
            }
            resolvedState = state;
            composer.endDefaults();
            // Only dirty bits 28 to 30 survive the 0xf1c71f8f mask, the shift and the 0x1c00 mask,
            // and they land at bits 10 to 12. For example, bit 29 alone gives 0x20000000 >> 18 =
            // 0x800.
            ContentRendererDefaults.render(resolvedModifier, resolvedState, resolvedPadding, resolvedFlingHandler,
                    resolvedRotateFrame, resolvedOverscrollHandler, resolvedAlignment, resolvedArrangement,
                    exitCondition, composer, 806907270, defaultsDirty >> 18 & 0x1c00);
        } else {
            // Skipped pass: nothing is rendered, and the incoming arguments go unchanged into the
            // restart block.
            composer.skipToGroupEnd();
            resolvedModifier = modifier;
            resolvedState = state;
            resolvedPadding = padding;
            resolvedArrangement = arrangement;
            resolvedAlignment = alignment;
            resolvedFlingHandler = flingHandler;
            resolvedRotateFrame = rotateFrame;
            resolvedOverscrollHandler = overscrollHandler;
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            // The block holds the resolved values plus the original changed, so a rerun reuses the
            // state and defaults chosen in this pass.
            scope.block = new RendererRestart(resolvedModifier, resolvedState, resolvedPadding, resolvedArrangement,
                    resolvedAlignment, resolvedFlingHandler, resolvedRotateFrame, resolvedOverscrollHandler,
                    exitCondition, changed);
        }
    }
}
