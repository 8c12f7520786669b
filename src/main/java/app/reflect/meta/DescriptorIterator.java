/*
 * Iterates over a TypeDescriptor's parameters in ascending position while index counts down to
 * zero; removal is refused.
 */
package app.reflect.meta;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class DescriptorIterator implements Iterator, KMappedMarker {
    public int index;
    public final TypeDescriptor descriptor;

    // 迭代索引值
    @Override
    public final boolean hasNext() {
        return this.index > 0;
    }

    @Override
    public final Object next() {
        // Position is count minus the current index, then index drops. With 3 parameters this
        // yields 0, 1, 2 as index goes 3, 2, 1. The count is re-read on each call.
        TypeDescriptor descriptor = this.descriptor;
        // 从描述器中获取type，可能存在异常
        return descriptor.getParameter(descriptor.getParameterCount() - this.index--);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public DescriptorIterator(TypeDescriptor descriptor) {
        this.descriptor = descriptor;
        this.index = this.descriptor.getParameterCount();
    }
}
