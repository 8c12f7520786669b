/*
 * Bundles the RelativeLayout root of one item_tool entry with its two icon views, a plain
 * ImageView and an SVGAImageView. No inflate or bind is offered, so callers look the views up and
 * pass all three to the constructor.
 */
package databinding;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.opensource.svgaplayer.SVGAImageView;

/** View binding of layout item_tool (one tool of the lock-screen tool row). */
public final class ItemToolBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final SVGAImageView svgaIcon;

    public ItemToolBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icon,
            @NonNull SVGAImageView svgaIcon) {
        this.rootView = rootView;
        this.icon = icon;
        this.svgaIcon = svgaIcon;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
