// Hand-written ViewBinding for layout item_permission.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tallalix.lockscreen.levect.R;

/**
 * Binding for item_permission: a LinearLayout root with two TextViews. The constructor takes
 * description before title, matching the lookup order in bind, so direct callers must keep that
 * order.
 */
public final class PermissionItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView description;
    @NonNull
    public final TextView title;

    public PermissionItemBinding(@NonNull LinearLayout rootView, @NonNull TextView description, @NonNull TextView title) {
        this.rootView = rootView;
        this.description = description;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PermissionItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PermissionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The item is inflated unattached and then added to parent only on request. bind then
        // finds both TextViews from the new root.
        View root = inflater.inflate(R.layout.item_permission, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PermissionItemBinding bind(@NonNull View rootView) {
        // id always holds the ID of the current lookup, so a break out of missingId hands the
        // failing ID to getResourceName.
        int id = 0;
        missingId: {
            // tv_permission_description is checked before tv_permission_title, so if both are
            // missing the message names the description.
            id = R.id.tv_permission_description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }
            id = R.id.tv_permission_title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }
            // The root must be a LinearLayout for this cast. The description and title views are
            // stored under the field names description and title.
            return new PermissionItemBinding((LinearLayout) rootView, description, title);
        }
        // For example, a missing title view gives a message ending in id/tv_permission_title.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
