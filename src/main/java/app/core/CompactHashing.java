package app.core;

import app.fragment.FragmentUtils;

/**
 * Small utility for compact (memory-efficient) storage of hash table metadata.
 */
public abstract class CompactHashing {

    /**
     * Accepts only powers of two from 2 to 2^30 and picks the narrowest element type. Up to 256
     * gives byte[], up to 65536 gives short[], and larger sizes give int[]. For example, 512
     * yields short[512].
     */
    public static Object createTable(int size) {
        if (size < 2 || size > (1 << 30) || Integer.highestOneBit(size) != size) {
            throw new IllegalArgumentException(FragmentUtils.concatIntWithPrefix(size, "must be power of 2 between 2^1 and 2^30: "));
        }
        if (size <= 256) {
            return new byte[size];
        }
        if (size <= 65536) {
            return new short[size];
        }
        return new int[size];
    }

    /**
     * Returns unsigned integer at {@code table[index]}.
     *
     * Used for compact table metadata storage.
     */
    public static int readEntry(int index, Object table) {
        if (table instanceof byte[]) {
            // Masking with 0xFF makes byte entries read as 0 to 255, not negative.
            return ((byte[]) table)[index] & 0xFF;
        } else if (table instanceof short[]) {
            // The char cast reads a short as unsigned, giving 0 to 65535.
            return (char) ((short[]) table)[index];
        }
        return ((int[]) table)[index];
    }

    /**
     * Stores unsigned integer {@code entry} at {@code table[index]}.
     *
     * Used for compact table metadata storage.
     */
    public static void writeEntry(int index, int entry, Object table) {
        // Narrowing casts keep only the low 8 or 16 bits, so entry must fit the table's element
        // width.
        if (table instanceof byte[]) {
            ((byte[]) table)[index] = (byte) entry;
        } else if (table instanceof short[]) {
            ((short[]) table)[index] = (short) entry;
        } else {
            ((int[]) table)[index] = entry;
        }
    }

    /**
     * Unlinks the first entry whose key equals key and, when value is non-null, whose
     * value matches too. Returns that index in entries, or -1. Slots and links hold index plus
     * one, so 0 means empty or end of chain.
     */
    public static int removeEntry(
            Object key,
            Object value,
            int mask,
            Object table,
            int[] entries,
            Object[] keys,
            Object[] values) {
        int hash = HashMixer.mix(key);
        int index = hash & mask;
        int next = readEntry(index, table);
        if (next == 0) {
            return -1;
        }
        // Bits outside mask carry part of the hash and low bits carry the next link. For example,
        // mask 7 with hash 0x2B gives bucket 3 and prefix 0x28.
        int hashPrefix = hash & ~mask;
        int lastEntryIndex = -1;
        do {
            int entryIndex = next - 1;
            int entry = entries[entryIndex];
            if ((entry & ~mask) == hashPrefix
                    && EqualityCheck.areEqual(key, keys[entryIndex])
                    && (value == null || EqualityCheck.areEqual(value, values[entryIndex]))) {
                int newNext = entry & mask;
                if (lastEntryIndex == -1) {
                    // we need to update the root link from table[]
                    writeEntry(index, newNext, table);
                } else {
                    // we need to update the link from the chain
                    entries[lastEntryIndex] = (entries[lastEntryIndex] & ~mask) | (newNext & mask);
                }
                return entryIndex;
            }
            lastEntryIndex = entryIndex;
            next = entry & mask;
        } while (next != 0);
        return -1;
    }

}
