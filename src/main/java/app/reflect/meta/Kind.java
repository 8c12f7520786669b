package app.reflect.meta;

/**
 * The kind a TypeDescriptor reports; SpecialKind and ValueKind extend it.
 */
public abstract class Kind {
}
