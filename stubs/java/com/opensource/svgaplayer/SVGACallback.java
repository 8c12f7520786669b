// Stand-in for SVGAPlayer (not served): the playback callback; a still only ever reports onFinished.
package com.opensource.svgaplayer;

/**
 * Playback events of an {@link SVGAImageView}. All methods have empty defaults so an implementer overrides only
 * what it needs. The stand-in view calls only {@link #onFinished()}; a still never pauses, repeats or steps.
 */
public interface SVGACallback {
    default void onPause() {
    }

    default void onFinished() {
    }

    default void onRepeat() {
    }

    default void onStep(int frame, double percentage) {
    }
}
