/*
 * An abstract Kind with five nested final subclasses (primitive, object, array, nullable,
 * function). Each exposes one shared INSTANCE and adds no state or behavior, so only its class
 * tells them apart.
 */
package app.reflect.meta;

public abstract class ValueKind extends Kind {
    public ValueKind() {
    }

    public static final class PrimitiveKind extends ValueKind {
        public static final PrimitiveKind INSTANCE = new PrimitiveKind();

    }

    public static final class ObjectKind extends ValueKind {
        public static final ObjectKind INSTANCE = new ObjectKind();

    }



    public static final class ArrayKind extends ValueKind {
        public static final ArrayKind INSTANCE = new ArrayKind();

    }

    public static final class NullableKind extends ValueKind {
        public static final NullableKind INSTANCE = new NullableKind();

    }

    public static final class FunctionKind extends ValueKind {
        public static final FunctionKind INSTANCE = new FunctionKind();

    }
}
