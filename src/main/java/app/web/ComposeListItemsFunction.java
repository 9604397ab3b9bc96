/*
 * Renders one table row of a lazy list as a Compose item. The row at the given index is read from
 * items as a list of cell strings and drawn as a horizontal Row. The Row's background alternates
 * with the index, it holds count text cells of equal width, and a divider follows it. The changed
 * bits decide whether the body runs or the group is skipped. Rows shorter than count are filled
 * out with empty cells.
 */
package app.web;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.ColorSchemeKt;
import androidx.compose.material3.Typography;
import androidx.compose.material3.TypographyKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.RectangleShapeKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.text.TextStyle;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function4;

// Compose lambda that renders alternating-color row content
public final class ComposeListItemsFunction implements Function4 {
    /**
     * Each element must itself be a List whose entries are String cells, looked up by the item
     * index.
     */
    public final List items;
    /**
     * Number of cells drawn for every row, whatever the row's own size.
     */
    public final int count;
    /**
     * Passed as the width value to every cell's modifier.
     */
    public final float spacing;

    public ComposeListItemsFunction(List items, int count, float spacing) {
        this.items = items;
        this.count = count;
        this.spacing = spacing;
    }

    @Override
    public final Object invoke(Object scope, Object index, Object composer, Object changed) {
        int rowIndex = ((Number) index).intValue();
        int changedBits = ((Number) changed).intValue();
        int dirty = changedBits;
        // Bits 2 and 4 of changed describe the scope. When neither is set, the composer is asked
        // and adds 4 if the scope changed or 2 if not.
        if ((changedBits & 6) == 0) dirty |= (((Composer) composer).changed(scope)) ? 4 : 2;
        // The same check for the index, using bits 16 and 32. It adds 32 when the index changed
        // and 16 when it did not.
        if ((changedBits & 48) == 0) dirty |= (((Composer) composer).changed(rowIndex)) ? 32 : 16;
        // The group is skipped only when dirty & 147 equals 146. For example, changed = 0 with
        // both arguments unchanged gives dirty 18, and 18 & 147 is 18, not 146, so the body runs.
        if (((Composer) composer).shouldExecute((dirty & 147) != 146, dirty & 1)) {
            // Throws if rowIndex is outside items, so the caller's item count must match
            // items.size().
            List row = (List) items.get(rowIndex);
            ((Composer) composer).startReplaceGroup(1870287532);
            boolean isEven = rowIndex % 2 == 0;
            long bgColor;
            // Even indices use the surface colour and odd ones the lowest surface container
            // colour; index 3, for instance, gets surfaceContainerLowest. Each branch opens its
            // own replace group key.
            if (isEven) {
                ((Composer) composer).startReplaceGroup(-770949060);
                bgColor = ComposeCalls.surface(((Composer) composer).consume(ColorSchemeKt.getLocalColorScheme()));
                ((Composer) composer).endReplaceGroup();
            } else {
                ((Composer) composer).startReplaceGroup(-770947032);
                bgColor = ComposeCalls.surfaceContainerLowest(((Composer) composer).consume(ColorSchemeKt.getLocalColorScheme()));
                ((Composer) composer).endReplaceGroup();
            }
            // A rectangle shape is used, so the background has square corners.
            Modifier rowMod = ComposeCalls.background(Modifier.Companion, bgColor, RectangleShapeKt.getRectangleShape());
            // Start arrangement and top alignment place cells left to right, lined up at their
            // tops.
            MeasurePolicy rowPolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), Alignment.Companion.getTop(), (Composer) composer, 0);
            int hash = Long.hashCode(((Composer) composer).getCompositeKeyHashCode());
            CompositionLocalMap locals = ((Composer) composer).getCurrentCompositionLocalMap();
            Modifier matMod = ComposedModifierKt.materializeModifier((Composer) composer, rowMod);
            Function0 factory = ComposeUiNode.Companion.getConstructor();
            ((Composer) composer).startReusableNode();
            // A new layout node is created only while the composer is inserting; otherwise the
            // existing node is reused. The four set calls below then update its measure policy,
            // locals, key hash and modifier.
            if (((Composer) composer).getInserting()) {
                ((Composer) composer).createNode(factory);
            } else {
                ((Composer) composer).useNode();
            }
            ComposeCalls.set((Composer) composer, rowPolicy, ComposeUiNode.Companion.getSetMeasurePolicy());
            ComposeCalls.set((Composer) composer, locals, ComposeUiNode.Companion.getSetResolvedCompositionLocals());
            ComposeCalls.set((Composer) composer, hash, ComposeUiNode.Companion.getSetCompositeKeyHash());
            ComposeCalls.set((Composer) composer, matMod, ComposeUiNode.Companion.getSetModifier());
            ((Composer) composer).startReplaceGroup(1810404129);
            // Exactly count cells are emitted, so entries past count are not shown. For example,
            // count 4 with a two-entry row gives the two values and then two empty cells.
            for (int j = 0; j < count; j++) {
                // Any non-String entry throws a ClassCastException here.
                String cell = (String) (j >= 0 && j < row.size() ? row.get(j) : "");
                // Every cell gets the same width and a padding of 12, whatever the length of its
                // text.
                Modifier cellMod = ComposeCalls.padding(ComposeCalls.width(Modifier.Companion, spacing), 12);
                TextStyle textStyle = ((Typography) ((Composer) composer).consume(TypographyKt.getLocalTypography())).getBodySmall();
                ComposeCalls.Text(cell, cellMod, ComposeCalls.onSurface(((Composer) composer).consume(ColorSchemeKt.getLocalColorScheme())), false, 3, textStyle, (Composer) composer, 0);
            }
            ((Composer) composer).endReplaceGroup();
            ((Composer) composer).endNode();
            // Emitted after endNode, so the divider is a sibling drawn beneath the row rather than
            // a child inside it.
            ComposeCalls.HorizontalDivider(ComposeCalls.outlineVariant(((Composer) composer).consume(ColorSchemeKt.getLocalColorScheme())), (Composer) composer, 0);
            ((Composer) composer).endReplaceGroup();
        } else {
            ((Composer) composer).skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
