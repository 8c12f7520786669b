/*
 * Binds the tool panel's views. inflate creates the tool_dialog layout, and bind resolves its five
 * children by ID, returning a binding only when all are present. The nested ifs check background,
 * close, edit, reset and tool_list in that order, and id always holds the last ID tried, so the
 * exception names the first one missing. MainPageBinding uses bind on its tool_panel view rather
 * than inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallalix.lockscreen.levect.R;

/** View binding of layout tool_dialog (the tool panel: dimmed background, close, edit and the tool grid). */
public final class ToolDialogBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final View background;

    @NonNull
    public final ImageView close;

    @NonNull
    public final TextView edit;

    @NonNull
    public final TextView reset;

    @NonNull
    public final RecyclerView toolList;

    /**
     * The constructor is private, so every instance comes from bind and has all five views
     * non-null.
     */
    private ToolDialogBinding(@NonNull FrameLayout rootView, @NonNull View background, @NonNull ImageView close,
            @NonNull TextView edit, @NonNull TextView reset, @NonNull RecyclerView toolList) {
        this.rootView = rootView;
        this.background = background;
        this.close = close;
        this.edit = edit;
        this.reset = reset;
        this.toolList = toolList;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The view is inflated with attachToParent false and added to parent afterwards only on
        // request, so attaching needs a non-null parent.
        View root = inflater.inflate(R.layout.tool_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolDialogBinding bind(@NonNull View rootView) {
        int id = R.id.background;
        View background = ViewBindings.findChildViewById(rootView, id);
        if (background != null) {
            id = R.id.close;
            ImageView close = ViewBindings.findChildViewById(rootView, id);
            if (close != null) {
                id = R.id.edit;
                TextView edit = ViewBindings.findChildViewById(rootView, id);
                if (edit != null) {
                    id = R.id.reset;
                    TextView reset = ViewBindings.findChildViewById(rootView, id);
                    if (reset != null) {
                        id = R.id.tool_list;
                        RecyclerView toolList = ViewBindings.findChildViewById(rootView, id);
                        if (toolList != null) {
                            // The innermost branch is the only success path. rootView must be a
                            // FrameLayout here, or the cast throws ClassCastException.
                            return new ToolDialogBinding((FrameLayout) rootView, background, close, edit, reset, toolList);
                        }
                    }
                }
            }
        }
        // Every failed check falls through to this line with id still set, for example to
        // R.id.reset when background, close and edit were found but reset was not.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
