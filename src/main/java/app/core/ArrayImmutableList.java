/*
 * Read-only list view over the first internalLength slots of an Object array, at offset 0; its
 * size, bounds checks and copies all use internalLength.
 */
package app.core;

import java.util.Objects;

public final class ArrayImmutableList extends BaseImmutableList {
    /**
     * Shared empty instance: length 0 over a zero-length array.
     */
    public static final ArrayImmutableList EMPTY = new ArrayImmutableList(0, new Object[0]);
    public final transient Object[] internalArray;
    public final transient int internalLength;

    public ArrayImmutableList(int internalLength, Object[] array) {
        this.internalArray = array;
        this.internalLength = internalLength;
    }

    @Override
    public final Object[] internalArray() {
        return this.internalArray;
    }

    @Override
    public final int getOffset() {
        return 0;
    }

    @Override
    public final int internalLength() {
        return this.internalLength;
    }

    @Override
    public final int copyInto(Object[] target) {
        // Target needs at least internalLength slots from index 0, or arraycopy throws; the return
        // value is the count copied.
        System.arraycopy(this.internalArray, 0, target, 0, this.internalLength);
        return this.internalLength;
    }

    @Override
    public final Object get(int i) {
        // A null slot makes get throw NullPointerException rather than return null.
        IndexChecks.checkElementIndex(i, this.internalLength);
        Object element = this.internalArray[i];
        Objects.requireNonNull(element);
        return element;
    }

    @Override
    public final int size() {
        return this.internalLength;
    }
}
