package app.theme.radio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import color.ThemeColors;

import com.google.android.material.R$styleable;
import com.kwad.sdk.R;

import overlay.ThemeOverlayWrapper;

import resources.ResourceUtils;

import styling.StyledAttributes;

/**
 * A {@link AppCompatRadioButton} that can tint its button with colors taken from the current theme.
 */
public final class MaterialRadioButton extends AppCompatRadioButton {
  private static final int DEF_STYLE_RES =
      com.tallalix.lockscreen.ads.R.style.Widget_MaterialComponents_CompoundButton_RadioButton;

  /**
   * Row order must match the colors array built in getMaterialThemeColorsTintList:
   * enabled+checked, enabled+unchecked, disabled+checked, disabled+unchecked. ColorStateList uses
   * the first row that matches.
   */
  public static final int[][] COLOR_STATES = new int[][] {
      new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
      new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
      new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
      new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
  };
  @Nullable public ColorStateList tintList;
  public boolean useMaterialThemeColors;

  public MaterialRadioButton(@NonNull Context context, @Nullable AttributeSet attrs) {
      // The wrapped context goes to super, so getContext() below returns it and the attributes are
      // resolved against that theme.
      super(ThemeOverlayWrapper.wrap(context, attrs, R.attr.radioButtonStyle, DEF_STYLE_RES), attrs,
              R.attr.radioButtonStyle);

    Context context2 = getContext();
    TypedArray attributes =
            StyledAttributes.obtain(context2,
                    attrs, R$styleable.p, R.attr.radioButtonStyle, DEF_STYLE_RES);
    // The button tint at index 0 is applied only when the attribute has a value. Otherwise the
    // inherited tint stays.
    if (attributes.hasValue(0)) {
      CompoundButtonCompat.setButtonTintList(this, ResourceUtils.getColorStateList(context2, attributes, 0));
    }
    // The flag at index 1 defaults to false when it is absent.
    useMaterialThemeColors = attributes.getBoolean(1, false);
    attributes.recycle();
  }

  /**
   * The list is built once and kept in tintList. Later theme changes are not picked up while
   * tintList is non-null.
   */
  private ColorStateList getMaterialThemeColorsTintList() {
    if (tintList == null) {
      // attr.colorControlActivated
      int checkedColor = ThemeColors.resolveColor(R.attr.colorControlActivated, this);
      // attr.colorOnSurface
      int uncheckedColor = ThemeColors.resolveColor(com.tallalix.lockscreen.ads.R.attr.colorOnSurface, this);
      // attr.colorSurface
      int backgroundColor = ThemeColors.resolveColor(com.tallalix.lockscreen.ads.R.attr.colorSurface, this);

      // Only the third argument differs per state: 1.0f for checked, 0.54f for unchecked, and
      // 0.38f for both disabled states. All colors are layered over colorSurface.
      int[] colors =
          new int[] {
              ThemeColors.layer(backgroundColor, checkedColor, 1.0f),
              ThemeColors.layer(backgroundColor, uncheckedColor, 0.54f),
              ThemeColors.layer(backgroundColor, uncheckedColor, 0.38f),
              ThemeColors.layer(backgroundColor, uncheckedColor, 0.38f)
          };
      tintList = new ColorStateList(COLOR_STATES, colors);
    }
    return tintList;
  }

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The theme tint is applied on attach only if no tint is set. A tint from the index-0
    // attribute therefore wins over the flag.
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  /**
   * Sets whether the button tint is built from the theme colors; {@code false} clears the tint.
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    // Passing false sets a null tint, which also clears a tint that came from attributes.
    this.useMaterialThemeColors = useMaterialThemeColors;
    CompoundButtonCompat.setButtonTintList(
        this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }
}
