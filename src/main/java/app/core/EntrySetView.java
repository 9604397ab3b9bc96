/*
 * Read-only list of immutable Map entries, built on each get from an ImmutableEntrySet's entries
 * array, one per key/value pair.
 */
package app.core;

import java.util.AbstractMap;
import java.util.Objects;

public final class EntrySetView extends BaseImmutableList {
    public final ImmutableEntrySet map;

    public EntrySetView(ImmutableEntrySet immutableEntrySet) {
        this.map = immutableEntrySet;
    }

    // Keys and values are stored interleaved: key at 2*i, value at 2*i+1.
    @Override
    public final Object get(int i) {
        // Bounds use the pair count, so entries must hold at least 2 * count slots.
        IndexChecks.checkElementIndex(i, this.map.count);
        Object[] entries = this.map.entries;
        // For i = 3, the key is read from entries[6] and the value from entries[7].
        int keyIndex = i + i;
        Object key = entries[keyIndex];
        Objects.requireNonNull(key);
        Object value = entries[keyIndex + 1];
        Objects.requireNonNull(value);
        return new AbstractMap.SimpleImmutableEntry(key, value);
    }

    @Override
    public final int size() {
        return this.map.count;
    }
}
