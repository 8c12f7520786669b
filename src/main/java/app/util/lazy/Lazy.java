package app.util.lazy;

/**
 * 延迟初始化的值
 *
 */
public interface Lazy<T> {
    /**
     * 获取值，尚未初始化时先进行初始化。
     */
    T getValue();

    /**
     * 判断是否已经初始化。
     */
    boolean isInitialized();

}
