/*
 * A read-only set view of a CompactMap's entries, backed by an entries array. Membership is
 * decided by looking up the key in the map, and iteration and array copying both go through one
 * list view that is created on first use and then kept.
 */
package app.core;

import app.collect.CompactMap;
import java.util.Iterator;
import java.util.Map;

public final class ImmutableEntrySet extends ListBackedSet {
    public final transient Object[] entries;
    public final transient CompactMap map;
    public final transient int count;

    public ImmutableEntrySet(CompactMap map, Object[] entries) {
        this.map = map;
        this.entries = entries;
        // The constructor fixes count at 1, and size returns it unchanged whatever the length of
        // entries.
        count = 1;
    }

    @Override
    public final boolean contains(Object other) {
        // Matches only a Map.Entry whose value is non-null and equals map.get(key), so an entry
        // with a null value is never reported as contained.
        boolean found = false;
        if (other instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) other;
            Object key = entry.getKey();
            Object value = entry.getValue();
            if (value != null && value.equals(map.get(key))) {
                found = true;
            }
        }
        return found;
    }

    @Override
    public final int copyIntoArray(Object[] array) {
        // Both this method and iterator reuse the inherited listView once it exists, so they read
        // the same EntryListView.
        IndexedList list = listView;
        if (list == null) {
            EntryListView created = new EntryListView(this);
            list = created;
            listView = created;
        }
        return list.copyIntoArray(array);
    }

    @Override
    public final Iterator iterator() {
        IndexedList list = listView;
        if (list == null) {
            EntryListView created = new EntryListView(this);
            list = created;
            listView = created;
        }
        return list.listIterator(0);
    }

    @Override
    public final int size() {
        return count;
    }
}
