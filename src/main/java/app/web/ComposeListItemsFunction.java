package app.web;

import bi.r_2;
import app.layout.b4_2;
import app.layout.h2_2;
import app.layout.h_2;
import app.layout.i_2;
import app.layout.p4_2;
import app.layout.q4_2;
import j2.j0_2;
import j2.q_2;
import pi.p_2;
import app.core.cb_2;

import java.util.List;

// Compose lambda that renders alternating-color row content
public final class ComposeListItemsFunction implements p_2 {
    public final List items;
    public final int count;
    public final float spacing;

    public ComposeListItemsFunction(List items, int count, float spacing) {
        this.items = items;
        this.count = count;
        this.spacing = spacing;
    }

    @Override
    public final Object invoke(Object scope, Object index, Object composer, Object changed) {
        // index picks a row from items. An index at or beyond items.size() throws from items.get.
        int rowIndex = ((Number) index).intValue();
        int changedBits = ((Number) changed).intValue();
        int i1 = changedBits;
        if ((changedBits & 6) == 0) i1 |= (((j0_2) composer).f(scope)) ? 4 : 2;
        if ((changedBits & 48) == 0) i1 |= (((j0_2) composer).d(rowIndex)) ? 32 : 16;
        if (((j0_2) composer).O(i1 & 1, (i1 & 147) != 146)) {
            // Each row must be a List whose entries are Strings; any other cell type fails the
            // cast below.
            List row = (List) items.get(rowIndex);
            ((j0_2) composer).W(1870287532);
            // Even and odd rows read different colors from the same theme value, which gives
            // alternating stripes.
            boolean isEven = rowIndex % 2 == 0;
            long bgColor;
            if (isEven) {
                ((j0_2) composer).W(-770949060);
                bgColor = ((h_2) ((j0_2) composer).j(i_2.a)).p;
                ((j0_2) composer).p(false);
            } else {
                ((j0_2) composer).W(-770947032);
                bgColor = ((h_2) ((j0_2) composer).j(i_2.a)).I;
                ((j0_2) composer).p(false);
            }
            z2.l rowMod = p1.n_2.e(z2.i_2.a, bgColor, g3.c0_2.b);
            u1.u0 rowPolicy = u1.t0_2.a(u1.g_2.a, z2.a_2.k0, (j0_2) composer, 0);
            int hash = Long.hashCode(((j0_2) composer).T);
            j2.q1_2 locals = ((j0_2) composer).l();
            z2.l matMod = cb_2.b((j0_2) composer, rowMod);
            y3.a0_2 factory = y3.g_2.b;
            ((j0_2) composer).Z();
            if (((j0_2) composer).S) {
                ((j0_2) composer).k(factory);
            } else {
                ((j0_2) composer).j0();
            }
            q_2.A((j0_2) composer, rowPolicy, y3.g_2.e);
            q_2.A((j0_2) composer, locals, y3.g_2.d);
            q_2.A((j0_2) composer, hash, y3.g_2.f);
            q_2.w((j0_2) composer, y3.g_2.g);
            q_2.A((j0_2) composer, matMod, y3.g_2.c);
            ((j0_2) composer).W(1810404129);
            // Exactly count cells are drawn per row. Missing entries show as empty strings and
            // extra entries are dropped, so count 4 with a 2-item row gives two blank cells.
            for (int j = 0; j < count; j++) {
                String cell = (String) (j >= 0 && j < row.size() ? row.get(j) : "");
                z2.l cellMod = u1.l0_2.e(u1.x0_2.g(z2.i_2.a, spacing), 12);
                i4.i0_2 fontSize = ((p4_2) ((j0_2) composer).j(q4_2.a)).l;
                b4_2.b(cell, cellMod, ((h_2) ((j0_2) composer).j(i_2.a)).q, 0L, null, 0L, 0L, 2, false, 3, 0, fontSize, (j0_2) composer, 48, 24960, 110584);
            }
            ((j0_2) composer).p(false);
            ((j0_2) composer).p(true);
            h2_2.c(null, 0f, ((h_2) ((j0_2) composer).j(i_2.a)).B, (j0_2) composer, 0, 3);
            ((j0_2) composer).p(false);
        } else {
            ((j0_2) composer).R();
        }
        return r_2.a;
    }
}
