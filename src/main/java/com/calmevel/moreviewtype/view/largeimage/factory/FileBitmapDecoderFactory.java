/*
 * Gives BlockImageLoader a BitmapRegionDecoder for a file path taken from either constructor. The
 * file is opened only when made() is called, so a failure to open it surfaces there as the
 * IOException that load reports.
 */
package com.calmevel.moreviewtype.view.largeimage.factory;

import android.graphics.BitmapRegionDecoder;

import java.io.File;
import java.io.IOException;

public class FileBitmapDecoderFactory implements BitmapDecoderFactory {

    private String path;

    public FileBitmapDecoderFactory(String filePath) {
        this.path = filePath;
    }

    public FileBitmapDecoderFactory(File file) {
        this.path = file.getAbsolutePath();
    }

    @Override
    public BitmapRegionDecoder made() throws IOException {
        return BitmapRegionDecoder.newInstance(path, false);
    }
}
