/*
 * Shows a full-screen image from either a local file path or a network URL, and lets the user save
 * it. onCreate reads two intent extras: a local path is decoded, scaled to fit the screen and
 * shown in a zoomable ImageView, otherwise a delayed saveUrlImage downloads the original into the
 * save directory and shows it in the LargeImageView. The isLoad flag is shared between the UI
 * handlers and the background download. True means the downloaded file is to be displayed; false
 * means the download was a save request and only a toast follows. Long-pressing the large view
 * opens a save popup, which copies a local file with savePathImage or reruns saveUrlImage.
 */
package com.calmevel.yunying.function.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calmevel.morecore.store.sdcard.SDCardUtil;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.DisplayMetricsTools;
import com.calmevel.morecore.utils.SecurityMD5;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.moreviewtype.view.MyTextView;
import com.calmevel.moreviewtype.view.PopupSave;
import com.calmevel.moreviewtype.view.largeimage.LargeImageView;
import com.calmevel.moreviewtype.view.largeimage.factory.FileBitmapDecoderFactory;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片预览界面
 */
public class PrivateLetterImageActivity extends BaseImplActivity {

    private ProgressBar loading;
    private LargeImageView largeImageView;       // 用于显示大图
    private ImageView img;                       // 用于显示小图(本地图片)
    private PopupSave popupSave;                 // 用于弹出保存图片
    /**
     * Set true before a display download and false before a save; read on the main thread after
     * saveUrlImage finishes to choose between showing the image and showing a toast.
     */
    private boolean isLoad;                      // 是否是加载状态

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        fullWindows();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_letter_image);
        final String path = getIntent().getStringExtra(Constants.INSTANCE.getINTENT_IMG_PATH());        // 小图路径
        String originalPath = getIntent().getStringExtra(Constants.INSTANCE.getINTENT_ORIGINAL_IMG_PATH());    // 大图路径
        if (!StringUtils.INSTANCE.isEmpty(originalPath)) {
            // Drops everything from the processing query onward, so the unprocessed original is
            // downloaded, e.g. "a.jpg?x-oss-process=image/resize,w_200" becomes "a.jpg"; the
            // stripped string is also what gets hashed into the cache file name.
            int start = originalPath.indexOf("?x-oss-process");
            if (start >= 0) {
                originalPath = originalPath.substring(0, start);
            }
        }
        // Copied into a final local so the anonymous listeners and runnables below can capture it.
        final String finalOriginalPath = originalPath;
        loading = findViewById(R.id.loading);
        largeImageView = findViewById(R.id.picture);
        MyTextView loadImage = findViewById(R.id.load_image);
        img = findViewById(R.id.iv_pl_image);
        ViewCompat.setTransitionName(img, Constants.INSTANCE.getTRANSIT_PIC());
        if (!StringUtils.INSTANCE.isEmpty(path)) {             // 用于展示本地路径图片
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            Matrix matrix = new Matrix();
            // The smaller of the two ratios fits the whole bitmap on screen, e.g. screen 1080x1920
            // and bitmap 2160x1920 give 0.5 and 1.0, so scale 0.5 yields a 1080x960 bitmap.
            float scaleWidth = ((float) DisplayMetricsTools.INSTANCE.getWidthPixels()) / bitmap.getWidth();
            float scaleHeight = ((float) DisplayMetricsTools.INSTANCE.getHeightPixels()) / bitmap.getHeight();
            float scale = Math.min(scaleWidth, scaleHeight);
            matrix.setScale(scale, scale);
            Bitmap pic = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, false);
            img.setImageBitmap(pic);
            // The attacher adds pinch zoom to the scaled bitmap, and a single tap leaves the
            // screen.
            PhotoViewAttacher mAttacher = new PhotoViewAttacher(img);
            mAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    onBackPressed();
                }
            });
        } else {                               // 加载网络图片
            isLoad = true;
            loading.setVisibility(View.VISIBLE);
            // A Handler created here on the main thread runs the download request 250 ms later;
            // saveUrlImage itself moves the network work onto a new thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveUrlImage(finalOriginalPath);
                }
            }, 250);

        }

        // Clearing isLoad makes the download end in the save-location toast rather than in
        // displaying the image; an empty original URL means the image came from a local path,
        // which is copied instead.
        popupSave = new PopupSave(PrivateLetterImageActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupSave.dismiss();
                isLoad = false;
                if (StringUtils.INSTANCE.isEmpty(finalOriginalPath)) {
                    savePathImage(path);
                } else {
                    saveUrlImage(finalOriginalPath);
                }
            }
        });
        largeImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                popupSave.show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        loadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a URL this repeats the delayed display download; without one the local file
                // is handed to the LargeImageView, which decodes it at full resolution instead of
                // the screen-scaled bitmap.
                if (!StringUtils.INSTANCE.isEmpty(finalOriginalPath)) {
                    isLoad = true;
                    loading.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveUrlImage(finalOriginalPath);
                        }
                    }, 250);
                } else {
                    largeImageView.setImage(new FileBitmapDecoderFactory(path));
                    largeImageView.setVisibility(View.VISIBLE);
                    img.setVisibility(View.INVISIBLE);
                }
            }
        });
        largeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Runs the network and file work on a new thread. The file is named by the MD5 of the URL plus
     * ".jpg", so later requests for the same URL find the file and skip the download. The result
     * is posted back to the main looper, where isLoad decides what happens.
     */
    private void saveUrlImage(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                File imageFile = null;
                try {
                    URL url = new URL(path);
                    URLConnection conn = url.openConnection();
                    is = conn.getInputStream();
                    // 判断sd卡相关
                    File saveImageDir = SDCardUtil.INSTANCE.getSaveImageDir();
                    if (!saveImageDir.exists()) {
                        // mkdir creates only the last directory level.
                        saveImageDir.mkdir();
                    }
                    imageFile = new File(saveImageDir, SecurityMD5.ToMD5(path) + ".jpg");
                    // An existing file counts as already downloaded and is reused without reading
                    // the stream. The download is written under a temporary name and renamed once
                    // complete, so one cut off midway never takes the final name.
                    if (!imageFile.exists()) {
                        File part = new File(saveImageDir, imageFile.getName() + ".part");
                        fos = new FileOutputStream(part);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        fos.flush();
                        fos.close();
                        part.renameTo(imageFile);
                        //发送广播通知系统媒体库更新
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imageFile.getPath())));
                    }
                } catch (Exception e) {
                    // The exception is only printed; the finally block still posts the outcome to
                    // the main thread.
                    e.printStackTrace();
                } finally {
                    // imageFile stays null when the URL or connection fails before a file name is
                    // computed.
                    final File finalImageFile = imageFile;
                    // Posted to the main looper because the views below may only be touched on the
                    // UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The image is shown only for a display load with a file present. A
                            // save with the file present shows the save-location toast; without
                            // the file, including an early failure, the error is shown.
                            if (isLoad && finalImageFile != null && finalImageFile.exists()) {
                                largeImageView.setImage(new FileBitmapDecoderFactory(finalImageFile));
                                largeImageView.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                                img.setVisibility(View.INVISIBLE);
                            } else if (finalImageFile != null && finalImageFile.exists())
                                ToastUtil.INSTANCE.show(String.format(getString(R.string.save_img), SDCardUtil.INSTANCE.getSaveImageDir()));
                            else
                                ErrorInfo.INSTANCE.showError("NETWORK_ERROR");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Copies a local image into the save directory under a random UUID name, so each save makes a
     * new copy even of the same source. Runs on the calling thread; any failure is only printed,
     * and the toast is shown only after the copy completes.
     */
    private void savePathImage(String path) {
        try {
            File oldFile = new File(path);
            FileInputStream is = new FileInputStream(oldFile);
            byte[] buffer = new byte[1024];
            File desDir = SDCardUtil.INSTANCE.getSaveImageDir();
            if (!desDir.exists()) {
                desDir.mkdir();
            }
            File newFile = new File(desDir, UUID.randomUUID() + ".jpg");
            FileOutputStream fos = new FileOutputStream(newFile);
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            //发送广播通知系统媒体库更新
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + newFile.getPath())));
            ToastUtil.INSTANCE.show(String.format(getString(R.string.save_img), SDCardUtil.INSTANCE.getSaveImageDir()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
