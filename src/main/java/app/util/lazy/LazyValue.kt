/*
 * Computes a value once on first access and caches it, using double-checked locking on this
 * instance so concurrent readers share one result.
 */
package app.util.lazy

import com.bytedance.msdk.base.a_2
import java.io.Serializable

internal class LazyValue<out T>(initializer: () -> T) : kotlin.Lazy<T>, Serializable {
    @Volatile
    private var cached: Any? = a_2.UNINITIALIZED
    private var initializer: (() -> T)? = initializer
    private val lock: Any = this

    override val value: T
        get() {
            var _v1 = cached
            if (_v1 !== a_2.UNINITIALIZED) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            // Re-reading under the lock stops a thread that waited here from running the
            // initializer a second time.
            return synchronized(lock) {
                val _v2 = cached
                if (_v2 !== a_2.UNINITIALIZED) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    val typedValue = initializer!!.invoke()
                    _v1 = typedValue
                    cached = _v1
                    // Dropping the initializer releases whatever it captured once the value is
                    // stored.
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = cached !== a_2.UNINITIALIZED

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
