// Hand-written ViewBinding for layout item_image2.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tallalix.lockscreen.levect.R;

/**
 * Binding for item_image2. Its FrameLayout root holds two ImageViews, image and watermark, and all
 * three fields are final and non-null once an instance exists.
 */
public final class ItemImage2Binding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final ImageView image;
    @NonNull
    public final ImageView watermark;

    public ItemImage2Binding(@NonNull FrameLayout rootView, @NonNull ImageView image, @NonNull ImageView watermark) {
        this.rootView = rootView;
        this.image = image;
        this.watermark = watermark;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemImage2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemImage2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated with attachToParent false, so parent only supplies layout
        // params, and the view is added by hand afterwards. Passing true therefore needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.item_image2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemImage2Binding bind(@NonNull View rootView) {
        // id is updated before every lookup. When a child is missing, the break leaves the
        // labelled block with that child's ID still in id, so the message names the right view.
        int id = 0;
        missingId: {
            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }
            // image is checked first, so when both children are missing the exception names image.
            id = R.id.watermark;
            ImageView watermark = ViewBindings.findChildViewById(rootView, id);
            if (watermark == null) {
                break missingId;
            }
            return new ItemImage2Binding((FrameLayout) rootView, image, watermark);
        }
        // getResourceName gives the full package:type/entry name for the message, for example one
        // ending in id/watermark.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
