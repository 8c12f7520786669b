// Stand-in for SVGAPlayer (not served): renders nothing; shows a plain coloured still once a video item is set.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows a placeholder (a translucent grey fill) while it holds a video item. Stepping with
 * {@code play = true} has nothing to play, so it reports {@link SVGACallback#onFinished()} on the main looper.
 */
public class SVGAImageView extends ImageView {
    /** What stays shown after playback ends. Only the mode the app uses exists. */
    public enum FillMode {
        Forward
    }

    private static final int PLACEHOLDER_COLOR = 0x80808080;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SVGAVideoEntity videoItem;
    private SVGACallback callback;
    private int loops;
    private FillMode fillMode = FillMode.Forward;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Loop count (0 = endless in a real player). Kept and returned; a still plays no loops. */
    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public FillMode getFillMode() {
        return fillMode;
    }

    public void setFillMode(FillMode fillMode) {
        this.fillMode = fillMode;
    }

    /** Holds the item and shows the placeholder; {@code null} clears the view. */
    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
        setImageDrawable(videoItem == null ? null : new ColorDrawable(PLACEHOLDER_COLOR));
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /** Shows the still (its only frame). With {@code play}, reports onFinished since there is nothing to play. */
    public void stepToFrame(int frame, boolean play) {
        step(play);
    }

    /** Same as {@link #stepToFrame(int, boolean)}: every percentage of a still is its one frame. */
    public void stepToPercentage(double percentage, boolean play) {
        step(play);
    }

    private void step(boolean play) {
        if (!play || videoItem == null) {
            return;
        }
        mainHandler.post(() -> {
            SVGACallback cb = callback;
            if (cb != null) {
                cb.onFinished();
            }
        });
    }
}
