/*
 * load creates a BitmapRegionDecoder on a single background thread and posts the result to the
 * main thread. getBlock serves blocks from a 32 MiB LRU cache or queues the decode of a missing
 * one on that same thread. A generation counter, bumped by every load, lets results for an earlier
 * image be thrown away when they arrive. The posted callbacks change fields only on the main
 * thread, and the worker uses only values captured for it. OnBlockLoadListener is told to redraw
 * whenever the decoder or a new block becomes ready.
 */
package com.calmevel.moreviewtype.view.largeimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.calmevel.moreviewtype.view.largeimage.factory.BitmapDecoderFactory;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes a large image block by block, off the main thread: each block is a square of
 * BLOCK_SIZE pixels of the decoded bitmap at a given sample size, so only the part on screen is
 * ever held in memory.
 */
class BlockImageLoader {

    /**
     * Side of a block in decoded pixels; at sample size s a block covers BLOCK_SIZE * s image
     * pixels, e.g. 2048 at s = 4.
     */
    static final int BLOCK_SIZE = 512;

    /**
     * What the view hears about the image: its size once the decoder is ready, or the failure.
     */
    public interface OnImageLoadListener {
        void onLoadImageSize(int imageWidth, int imageHeight);

        void onLoadFail(Exception e);
    }

    interface OnBlockLoadListener {
        void onBlockLoad();
    }

    /**
     * One thread, so decodes run one at a time in the order they were requested, behind any
     * pending decoder creation.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The capacity is in bytes because sizeOf returns each bitmap's byte count: a 512 x 512
     * ARGB_8888 block is 1 MiB, so about 32 such blocks fit.
     */
    private final LruCache<String, Bitmap> blocks = new LruCache<String, Bitmap>(32 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Keys with a decode queued or running, so a redraw while a block is pending does not queue it
     * again.
     */
    private final Set<String> loading = new HashSet<>();
    private final OnBlockLoadListener blockLoadListener;
    private BitmapRegionDecoder decoder;
    private int imageWidth, imageHeight;
    /**
     * Bumped by each load; callbacks compare it with the value they captured to drop results that
     * belong to a replaced image.
     */
    private int generation;

    BlockImageLoader(OnBlockLoadListener blockLoadListener) {
        this.blockLoadListener = blockLoadListener;
    }

    void load(final BitmapDecoderFactory factory, final OnImageLoadListener listener) {
        // Everything about the previous image is dropped at once, so hasLoad is false and getBlock
        // returns null until the new decoder arrives.
        final int current = ++generation;
        decoder = null;
        imageWidth = imageHeight = 0;
        blocks.evictAll();
        loading.clear();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The factory is called on the worker thread, off the main thread.
                    final BitmapRegionDecoder made = factory.made();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A newer load has started since, and its own callback will install
                            // its decoder.
                            if (current != generation) {
                                return;
                            }
                            decoder = made;
                            imageWidth = made.getWidth();
                            imageHeight = made.getHeight();
                            if (listener != null) {
                                listener.onLoadImageSize(imageWidth, imageHeight);
                            }
                            // Asks the view to redraw now that sizes are known, which starts the
                            // first getBlock calls.
                            blockLoadListener.onBlockLoad();
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (current == generation && listener != null) {
                                listener.onLoadFail(e);
                            }
                        }
                    });
                }
            }
        });
    }

    boolean hasLoad() {
        return decoder != null;
    }

    int getWidth() {
        return imageWidth;
    }

    int getHeight() {
        return imageHeight;
    }

    /**
     * The block at row, col for the sample size, or null while it is being decoded (the listener
     * hears when it is ready).
     */
    Bitmap getBlock(final int sampleSize, final int row, final int col) {
        // Sample size 2, row 1, col 3 gives "2:1:3"; the same place at another sample size is a
        // separate entry.
        final String key = sampleSize + ":" + row + ":" + col;
        Bitmap bitmap = blocks.get(key);
        // Returns the cached block, or null when there is no decoder yet or the block is already
        // loading; Set.add returns false for a key already present and otherwise marks it as
        // loading.
        if (bitmap != null || decoder == null || !loading.add(key)) {
            return bitmap;
        }
        // Decoder and generation are captured so the worker never reads fields that a later load
        // may change.
        final BitmapRegionDecoder target = decoder;
        final int current = generation;
        final int span = BLOCK_SIZE * sampleSize;
        // The region is in full-size image pixels and clipped at the right and bottom edges: for a
        // 1000-pixel-wide image at sample 1, col 1 spans 512 to 1000.
        final Rect region = new Rect(col * span, row * span,
                Math.min((col + 1) * span, imageWidth), Math.min((row + 1) * span, imageHeight));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                // decodeRegion may return null; the key is then freed below without caching, so a
                // later draw asks again.
                final Bitmap block = target.decodeRegion(region, options);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Results for a replaced image are dropped; load already cleared loading,
                        // so there is nothing to remove.
                        if (current != generation) {
                            return;
                        }
                        loading.remove(key);
                        if (block != null) {
                            blocks.put(key, block);
                            blockLoadListener.onBlockLoad();
                        }
                    }
                });
            }
        });
        // Null tells the caller to skip this block for now; onBlockLoad later triggers the redraw
        // that picks it up.
        return null;
    }
}
