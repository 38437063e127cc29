/*
 * Holds either a ready Drawable or, for an image given by a factory, a BlockImageLoader, and the
 * size getters pick between them by whether drawable is set. A drag moves offsetX and offsetY,
 * which clampOffsets keeps within the part of the scaled image that lies outside the view. onDraw
 * fits the image to the view width times scale and centres it vertically when it is shorter than
 * the view. On the block path it picks a power-of-two sample size and asks the loader only for
 * blocks that meet the view. onBlockLoad only invalidates, so each finished block leads to a fresh
 * onDraw.
 */
package com.calmevel.moreviewtype.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.calmevel.moreviewtype.view.largeimage.factory.BitmapDecoderFactory;

/**
 * Shows an image of any size: fitted to the view's width (times the scale) and moved with a
 * finger when it is larger than the view. An image from a BitmapDecoderFactory is decoded block
 * by block through BlockImageLoader, only where it is on screen. Taps and long presses go to the
 * view's click listeners.
 */
public class LargeImageView extends View implements ILargeImageView, BlockImageLoader.OnBlockLoadListener {

    /**
     * Passing this routes the loader's readiness callbacks to invalidate.
     */
    private final BlockImageLoader loader = new BlockImageLoader(this);
    private final GestureDetector gestureDetector;
    /**
     * src and dst are reused for every block so drawing allocates no Rects.
     */
    private final Rect src = new Rect();
    private final Rect dst = new Rect();
    private Drawable drawable;
    private Drawable placeholder;
    private BlockImageLoader.OnImageLoadListener loadListener;
    /**
     * Multiplier on top of fitting the image width to the view; at 1 the image is exactly as wide
     * as the view.
     */
    private float scale = 1f;
    /**
     * Scroll position in view pixels: how far the scaled image's left and top edges lie beyond the
     * view's left and top.
     */
    private int offsetX, offsetY;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets GestureDetector go on to deliver scroll,
                // tap and long-press callbacks.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous minus the current finger x, so dragging left raises
                // offsetX and moves the image left; the int cast drops fractions of a pixel.
                offsetX += (int) distanceX;
                offsetY += (int) distanceY;
                clampOffsets();
                invalidate();
                return true;
            }
        });
    }

    @Override
    public void setImage(Bitmap bitmap) {
        setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void setImage(@DrawableRes int imageId) {
        setImageDrawable(ContextCompat.getDrawable(getContext(), imageId));
    }

    @Override
    public void setImage(Drawable drawable) {
        setImageDrawable(drawable);
    }

    @Override
    public void setImage(BitmapDecoderFactory factory) {
        setImage(factory, null);
    }

    @Override
    public void setImage(BitmapDecoderFactory factory, Drawable placeholder) {
        // Clearing drawable switches the size getters and onDraw over to the loader.
        drawable = null;
        this.placeholder = placeholder;
        offsetX = offsetY = 0;
        // The load reports to the listener set at this moment; one set later does not reach this
        // load.
        loader.load(factory, loadListener);
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        this.drawable = drawable;
        // A drawable can be drawn at once, so no placeholder is kept; the loader's state is
        // ignored while drawable is set.
        placeholder = null;
        offsetX = offsetY = 0;
        invalidate();
    }

    @Override
    public void setOnImageLoadListener(BlockImageLoader.OnImageLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public BlockImageLoader.OnImageLoadListener getOnImageLoadListener() {
        return loadListener;
    }

    @Override
    public int getImageWidth() {
        // Intrinsic width is -1 for drawables with no size, which drawScale treats as nothing to
        // draw.
        return drawable != null ? drawable.getIntrinsicWidth() : loader.getWidth();
    }

    @Override
    public int getImageHeight() {
        return drawable != null ? drawable.getIntrinsicHeight() : loader.getHeight();
    }

    @Override
    public boolean hasLoad() {
        return drawable != null || loader.hasLoad();
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
        // A smaller scale shrinks the scrollable range, so the offsets are pulled back inside it.
        clampOffsets();
        invalidate();
    }

    @Override
    public void onBlockLoad() {
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Pixels of the view per pixel of the image.
     */
    private float drawScale() {
        // Zero while the width is unknown; a view 1080 wide showing a 4320-wide image at scale 1
        // gives 0.25.
        return getImageWidth() > 0 ? (float) getWidth() / getImageWidth() * scale : 0f;
    }

    private void clampOffsets() {
        float s = drawScale();
        // Largest offset that keeps the image's right edge at or past the view's, or 0 if
        // narrower: 4320 at s 0.5 shows 2160, so in a 1080 view maxX is 1080.
        int maxX = Math.max(0, (int) (getImageWidth() * s) - getWidth());
        int maxY = Math.max(0, (int) (getImageHeight() * s) - getHeight());
        offsetX = Math.max(0, Math.min(offsetX, maxX));
        offsetY = Math.max(0, Math.min(offsetY, maxY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float s = drawScale();
        // A scale of 0 or less means no size yet, so only the placeholder, stretched over the
        // view, is drawn.
        if (s <= 0f) {
            if (placeholder != null) {
                placeholder.setBounds(0, 0, getWidth(), getHeight());
                placeholder.draw(canvas);
            }
            return;
        }
        int shownHeight = (int) (getImageHeight() * s);
        // An image shorter than the view stands in its middle.
        int top = shownHeight < getHeight() ? (getHeight() - shownHeight) / 2 : -offsetY;
        int left = -offsetX;
        if (drawable != null) {
            drawable.setBounds(left, top, left + (int) (getImageWidth() * s), top + shownHeight);
            drawable.draw(canvas);
            return;
        }
        // Doubles while the next sample would still decode at least as many pixels as the view
        // shows: at s = 0.3, 2 x 0.3 = 0.6 passes and 4 x 0.3 = 1.2 does not, so the sample size
        // is 2.
        int sampleSize = 1;
        while (sampleSize * 2 * s <= 1f) {
            sampleSize *= 2;
        }
        // span is a block's side in image pixels.
        int span = BlockImageLoader.BLOCK_SIZE * sampleSize;
        // View edges are turned into image pixels and divided by span: left -1000 at s 0.25 is
        // image x 4000, and with span 2048 the first column is 1; the max with 0 covers a centred
        // image whose top is positive.
        int firstCol = (int) (-left / s) / span;
        int lastCol = (int) ((getWidth() - left) / s) / span;
        int firstRow = (int) (Math.max(0, -top) / s) / span;
        int lastRow = (int) ((getHeight() - top) / s) / span;
        // These bounds stop at the image's last row and column, because lastRow and lastCol can
        // point past the image.
        for (int row = firstRow; row <= lastRow && row * span < getImageHeight(); row++) {
            for (int col = firstCol; col <= lastCol && col * span < getImageWidth(); col++) {
                Bitmap block = loader.getBlock(sampleSize, row, col);
                if (block == null) {
                    // A missing block stays blank; getBlock has queued it, and the loader's
                    // callback redraws once it is ready.
                    continue;
                }
                // The source is the whole decoded block, which is smaller than span when clipped
                // at an image edge or shrunk by sampling.
                src.set(0, 0, block.getWidth(), block.getHeight());
                int x = col * span;
                int y = row * span;
                // The destination maps the block's image bounds, clipped like the decode region,
                // through s and the offsets.
                dst.set(left + (int) (x * s), top + (int) (y * s),
                        left + (int) (Math.min(x + span, getImageWidth()) * s),
                        top + (int) (Math.min(y + span, getImageHeight()) * s));
                canvas.drawBitmap(block, src, dst, null);
            }
        }
    }
}
