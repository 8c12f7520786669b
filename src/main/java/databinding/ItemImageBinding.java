// Hand-written ViewBinding for layout item_image.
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
 * Binding for item_image, with the same shape as ItemImage2Binding: a FrameLayout root with the
 * ImageViews image and watermark, inflated from its own layout.
 */
public final class ItemImageBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final ImageView image;
    @NonNull
    public final ImageView watermark;

    public ItemImageBinding(@NonNull FrameLayout rootView, @NonNull ImageView image, @NonNull ImageView watermark) {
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
    public static ItemImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached and then added to parent only when attachToParent is
        // true. Asking to attach therefore requires a non-null parent.
        View root = inflater.inflate(R.layout.item_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemImageBinding bind(@NonNull View rootView) {
        // id always holds the ID of the lookup in progress, so breaking out of missingId carries
        // the failing ID to the exception below.
        int id = 0;
        missingId: {
            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }
            // Reached only when image was found, so a missing watermark alone produces a message
            // naming watermark.
            id = R.id.watermark;
            ImageView watermark = ViewBindings.findChildViewById(rootView, id);
            if (watermark == null) {
                break missingId;
            }
            // The cast requires item_image's root to be a FrameLayout. Any other root type fails
            // here with ClassCastException rather than with the missing-ID error.
            return new ItemImageBinding((FrameLayout) rootView, image, watermark);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
