/*
 * Works out the on-screen pixel size of an image from its raw size, keeping the aspect ratio but
 * clamping it to between 0.3 and 3 and fixing the longer side at 200dp for chat images or 150dp
 * for replies.
 */
package com.calmevel.moreviewtype.method.media;

import com.calmevel.morecore.utils.DisplayMetricsTools;

public class ImageStyle {


    public static Size getIMImageSize(double rawWidth, double rawHeight) {
        // Example: 1000x250 gives 4, clamped to 3; if 200dp is 600px the result is 600x200, and
        // 300x1200 gives 0.25, clamped to 0.3, so 180x600. A square image takes the else branch.
        // Zero height gives infinity, clamped to 3; 0x0 gives NaN, which passes both clamps and
        // casts to a width of 0.
        float scale = (float) rawWidth / (float) rawHeight;
        int bitmapWidth; //转换后的宽度
        int bitmapHeight; //转换后的高度

        if (scale > 1) {//正常图片以及宽图
            scale = scale > 3 ? 3 : scale;
            bitmapWidth = DisplayMetricsTools.INSTANCE.dp2px(200f);
            bitmapHeight = (int) (bitmapWidth / scale);
        } else {//竖长图片
            scale = scale < 0.3 ? 0.3f : scale;
            bitmapHeight = DisplayMetricsTools.INSTANCE.dp2px(200f);
            bitmapWidth = (int) (bitmapHeight * scale);
        }

        return new Size(bitmapWidth, bitmapHeight);
    }


    /**
     * Same rules as getIMImageSize with 150dp in place of 200dp.
     */
    public static Size getReplyImageSize(double rawWidth, double rawHeight) {
        float scale = (float) rawWidth / (float) rawHeight;
        int bitmapWidth; //转换后的宽度
        int bitmapHeight; //转换后的高度

        if (scale > 1) {//正常图片以及宽图
            scale = scale > 3 ? 3 : scale;
            bitmapWidth = DisplayMetricsTools.INSTANCE.dp2px(150f);
            bitmapHeight = (int) (bitmapWidth / scale);
        } else {//竖长图片
            scale = scale < 0.3 ? 0.3f : scale;
            bitmapHeight = DisplayMetricsTools.INSTANCE.dp2px(150f);
            bitmapWidth = (int) (bitmapHeight * scale);
        }

        return new Size(bitmapWidth, bitmapHeight);
    }




    /**
     * Plain holder for the computed size in pixels.
     */
    public static class Size {
        public int width;
        public int height;
        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
