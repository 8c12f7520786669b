/*
 * Stores either a plain success value or a Failure in one field. Which one it holds depends only
 * on whether value is a Failure, and exception reads the Failure back out.
 */
package app.util.lazy

import java.io.Serializable

/**
 * Holds either a successful value or a [Failure] with its exception.
 */
@Suppress("NON_FINAL_MEMBER_IN_FINAL_CLASS", "NON_FINAL_MEMBER_IN_CLASS")
public inline class Outcome<out T> internal constructor(
    @PublishedApi
    internal val value: Any?
) : Serializable {

    /**
     * Returns the encapsulated exception if this instance holds a [Failure] or `null` otherwise.
     */
    public val exception: Throwable?
        get() = if (value is Failure) value.exception else null

    public class Failure(val exception: Throwable) : Serializable {
        /**
         * Two failures are equal when their exceptions are equal, and hashCode follows the same
         * exception to stay consistent.
         */
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }
}
