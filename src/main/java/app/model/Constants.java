/*
 * Holds DEFAULT_VALUE, which a static initializer sets to 0.
 */
package app.model;

public final class Constants {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }
}
