package app.ui.button;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.tallalix.lockscreen.ads.R;
import com.google.android.material.button.MaterialButton;

import r1.g_2;
import r1.k_2;
import r1.o_2;

/**
 * Holds a button's styling values and builds its ripple background from them. The shape layers
 * live inside rippleDrawable and are found again by position, so the order used when creating them
 * must match the order used when looking them up.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MaterialButtonHelper
{
    public final MaterialButton button;
    @NonNull
    public k_2 shapeAppearance;
    public int insetTop;
    public int insetBottom;
    public int insetLeft;
    public int insetRight;
    public int elevation;
    public int cornerRadius;
    public int insets;
    @Nullable
    public PorterDuff.Mode tintMode;
    @Nullable
    public ColorStateList backgroundTintList;
    @Nullable
    public ColorStateList strokeColor;
    @Nullable
    public ColorStateList rippleColor;
    @Nullable
    public g_2 rippleMask;
    /**
     * Null until createBackground runs, and every lookup below returns null until then.
     */
    public RippleDrawable rippleDrawable;
    public boolean useThemeSurfaceColor = false;
    public boolean checkable;
    /**
     * When true, updatePadding keeps the current background instead of rebuilding it.
     */
    public boolean backgroundOverwritten = false;
    public boolean strokeSet = false;
    public boolean enabledBackground = true;

    public MaterialButtonHelper(MaterialButton button, @NonNull k_2 shapeAppearance)
    {
        this.button = button;
        this.shapeAppearance = shapeAppearance;
    }

    /**
     * Stores the model first so that a background built later picks it up, then pushes it into
     * whichever layers already exist. Before createBackground, only the field changes.
     */
    public final void setShapeAppearanceModel2(@NonNull k_2 shapeAppearance)
    {
        this.shapeAppearance = shapeAppearance;
        if(this.getShapeDrawable(false) != null)
        {
            this.getShapeDrawable(false).setShapeAppearanceModel(shapeAppearance);
        }
        if(this.getShapeDrawable(true) != null)
        {
            this.getShapeDrawable(true).setShapeAppearanceModel(shapeAppearance);
        }
        if(this.getRippleBackgroundLayer() != null)
        {
            this.getRippleBackgroundLayer().setShapeAppearanceModel(shapeAppearance);
        }
    }

    public final void createBackground()
    {
        g_2 background = new g_2(this.shapeAppearance);
        background.i(this.button.getContext());
        DrawableCompat.setTintList(background, this.backgroundTintList);
        if(this.tintMode != null)
        {
            DrawableCompat.setTintMode(background, this.tintMode);
        }
        // Sets the stroke width, then the stroke color only when it changed
        background.a.k = (float)this.cornerRadius;
        background.invalidateSelf();
        g_2.b_2 backgroundState = background.a;
        // This compares references, so an equal but distinct ColorStateList still triggers the
        // state refresh.
        if(backgroundState.d != this.strokeColor)
        {
            backgroundState.d = this.strokeColor;
            background.onStateChange(background.getState());
        }
        g_2 materialShapeDrawable = new g_2(this.shapeAppearance);
        // Tint 0 leaves this layer's fill fully transparent.
        materialShapeDrawable.setTint(0);
        // Without useThemeSurfaceColor the value is 0, which is fully transparent.
        int surfaceStrokeColor = this.useThemeSurfaceColor ? f1.a_2.a(R.attr.colorSurface, this.button) : 0;
        materialShapeDrawable.a.k = (float)this.cornerRadius;
        materialShapeDrawable.invalidateSelf();
        ColorStateList surfaceStrokeColors = ColorStateList.valueOf(surfaceStrokeColor);
        g_2.b_2 surfaceState = materialShapeDrawable.a;
        if(surfaceState.d != surfaceStrokeColors)
        {
            surfaceState.d = surfaceStrokeColors;
            materialShapeDrawable.onStateChange(materialShapeDrawable.getState());
        }
        this.rippleMask = new g_2(this.shapeAppearance);
        // A ripple mask contributes only its alpha. -1 is opaque white, so the ripple is clipped
        // to the full shape.
        DrawableCompat.setTint(this.rippleMask, -1);
        // Layer order matters: index 0 is the surface layer and index 1 is the tinted background,
        // and getShapeDrawable relies on this. The insets are fixed into the InsetDrawable here,
        // so changing them needs a rebuild.
        RippleDrawable rippleDrawable = this.rippleDrawable = new RippleDrawable(p1.a_2.a(this.rippleColor), new InsetDrawable(new LayerDrawable(new Drawable[]
        {
            materialShapeDrawable,
            background
        }), this.insetLeft, this.insetTop, this.insetRight, this.insetBottom), this.rippleMask);
        this.button.setInternalBackground(rippleDrawable);
        g_2 uncheckedDrawable = this.getShapeDrawable(false);
        // Applies elevation and the button's current drawable state now, so the new background
        // shows pressed or disabled state without waiting for the next state change.
        if(uncheckedDrawable != null)
        {
            uncheckedDrawable.j(this.elevation);
            uncheckedDrawable.setState(this.button.getDrawableState());
        }
    }

    /**
     * Does nothing before createBackground. The surface layer is touched only when the background
     * layer exists.
     */
    public final void updateBackgroundColors()
    {
        g_2 currentBackground = this.getShapeDrawable(false);
        g_2 checkedBackground = this.getShapeDrawable(true);
        if(currentBackground != null)
        {
            // Sets the stroke width, then the stroke color only when it changed
            currentBackground.a.k = (float) this.cornerRadius;
            currentBackground.invalidateSelf();
            g_2.b_2 currentState = currentBackground.a;
            if(currentState.d != this.strokeColor)
            {
                currentState.d = this.strokeColor;
                currentBackground.onStateChange(currentBackground.getState());
            }
            if(checkedBackground != null)
            {
                int surfaceStrokeColor = this.useThemeSurfaceColor ? f1.a_2.a(R.attr.colorSurface, this.button) : 0;
                checkedBackground.a.k = (float) this.cornerRadius;
                checkedBackground.invalidateSelf();
                ColorStateList surfaceStrokeColors = ColorStateList.valueOf(surfaceStrokeColor);
                g_2.b_2 checkedState = checkedBackground.a;
                if(checkedState.d != surfaceStrokeColors)
                {
                    checkedState.d = surfaceStrokeColors;
                    checkedBackground.onStateChange(checkedBackground.getState());
                }
            }
        }
    }

    @Nullable
    public final g_2 getShapeDrawable(boolean checked)
    {
        // checked selects layer 0, the surface layer; otherwise it selects layer 1, the tinted
        // background. Returns null while no ripple exists.
        return this.rippleDrawable != null && this.rippleDrawable.getNumberOfLayers() > 0 ? (g_2)((LayerDrawable)((InsetDrawable)this.rippleDrawable.getDrawable(0)).getDrawable()).getDrawable(checked ? 0 : 1) : null;
    }

    @Nullable
    public final o_2 getRippleBackgroundLayer()
    {
        // With fewer than two layers, null is returned. With exactly two, layer 1 is taken; with
        // more, layer 2.
        if(this.rippleDrawable != null && this.rippleDrawable.getNumberOfLayers() > 1)
        {
            return this.rippleDrawable.getNumberOfLayers() > 2 ? (o_2)this.rippleDrawable.getDrawable(2) : (o_2)this.rippleDrawable.getDrawable(1);
        }
        return null;
    }

    public final void updatePadding(@Dimension int top, @Dimension int bottom)
    {
        int paddingStart = ViewCompat.getPaddingStart(this.button);
        int paddingTop = this.button.getPaddingTop();
        int paddingEnd = ViewCompat.getPaddingEnd(this.button);
        int paddingBottom = this.button.getPaddingBottom();
        // The previous insets are kept so that padding shifts only by the difference.
        int prevInsetTop = this.insetTop;
        int prevInsetBottom = this.insetBottom;
        this.insetBottom = bottom;
        this.insetTop = top;
        if(!this.backgroundOverwritten)
        {
            this.createBackground();
        }
        // Padding moves by the inset delta so content keeps its place inside the inset background.
        // For example, top padding 20 with insetTop going from 6 to 10 becomes 24.
        ViewCompat.setPaddingRelative(this.button, paddingStart, paddingTop + top - prevInsetTop, paddingEnd, paddingBottom + bottom - prevInsetBottom);
    }
}
