/*
 * Builds theme-based colors and tints: a checked/unchecked color list and three ways of tinting a
 * drawable. The tint methods differ in whether the color comes from a theme attribute or a value
 * passed in, and in whether the drawable is wrapped or mutated first.
 */
package com.lorriria.gss.sicpaconnectproduct.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class ColorUtil {

    public static ColorStateList getColorColorStateList(Context context, int normalColor, int
            colorPrimary) {
        TypedValue typedValue = new TypedValue();

        Resources.Theme theme = context.getTheme();
        // colorPrimary is a theme attribute id, resolved with references followed, and its data is
        // read as the color; normalColor is a color resource id.
        theme.resolveAttribute(colorPrimary, typedValue, true);
        @ColorInt int primary = typedValue.data;
        @ColorInt int regular = ContextCompat.getColor(context, normalColor);

        // ColorStateList uses the first spec that matches, so an unchecked view gets the regular
        // color and a checked one the primary color.
        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };

        final int[] colors = new int[]{
                regular,
                primary
        };

        return new ColorStateList(states, colors);
    }

    public static void setTintedDrawable(Context context, Drawable drawable, int colorPrimary) {
        TypedValue typedValue = new TypedValue();

        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(colorPrimary, typedValue, true);
        @ColorInt int primary = typedValue.data;
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapDrawable, primary);
    }

    /**
     * colorId is used directly as the tint color value; mutate is always called on the wrapper,
     * and isMutable only chooses which of the two references is tinted.
     */
    public static void setTintedDrawableColorId(Drawable drawable, int colorId, boolean isMutable) {
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        Drawable mutableDrawable = wrapDrawable.mutate();
        DrawableCompat.setTint(isMutable ? mutableDrawable : wrapDrawable, colorId);
    }

    public static void setTintedDrawableRaw(Drawable drawable, int color) {
        DrawableCompat.setTint(drawable, color);
    }
}
