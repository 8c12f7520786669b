/*
 * Collects named elements in four parallel lists, where the same index in names, descriptors,
 * annotations and optional describes one element. nameSet guards name uniqueness.
 */
package app.reflect.meta

/**
 * A builder for descriptors.
 *
 * This class is not thread-safe.
 */
class DescriptorBuilder( ) {

    @PublishedApi
    internal val empty: List<Annotation> = emptyList()

    @PublishedApi
    internal val names = ArrayList<String>()

    @PublishedApi
    internal val nameSet = HashSet<String>()

    private val descriptors = ArrayList<TypeDescriptor>()

    private val annotations = ArrayList<List<Annotation>>()

    private val optional = ArrayList<Boolean>()

    public companion object  {
        /**
         * Registers an element with no annotations that is not optional.
         */
        @JvmStatic
        fun DescriptorBuilder.addElement(name: String, descriptor: TypeDescriptor) {

            val annotation = emptyList<Annotation>()
            // A duplicate name throws before anything is appended, so the lists stay the same
            // length and the builder is unchanged.
            if (!nameSet.add(name))
                throw IllegalArgumentException("Element with name '$name' is already registered")
            names.add(name)
            descriptors.add(descriptor)
            annotations.add(annotation)
            optional.add(false)
        }
    }
}
