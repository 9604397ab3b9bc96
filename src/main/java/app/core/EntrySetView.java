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
        ImmutableEntrySet immutableEntrySet = this.map;
        IndexChecks.checkElementIndex(i, immutableEntrySet.count);
        Object[] objArr = immutableEntrySet.entries;
        int i2 = i + i;
        Object obj = objArr[i2];
        // A null key or value throws; each call builds a new entry.
        Objects.requireNonNull(obj);
        Object obj2 = objArr[i2 + 1];
        Objects.requireNonNull(obj2);
        return new AbstractMap.SimpleImmutableEntry(obj, obj2);
    }

    @Override
    public final int size() {
        return this.map.count;
    }
}
