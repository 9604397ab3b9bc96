/*
 * Holds eight a2.a_2 values named by size. A no-argument constructor fills them from k2_2, and
 * equals, hashCode and toString compare, hash and print all eight.
 */
package app.layout

/**
 * The primary constructor is private, so each instance is built by the no-argument constructor and
 * holds the k2_2 values.
 */
class ShapeScheme private constructor(
    @JvmField val extraSmall: a2.a_2,
    @JvmField val small: a2.a_2,
    @JvmField val medium: a2.a_2,
    @JvmField val large: a2.a_2,
    @JvmField val extraLarge: a2.a_2,
    @JvmField val largeIncreased: a2.a_2,
    @JvmField val extralargeIncreased: a2.a_2,
    @JvmField val extraExtraLarge: a2.a_2
)  {
    /**
     * extraLarge takes k2_2.f and largeIncreased takes k2_2.e, so field order and the k2_2 letters
     * do not line up one to one.
     */
    constructor() : this(
        extraSmall = k2_2.a,
        small = k2_2.b,
        medium = k2_2.c,
        large = k2_2.d,
        extraLarge = k2_2.f,
        largeIncreased = k2_2.e,
        extralargeIncreased = k2_2.g,
        extraExtraLarge = k2_2.h
    )

    /**
     * An identical reference returns true at once; otherwise all eight fields are compared in
     * declaration order and the first mismatch returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ShapeScheme) {
            return false
        }
        if (extraSmall != other.extraSmall) {
            return false
        }
        if (small != other.small) {
            return false
        }
        if (medium != other.medium) {
            return false
        }
        if (large != other.large) {
            return false
        }
        if (extraLarge != other.extraLarge) {
            return false
        }
        if (largeIncreased != other.largeIncreased) {
            return false
        }
        if (extralargeIncreased != other.extralargeIncreased) {
            return false
        }
        if (extraExtraLarge != other.extraExtraLarge) {
            return false
        }
        return true
    }

    /**
     * Folds all eight fields with the factor 31, so schemes that are equal by equals get the same
     * hash.
     */
    override fun hashCode(): Int {
        var result = extraSmall.hashCode()
        result = 31 * result + small.hashCode()
        result = 31 * result + medium.hashCode()
        result = 31 * result + large.hashCode()
        result = 31 * result + extraLarge.hashCode()
        result = 31 * result + largeIncreased.hashCode()
        result = 31 * result + extralargeIncreased.hashCode()
        result = 31 * result + extraExtraLarge.hashCode()
        return result
    }

    override fun toString(): String {
        // Prints largeIncreased before extraLarge, out of declaration order, under the label
        // Shapes.
        return "Shapes(extraSmall=" + extraSmall + ", small=" + small + ", medium=" + medium +
            ", large=" + large + ", largeIncreased=" + largeIncreased + ", extraLarge=" + extraLarge +
            ", extralargeIncreased=" + extralargeIncreased + ", extraExtraLarge=" + extraExtraLarge + ")"
    }
}
