/*
 * Declares what a large-image view must offer: several ways to set the image (bitmap, drawable
 * resource, drawable, or a BitmapRegionDecoder factory with an optional placeholder), a load
 * listener, the image's size, whether it has loaded, and its current scale, which can be read and
 * set.
 */
package com.calmevel.moreviewtype.view.largeimage;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;

import com.calmevel.moreviewtype.view.largeimage.factory.BitmapDecoderFactory;

interface ILargeImageView {
    void setImage(Bitmap bitmap);

    void setImage(@DrawableRes int imageId);

    void setImage(Drawable drawable);

    void setImage(BitmapDecoderFactory factory);

    void setImage(BitmapDecoderFactory factory, Drawable placeholder);

    void setImageDrawable(Drawable drawable);

    void setOnImageLoadListener(BlockImageLoader.OnImageLoadListener loadListener);

    BlockImageLoader.OnImageLoadListener getOnImageLoadListener();

    int getImageWidth();

    int getImageHeight();

    boolean hasLoad();

    float getScale();

    void setScale(float scale);
}
