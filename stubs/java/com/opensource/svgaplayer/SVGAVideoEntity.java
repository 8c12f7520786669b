// Stand-in for SVGAPlayer (not served): parses nothing; an entity only stands for an asset that opened, as a one-frame still.
package com.opensource.svgaplayer;

/**
 * A loaded "animation". The stand-in does not parse SVGA data, so every entity is a still of one frame.
 * Made only by {@link SVGAParser}.
 */
public class SVGAVideoEntity {
    SVGAVideoEntity() {
    }

    /** Frame count; read by the app as {@code videoItem.frames}. A still has exactly one frame. */
    public int getFrames() {
        return 1;
    }
}
