package app.model;

public final class Constants {
    public static final int DEFAULT_VALUE;

    // builds an empty type map once when the class is loaded
    static {
        // Because it is assigned in the static block, this is not a compile-time constant, and
        // callers read it at run time.
        DEFAULT_VALUE = 0;
        new TypeMap();
    }
}
