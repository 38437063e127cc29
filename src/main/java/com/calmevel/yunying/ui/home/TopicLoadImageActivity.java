/*
 * Shows one image full screen from a URL passed in the intent and can save it to local storage. A
 * URL ending in ".gif" gets a Fresco controller with autoplay so the animation runs; any other URL
 * goes straight to the zoomable photo view. A tap on the photo or the view closes the screen. A
 * long press opens a save popup, and its save button starts downLoadImg() on a worker thread. That
 * thread posts the result toast back to the main thread.
 */
package com.calmevel.yunying.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;

import com.calmevel.morecore.store.sdcard.SDCardUtil;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.SecurityMD5;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.moreviewtype.view.PopupSave;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.OnViewTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

public class TopicLoadImageActivity extends BaseImplActivity {

    /**
     * Read once in onCreate and reused by the save handler.
     */
    private String img_url;
    /**
     * Created in onCreate before any listener can fire, so both click listeners rely on it being
     * non-null.
     */
    private PopupSave popupSave;

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            popupSave.show();
            return true;
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Downloads the same URL again rather than reading Fresco's cache, and dismisses the
            // popup without waiting for the download.
            downLoadImg(img_url);
            popupSave.dismiss();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        fullWindows();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_image);

        popupSave = new PopupSave(this, saveClickListener);

        PhotoDraweeView photoView = findViewById(R.id.picture_gif);
        img_url = getIntent().getStringExtra(Constants.INSTANCE.getINTENT_IMG_CLICK());
        getIntent().getIntExtra(Constants.INSTANCE.getINTENT_IMG_WIDTH(), 0);
        getIntent().getIntExtra(Constants.INSTANCE.getINTENT_IMG_HEIGHT(), 0);

        Uri uri = Uri.parse(img_url);

        // The check is on the URL suffix only, so a GIF served from a URL without ".gif" is shown
        // through the static-photo path.
        if (img_url.endsWith(".gif")) {
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();
            photoView.setController(draweeController);
        } else {
            photoView.setPhotoUri(uri);
        }

        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });

        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });

        photoView.setOnLongClickListener(longClickListener);
    }

    /**
     * Runs the network copy on a new thread, since Android forbids network I/O on the main thread.
     */
    private void downLoadImg(final String imageUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                FileOutputStream fos = null;
                try {
                    URL url = new URL(imageUrl);
                    URLConnection conn = url.openConnection();
                    InputStream is = conn.getInputStream();
                    // Creates only the last directory level; if the parent is missing, mkdir fails
                    // and opening the output stream throws into the catch below.
                    if (!SDCardUtil.INSTANCE.getSaveImageDir().exists()) {
                        SDCardUtil.INSTANCE.getSaveImageDir().mkdir();
                    }
                    if (imageUrl.endsWith(".gif")) {
                        // The file name is the MD5 of the URL, so saving the same image twice
                        // overwrites one file instead of making duplicates.
                        file = new File(SDCardUtil.INSTANCE.getSaveImageDir(), SecurityMD5.ToMD5(imageUrl) + ".gif");
                    } else {
                        file = new File(SDCardUtil.INSTANCE.getSaveImageDir(), SecurityMD5.ToMD5(imageUrl) + ".jpg");
                    }
                    fos = new FileOutputStream(file);
                    // Copies the stream in 1024-byte chunks until read() returns -1 at the end of
                    // the data.
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    fos.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    // a failed download must not be reported as saved
                    file = null;
                } finally {
                    // Copied into a final local so the posted Runnable can capture it.
                    final File finalFile = file;
                    // Toasts and broadcasts are posted to the main looper because this block runs
                    // on the worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalFile != null) {
                                // Asks the media scanner to index the new file so it appears in
                                // the gallery.
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + finalFile.getPath())));
                                ToastUtil.INSTANCE.show(String.format(getString(R.string.save_img),
                                        SDCardUtil.INSTANCE.getSaveImageDir()));
                            } else {
                                ToastUtil.INSTANCE.show(R.string.un_save);
                            }
                        }
                    });

                }

            }
        }).start();

    }
}
