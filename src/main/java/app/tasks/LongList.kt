/*
 * Stores longs in a backing array whose first size slots hold the elements in insertion order. add
 * grows the array by doubling when it is full, addAll grows it by doubling or to the exact size
 * needed, and remove shifts later elements left. The no-argument constructor starts with an empty
 * array and makes add skip values already present, while the capacity constructor preallocates and
 * appends without checking.
 */
package app.tasks

import java.util.Arrays

/**
 * A growable list of longs. In mode 1 values are kept unique; in mode 0 duplicates are allowed.
 */
class LongList {
    /**
     * Fixed by the constructor that was used; add treats 0 one way and every other value the other
     * way.
     */
    val mode: Int
    var size: Int = 0
    /**
     * Only indices below size are meaningful; slots at size and beyond can still hold values left
     * over from remove.
     */
    lateinit var values: LongArray

    constructor() {
        this.mode = 1
        this.values = LongArray(0)
    }

    constructor(capacity: Int) {
        this.mode = 0
        this.values = LongArray(capacity)
    }

    fun add(value: Long) {
        when (mode) {
            0 -> {
                if (size == values.size) {
                    // Mode 0 doubles capacity when the array is full, growing to at least size + 1.
                    values = Arrays.copyOf(values, Math.max(size + 1, size * 2))
                }
                values[size++] = value
            }
            else -> {
                // contains scans linearly, so each add in this mode costs time proportional to
                // size.
                if (!contains(value)) {
                    if (size >= values.size) {
                        // Starting from the empty array the capacity goes 0 to 1, then 2, then 4,
                        // as max(size + 1, capacity * 2) picks the larger.
                        values = Arrays.copyOf(values, Math.max(size + 1, values.size * 2))
                    }
                    values[size] = value
                    size++
                }
            }
        }
    }

    fun addAll(items: LongArray) {
        val newSize: Int = size + items.size
        if (newSize > values.size) {
            // Example: size 3 and capacity 4, adding 5 items gives newSize 8 and capacity max(8,
            // 8) = 8; adding 10 items gives max(8, 13) = 13.
            values = Arrays.copyOf(values, Math.max(values.size * 2, newSize))
        }
        System.arraycopy(items, 0, values, size, items.size)
        size = newSize
    }

    fun contains(value: Long): Boolean {
        for (i in 0 until size) {
            if (values[i] == value) {
                return true
            }
        }
        return false
    }

    operator fun get(index: Int): Long {
        // Checks against size, not the array length, so spare capacity is never readable.
        if (index < 0 || index >= size) {
            throw IndexOutOfBoundsException("Invalid index ${index}, size is ${size}")
        }
        return values[index]
    }

    /**
     * Removes only the first match and returns; a value not present leaves the list unchanged, and
     * the capacity never shrinks.
     */
    fun remove(value: Long) {
        for (i in 0 until size) {
            if (value == values[i]) {
                for (j in i until size - 1) {
                    values[j] = values[j + 1]
                }
                size--
                return
            }
        }
    }
}
