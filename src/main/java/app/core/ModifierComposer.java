/*
 * Materializes an ElementChain inside composer groups: a chain whose elements all pass
 * NotComposedPredicate is returned as is, and any other is folded from the empty chain by a
 * ComposerFoldStep tied to the composer.
 */
package app.core;

import fold.ComposerFoldStep;
import runtime.GroupComposer;
import ui.ElementChain;
import ui.EmptyElementChain;
import ui.NotComposedPredicate;

public abstract class ModifierComposer {
    public static final ElementChain materialize(GroupComposer composer, ElementChain modifier) {
        if (modifier.allMatch(NotComposedPredicate.INSTANCE)) return modifier;

        composer.startGroup(1219399079, (Object) null, 0, (Object) null);
        ElementChain result = (ElementChain) modifier.fold(EmptyElementChain.INSTANCE, new ComposerFoldStep(2, composer));
        composer.endGroup(false);
        return result;
    }

    public static final ElementChain materializeWithKey(GroupComposer composer, ElementChain modifier) {
        // materialize balances its own inner group, so this endGroup closes only the keyed group
        // opened here.
        composer.startKeyedGroup(439770924);
        ElementChain result = materialize(composer, modifier);
        composer.endGroup(false);

        return result;
    }
}
