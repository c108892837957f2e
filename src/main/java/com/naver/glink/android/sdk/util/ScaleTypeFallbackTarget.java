/*
 * Glide image target that switches its ImageView to a fallback scale type when a load fails;
 * create uses CENTER.
 */
package com.naver.glink.android.sdk.util;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

public class ScaleTypeFallbackTarget extends GlideDrawableImageViewTarget {

    ImageView.ScaleType fallbackScaleType;

    public ScaleTypeFallbackTarget(ImageView view, ImageView.ScaleType fallbackScaleType) {
        super(view);
        this.fallbackScaleType = fallbackScaleType;
    }

    @NonNull
    public static ScaleTypeFallbackTarget create(ImageView imageView) {
        return new ScaleTypeFallbackTarget(imageView, ImageView.ScaleType.CENTER);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // Set before the superclass shows the error drawable, so that drawable appears with the
        // fallback scale type.
        getView().setScaleType(fallbackScaleType);
        super.onLoadFailed(e, errorDrawable);
    }
}
