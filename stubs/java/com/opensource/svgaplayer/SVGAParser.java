// Stand-in for SVGAPlayer (not served): parses nothing it cannot; an asset that opens becomes a one-frame still.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads "animations" from assets. Only checks that the asset can be opened through the context's AssetManager;
 * the content is not read. Results are delivered on the main looper.
 */
public class SVGAParser {
    private static final SVGAParser SHARED = new SVGAParser();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    /** Result of a decode call. */
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    /** The one shared parser. It must be given a context with {@link #init(Context)} before decoding. */
    public static SVGAParser shareParser() {
        return SHARED;
    }

    /** Sets the context whose assets are read (its application context is kept). */
    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Opens {@code assets/<name>}. If it opens, posts {@code onComplete} with a one-frame entity; if it is missing,
     * cannot be opened, or no context was given, posts {@code onError}.
     */
    public void decodeFromAssets(String name, ParseCompletion callback) {
        boolean opened = false;
        if (context != null && name != null) {
            try (InputStream in = context.getAssets().open(name)) {
                opened = true;
            } catch (IOException e) {
                opened = false;
            }
        }
        if (callback == null) {
            return;
        }
        if (opened) {
            final SVGAVideoEntity entity = new SVGAVideoEntity();
            mainHandler.post(() -> callback.onComplete(entity));
        } else {
            mainHandler.post(callback::onError);
        }
    }
}
