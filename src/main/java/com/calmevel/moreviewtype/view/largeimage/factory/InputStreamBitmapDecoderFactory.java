/*
 * Supplies region decoders built from one InputStream held since construction.
 */
package com.calmevel.moreviewtype.view.largeimage.factory;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamBitmapDecoderFactory implements BitmapDecoderFactory {

    private InputStream inputStream;

    public InputStreamBitmapDecoderFactory(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    public BitmapRegionDecoder made() throws IOException {
        // Passes isShareable as false; the stream is not closed here.
        return BitmapRegionDecoder.newInstance(inputStream, false);
    }
}
