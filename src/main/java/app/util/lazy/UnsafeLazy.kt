/*
 * Computes a value once on first access without locking, so concurrent first reads may run the
 * initializer more than once. It uses the same sentinel as LazyValue.
 */
package app.util.lazy

import com.bytedance.msdk.base.a_2
import java.io.Serializable

internal class UnsafeLazy<out T>(initializer: () -> T) : kotlin.Lazy<T>, Serializable {
    private var cached: Any? = a_2.UNINITIALIZED
    private var initializer: (() -> T)? = initializer

    override val value: T
        get() {
            if (cached === a_2.UNINITIALIZED) {
                cached = initializer!!.invoke()
                // Clearing the initializer after storing the result lets its captured state be
                // collected.
                initializer = null
            }
            @Suppress("UNCHECKED_CAST")
            return cached as T
        }

    override fun isInitialized(): Boolean = cached !== a_2.UNINITIALIZED

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
