// Hand-written ViewBinding for layout item_ad_a.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tallalix.lockscreen.levect.R;
import com.zm.lockscreen.ui.view.LoopSwitchImage2;

/**
 * Holds the root and ten child views of item_ad_a; bind returns an instance only when every child
 * is found, so its fields are never null in that case.
 */
public final class ItemAdABinding implements ViewBinding {
    /**
     * Private and exposed only through getRoot, which ViewBinding requires.
     */
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final LoopSwitchImage2 image;
    @NonNull
    public final LoopSwitchImage2 ivAdImg;
    @NonNull
    public final ImageView ivIcon;
    @NonNull
    public final TextView test;
    @NonNull
    public final TextView tvDeveloper;
    @NonNull
    public final TextView tvInstall;
    @NonNull
    public final TextView tvName;
    @NonNull
    public final TextView tvPermission;
    @NonNull
    public final TextView tvPrivacy;
    @NonNull
    public final TextView tvVersion;

    /**
     * Stores the references without any lookup, so code that calls this constructor directly must
     * supply non-null views itself.
     */
    public ItemAdABinding(@NonNull ConstraintLayout rootView, @NonNull LoopSwitchImage2 image, @NonNull LoopSwitchImage2 ivAdImg, @NonNull ImageView ivIcon, @NonNull TextView test, @NonNull TextView tvDeveloper, @NonNull TextView tvInstall, @NonNull TextView tvName, @NonNull TextView tvPermission, @NonNull TextView tvPrivacy, @NonNull TextView tvVersion) {
        this.rootView = rootView;
        this.image = image;
        this.ivAdImg = ivAdImg;
        this.ivIcon = ivIcon;
        this.test = test;
        this.tvDeveloper = tvDeveloper;
        this.tvInstall = tvInstall;
        this.tvName = tvName;
        this.tvPermission = tvPermission;
        this.tvPrivacy = tvPrivacy;
        this.tvVersion = tvVersion;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAdABinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attaching, so the caller must add the returned root to a
        // view tree.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAdABinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach off and adds the view afterwards, so bind always receives the
        // item's own root and not the parent.
        View root = inflater.inflate(R.layout.item_ad_a, parent, false);
        // Needs a non-null parent when attachToParent is true; addView then uses the layout params
        // that inflate computed for that parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAdABinding bind(@NonNull View rootView) {
        // Holds the id being looked up, so after a break it names exactly the view that was
        // missing.
        int id = 0;
        // Any failed lookup breaks out of the labeled block to the error below; the return inside
        // is reached only when all ten children are found.
        missingId: {
            id = R.id.image;
            // A view of another class under this id throws ClassCastException at the assignment
            // instead of being reported as missing.
            LoopSwitchImage2 image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }
            id = R.id.iv_ad_img;
            LoopSwitchImage2 ivAdImg = ViewBindings.findChildViewById(rootView, id);
            if (ivAdImg == null) {
                break missingId;
            }
            id = R.id.iv_icon;
            ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivIcon == null) {
                break missingId;
            }
            id = R.id.test;
            TextView test = ViewBindings.findChildViewById(rootView, id);
            if (test == null) {
                break missingId;
            }
            id = R.id.tv_developer;
            TextView tvDeveloper = ViewBindings.findChildViewById(rootView, id);
            if (tvDeveloper == null) {
                break missingId;
            }
            id = R.id.tv_install;
            TextView tvInstall = ViewBindings.findChildViewById(rootView, id);
            if (tvInstall == null) {
                break missingId;
            }
            id = R.id.tv_name;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }
            id = R.id.tv_permission;
            TextView tvPermission = ViewBindings.findChildViewById(rootView, id);
            if (tvPermission == null) {
                break missingId;
            }
            id = R.id.tv_privacy;
            TextView tvPrivacy = ViewBindings.findChildViewById(rootView, id);
            if (tvPrivacy == null) {
                break missingId;
            }
            id = R.id.tv_version;
            TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
            if (tvVersion == null) {
                break missingId;
            }
            // Assumes the layout's root is a ConstraintLayout; any other root throws
            // ClassCastException here.
            return new ItemAdABinding((ConstraintLayout) rootView, image, ivAdImg, ivIcon, test, tvDeveloper, tvInstall, tvName, tvPermission, tvPrivacy, tvVersion);
        }
        // getResourceName turns the id into its full name, for example one ending in
        // id/tv_privacy, and throws Resources.NotFoundException if these resources do not know the
        // id.
        String missingId = rootView.getResources().getResourceName(id);
        // The error is a NullPointerException, so callers cannot tell a missing view apart from
        // other null failures by its type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
