/*
 * Holds the views of one item_tool2 entry: its ConstraintLayout root, an icon and a label, as
 * final fields set once through the public constructor. No inflate or bind exists here, so callers
 * find the three views themselves and pass them in.
 */
package databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** View binding of layout item_tool2 (one labelled tool of the tool panel's grid). */
public final class ItemTool2Binding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView tvLabel;

    public ItemTool2Binding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon,
            @NonNull TextView tvLabel) {
        this.rootView = rootView;
        this.icon = icon;
        this.tvLabel = tvLabel;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
