/*
 * Wraps a non-null Drawable as a Glide resource. Each get hands out a copy when the drawable can
 * make one. Initialize warms the bitmap behind bitmap and GIF drawables. Subclasses supply
 * recycling, the resource class and the size.
 */
package app.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public abstract class DrawableResource<T extends Drawable> implements Resource, Initializable {
  public final T drawable;

  public DrawableResource(T drawable) {
    Preconditions.checkNotNull(drawable);
    this.drawable = drawable;
  }

  @NonNull
  @Override
  public final Object get() {
    // When the drawable has a constant state, each call returns a new drawable built from it, so
    // callers do not share bounds or alpha. Without one, every caller gets this same instance.
    Drawable.ConstantState constantState = drawable.getConstantState();
    return constantState == null ? drawable : constantState.newDrawable();
  }

  @Override
  public void initialize() {
    Bitmap bitmap;
    Drawable drawable = this.drawable;
    if (drawable instanceof BitmapDrawable) {
      bitmap = ((BitmapDrawable) drawable).getBitmap();
    } else {
      // Only BitmapDrawable and GifDrawable have a bitmap to prepare; any other drawable returns
      // without work.
      if (!(drawable instanceof GifDrawable)) {
        return;
      }

      bitmap = ((GifDrawable) drawable).getFirstFrame();
    }

    // prepareToDraw lets the platform upload the bitmap before its first draw; for a GIF only the
    // first frame is prepared.
    bitmap.prepareToDraw();
  }
}
