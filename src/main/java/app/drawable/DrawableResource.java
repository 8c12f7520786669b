package app.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import c0.j_2;

import app.svg.s_2;
import app.svg.w_2;

public abstract class DrawableResource<T extends Drawable> implements w_2, s_2 {
  public final T drawable;

  public DrawableResource(T drawable) {
    j_2.b(drawable);
    this.drawable = drawable;
  }

  @NonNull
  @Override
  public final Object get() {
    // A drawable with a constant state yields a fresh instance on each call, so callers can change
    // bounds or alpha without affecting each other. Without one, the same object is shared.
    Drawable.ConstantState constantState = drawable.getConstantState();
    return constantState == null ? drawable : constantState.newDrawable();
  }

  @Override
  public void a() {
    Bitmap bitmap;
    Drawable drawable = this.drawable;
    if (drawable instanceof BitmapDrawable) {
      bitmap = ((BitmapDrawable) drawable).getBitmap();
    } else {
      if (!(drawable instanceof t.c_2)) {
        return;
      }

      bitmap = ((t.c_2) drawable).a.a.l;
    }

    bitmap.prepareToDraw();
  }
}
