/*
 * Static helpers the bindings call: one sets or clears an ImageView's tint from a colour int, the
 * other wraps a colour int in a new ColorDrawable.
 */
package com.garnotra.ec.pluseoliveyoung.app.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Conversions the bindings apply to views.
 */
public final class BindingAdapters {
    private BindingAdapters() {
    }

    /**
     * Tints the image with the colour. 0 takes the tint off, so the image shows its own colours.
     */
    public static void setTintColor(ImageView view, int color) {
        view.setImageTintList(color == 0 ? null : ColorStateList.valueOf(color));
    }

    /**
     * A colour as a drawable, for a background.
     */
    public static Drawable resolveColor(int color) {
        // Here 0 is not special: it gives a fully transparent drawable.
        return new ColorDrawable(color);
    }
}
