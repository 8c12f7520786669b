/*
 * Holds two values compared by value: equals checks both components, and hashCode combines their
 * hashes with multiplier 31, treating null as 0.
 */
package app.util.lazy

import java.io.Serializable

/**
 * A typed generic pair of values.
 *
 */
internal class Pair<out A, out B>(public val first: A, public val second: B) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The star projection lets pairs of any element types compare equal when their components
        // match.
        if (other !is Pair<*, *>) return false

        if (first != other.first) return false
        if (second != other.second) return false

        return true
    }

    public override fun hashCode(): Int {
        var result = first?.hashCode() ?: 0
        // With a first hash of 1 and a second hash of 2, the result is 31*1+2 = 33.
        result = 31 * result + (second?.hashCode() ?: 0)
        return result
    }

    /** Returns string representation of the [Pair] including its [first] and [second] values. */
    public override fun toString(): String = "($first, $second)"
}
