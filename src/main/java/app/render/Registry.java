/*
 * Exposes one shared Registry instance, created when the class loads.
 */
package app.render;

import java.util.LinkedHashMap;

public final class Registry {
    public static final Registry INSTANCE = new Registry();

    static {
        new LinkedHashMap<>();
    }
}
