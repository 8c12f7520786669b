/*
 * Gives subclasses a string form of their simple class name and a hash that follows it.
 */
package app.reflect.meta

/**
 * A base class whose string form is its simple class name and whose hash code derives from it.
 */

public abstract class MetaBase {
    final override fun hashCode(): kotlin.Int = this.toString().hashCode()
    /**
     * Classes without a simple name, such as anonymous ones, throw here.
     */
    final override fun toString(): kotlin.String = this::class.simpleName!!
}
