// Hand-written ViewBinding for layout item_magazine.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tallalix.lockscreen.levect.R;
import com.zm.lockscreen.ui.view.LoopSwitchImage2;

/**
 * Binding for item_magazine: a ConstraintLayout root holding adContainer, a LoopSwitchImage2 under
 * the ID image, the TextView ivAdClose and the RelativeLayout splashContainer.
 */
public final class ItemMagazineBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final FrameLayout adContainer;
    @NonNull
    public final LoopSwitchImage2 image;
    @NonNull
    public final TextView ivAdClose;
    @NonNull
    public final RelativeLayout splashContainer;

    public ItemMagazineBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout adContainer, @NonNull LoopSwitchImage2 image, @NonNull TextView ivAdClose, @NonNull RelativeLayout splashContainer) {
        this.rootView = rootView;
        this.adContainer = adContainer;
        this.image = image;
        this.ivAdClose = ivAdClose;
        this.splashContainer = splashContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMagazineBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMagazineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated with attachToParent false and added to parent afterwards only on
        // request. Either way bind then resolves the children from the new root.
        View root = inflater.inflate(R.layout.item_magazine, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMagazineBinding bind(@NonNull View rootView) {
        // id carries the ID being looked up, so any break out of the labelled block reports
        // exactly the child that was not found.
        int id = 0;
        missingId: {
            // Lookups run ad_container, image, iv_ad_close, splash_container in that order. The
            // first one missing stops the chain, and only that one is named, even if later ones
            // are also absent.
            id = R.id.ad_container;
            FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) {
                break missingId;
            }
            id = R.id.image;
            // findChildViewById is generic, so the view's type is checked only at this assignment.
            // A view with ID image that is not a LoopSwitchImage2 throws ClassCastException here,
            // not the missing-ID error.
            LoopSwitchImage2 image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }
            id = R.id.iv_ad_close;
            TextView ivAdClose = ViewBindings.findChildViewById(rootView, id);
            if (ivAdClose == null) {
                break missingId;
            }
            id = R.id.splash_container;
            RelativeLayout splashContainer = ViewBindings.findChildViewById(rootView, id);
            if (splashContainer == null) {
                break missingId;
            }
            // The root must be a ConstraintLayout for this cast to succeed. The four children are
            // passed in the same order as the fields are declared.
            return new ItemMagazineBinding((ConstraintLayout) rootView, adContainer, image, ivAdClose, splashContainer);
        }
        // The resource name of the last ID tried turns the bare int into a readable name for the
        // NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
