/*
 * A thread-safe lazy value. The first getValue runs the producer, publishes its result into _value
 * with a compare-and-set, then drops the producer. Threads that race may each run the producer,
 * but all of them return the first stored result.
 */
package app.util.lazy;

import com.bytedance.msdk.base.a_2;

import kotlin.jvm.functions.Function0;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * 懒加载实现类，线程安全
 *
 */
public final class SafeLazy<T> implements Lazy<T>, Serializable {
    /**
     * volatile 可以保证内存可见性，任何一个线程修改都会导致其他线程立即知道该值的更改。
     * 更改的瞬间，就会导致重新加载，保证数据一致性。
     */
    public volatile Function0<? extends T> initializer;
    // 字段名 "_value" 由 VALUE_UPDATER 按名称查找
    public volatile Object _value;

    public static final AtomicReferenceFieldUpdater<SafeLazy<?>, Object> VALUE_UPDATER =
            (AtomicReferenceFieldUpdater) AtomicReferenceFieldUpdater.newUpdater(SafeLazy.class, Object.class, "_value");

    public  SafeLazy(Function0<? extends T> producer) {
        super();
        this.initializer = producer;
        // a_2.UNINITIALIZED marks "not initialized". A produced value equal to it would never count as
        // initialized.
        this._value = a_2.UNINITIALIZED;
    }

    @Override
    public final T getValue() {
        // Fast path: once _value holds a real value, it is returned without touching the
        // initializer.
        Object value = this._value;

        // 如果没有变更，说明没有被初始化，后面继续初始化
        if (value != a_2.UNINITIALIZED){
            return (T) value;
        }

        Function0<? extends T> producer = this.initializer;
        if (null != producer){
            // 开启初始化过程
            T newValue = producer.invoke();
            AtomicReferenceFieldUpdater<SafeLazy<?>, Object> updater = VALUE_UPDATER;
            // 开启循环 检测
            while (true) {
                // The swap succeeds only while _value still holds the sentinel. The loop retries
                // while a re-read still sees it; otherwise it returns the other thread's value.
                if (updater.compareAndSet(this, a_2.UNINITIALIZED, newValue)) {
                    // Clearing the producer after publishing lets it, and anything it captured, be
                    // garbage-collected.
                    this.initializer = null;
                    return newValue;
                } else if (updater.get(this) == a_2.UNINITIALIZED) {
                    continue;
                } else {
                    return (T) this._value;
                }
            }
        }
        return (T) this._value;

    }

    @Override
    public final boolean isInitialized() {
        return this._value != a_2.UNINITIALIZED;
    }

    @Override
    public final String toString() {
        boolean isInit = this.isInitialized();
        // Calls getValue only when already initialized, so toString never triggers the producer.
        return isInit ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }
}
