/*
 * Hides where a BitmapRegionDecoder comes from; made() builds one and may fail with IOException.
 */
package com.calmevel.moreviewtype.view.largeimage.factory;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

public interface BitmapDecoderFactory {
    BitmapRegionDecoder made() throws IOException;
}
