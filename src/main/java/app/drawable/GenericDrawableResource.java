/*
 * Glide resource for any Drawable. Recycling does nothing, and the size is estimated from the
 * intrinsic dimensions.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public final class GenericDrawableResource extends DrawableResource<Drawable> {
  public GenericDrawableResource(Drawable drawable) {
    super(drawable);
  }

  @Override
  public void recycle() {
    // no-op
  }

  @NonNull
  @Override
  public Class<Drawable> getResourceClass() {
    return (Class<Drawable>) drawable.getClass();
  }

  @Override
  public int getSize() {
    // Assumes four bytes per pixel, with a floor of 1: 10 by 20 gives 800, and -1 by -1 gives 4.
    return Math.max(1, 4 * drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight());
  }
}
