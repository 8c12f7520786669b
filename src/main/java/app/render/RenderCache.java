/*
 * Groups public maps, all keyed by string, that hold rendering state: flags, bitmaps, strings,
 * text paints, static and boring text layouts, int arrays and draw callbacks, plus a dirty flag.
 * The callbacks take a Canvas and one or three integers and return a boolean. Callers fill and
 * clear every map; plain HashMaps need outside locking across threads.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.BoringLayout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.HashMap;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

public final class RenderCache {
    public boolean dirty;

    public final HashMap<String, Boolean> flags = new HashMap<>();

    public final HashMap<String, Bitmap> bitmaps = new HashMap<>();

    public final HashMap<String, String> strings = new HashMap<>();

    public final HashMap<String, TextPaint> textPaints = new HashMap<>();

    public final HashMap<String, StaticLayout> staticLayouts = new HashMap<>();

    public final HashMap<String, BoringLayout> boringLayouts = new HashMap<>();

    public final HashMap<String, Function2<Canvas, Integer, Boolean>> drawers = new HashMap<>();

    public final HashMap<String, int[]> intArrays = new HashMap<>();

    public final HashMap<String, Function4<Canvas, Integer, Integer, Integer, Boolean>> rectDrawers = new HashMap<>();
}
