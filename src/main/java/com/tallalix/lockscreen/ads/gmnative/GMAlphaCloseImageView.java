/*
 * An image view that gets the theme's selectable-item background for touch feedback and can
 * recolor whatever image it currently shows from a color resource.
 */
package com.tallalix.lockscreen.ads.gmnative;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class GMAlphaCloseImageView extends AppCompatImageView {
    public GMAlphaCloseImageView(Context context) {
        this(context, null);
    }

    public GMAlphaCloseImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GMAlphaCloseImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue value = new TypedValue();
        // The theme's selectableItemBackground attribute is resolved into a resource id and set as
        // the background, so press feedback follows the current theme rather than a fixed
        // drawable.
        this.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        this.setBackgroundResource(value.resourceId);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // This only delegates, so touch handling is the same as the parent's.
        return super.dispatchTouchEvent(event);
    }

    /**
     * colorRes is a color resource id, turned into a color through ContextCompat.getColor. Set an
     * image first, because the tint is applied to the drawable already shown.
     */
    public void setTintColor(int colorRes) {
        Drawable drawable = DrawableCompat.wrap(this.getDrawable());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this.getContext(), colorRes));
        this.setImageDrawable(drawable);
    }
}
