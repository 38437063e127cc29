package com.calmevel.yunying.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.calmevel.morecore.store.sdcard.SDCardUtil;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.DisplayMetricsTools;
import com.calmevel.morecore.utils.ImageUtil;
import com.calmevel.morecore.utils.Logger;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.yunying.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;

public class CameraAlbumHelper implements DialogPhotoSelect.SelectPhotoListener {
    private FragmentActivity activity;
    private static final String SUFFIX = ".jpg";
    private static final String TEMP_PHOTO_FILE = "tempimg";// 照相机拍照得到的图片
    private static final String TEMP_CROP_FILE = "temp";// 剪切后得到的图片
    public static final int CAMERA_PICK_WITH_DATA = 4113;
    public static final int PHOTO_PICKED_WITH_DATA = 4114;
    public final static int PHOTO_CUT_DATA = 4115;

    public CameraAlbumHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    private int pickedWh = 300;

    public void clearCache() {
        File crop = new File(SDCardUtil.INSTANCE.getPhotoCache(), TEMP_CROP_FILE + SUFFIX);
        SDCardUtil.INSTANCE.deleteFile(crop);

        File f = new File(SDCardUtil.INSTANCE.getPhotoCache(), TEMP_PHOTO_FILE + SUFFIX);
        SDCardUtil.INSTANCE.deleteFile(f);

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        if (SDCardUtil.INSTANCE.getUri(activity, crop) != null) {
            imagePipeline.evictFromCache(SDCardUtil.INSTANCE.getUri(activity, crop));
        }
        if (SDCardUtil.INSTANCE.getUri(activity, f) != null) {
            imagePipeline.evictFromCache(SDCardUtil.INSTANCE.getUri(activity, f));
        }
    }

    /**
     * @param pickedWh   图片尺寸
     * @param actionName
     */
    public void getCameraAlbumImage(int pickedWh, String actionName) {
        clearCache();
        if (pickedWh > 0) {
            this.pickedWh = pickedWh;
        }
        if (actionName == null) {
            if (!activity.isFinishing()) {
                DialogPhotoSelect dialogPhotoSelect = new DialogPhotoSelect(activity, this);
                dialogPhotoSelect.show();
            }
        } else if (actionName.equals(Constants.INSTANCE.getACTION_PICK_PHOTO())) {
            readPhotoGraph();
        } else if (actionName.equals(Constants.INSTANCE.getACTION_TAKE_PHOTO())) {
            readCameraPic();
        }
    }

    private void readCameraPic() {
        try {
            Camera camera = Camera.open();
            if (camera != null) {
                camera.release();
            } else {
                ToastUtil.INSTANCE.show(R.string.no_camera_permission);
            }
        } catch (Exception e) {
            ToastUtil.INSTANCE.show(R.string.no_camera_permission);
            return;
        }
        // 判断sdcard是否插入
        if (SDCardUtil.INSTANCE.SDCardExists()) {
            doTakePhoto();
        } else {
            ToastUtil.INSTANCE.show(R.string.dialog_upload_img_sd_empty);
        }
    }

    private void readPhotoGraph() {
        // 判断sdcard是否插入
        if (SDCardUtil.INSTANCE.SDCardExists()) {
            doPickPhotoFromGallery();
        } else {
            ToastUtil.INSTANCE.show(R.string.dialog_upload_img_sd_empty);
        }
    }

    /**
     * 拍照获取图片
     */
    private void doTakePhoto() {
        try {
            File f = new File(SDCardUtil.INSTANCE.getPhotoCache(), TEMP_PHOTO_FILE + SUFFIX);
            f.delete();
            if (f.createNewFile()) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, SDCardUtil.INSTANCE.getUri(activity, f));
                activity.startActivityForResult(intent, CAMERA_PICK_WITH_DATA);
            }
        } catch (ActivityNotFoundException e) {
            ToastUtil.INSTANCE.show(R.string.dialog_upload_img_photograph_error);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从相册获取图片
     */
    private void doPickPhotoFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            ToastUtil.INSTANCE.show(R.string.dialog_upload_img_album_error);
        }
    }

    /**
     * 剪切图片
     *
     * @param data
     */
    public void startCrop(Intent data, boolean fromCamera) {
        String path = null;
        if (fromCamera) {
            File f = new File(SDCardUtil.INSTANCE.getPhotoCache(), TEMP_PHOTO_FILE + SUFFIX);
            path = f.getPath();
        } else {
            Uri originalUri = data.getData();
            if (originalUri != null) {
                path = ImageUtil.getImageAbsolutePath(originalUri);
            }
        }
        Logger.INSTANCE.d("cut_photo_path", path);
        if (!StringUtils.INSTANCE.isEmpty(path)) {
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(activity.getResources().getColor(R.color.bg));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                options.setStatusBarColor(activity.getResources().getColor(R.color.black));
            } else {
                options.setStatusBarColor(activity.getResources().getColor(R.color.bg));
            }
            options.setToolbarWidgetColor(activity.getResources().getColor(R.color.black));
            options.setActiveWidgetColor(activity.getResources().getColor(R.color.focus));
            options.setShowCropGrid(true);
            UCrop.of(Uri.fromFile(new File(path)), getCropTempUri())
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(DisplayMetricsTools.INSTANCE.getWidthPixels(), DisplayMetricsTools.INSTANCE.getHeightPixels())
                    .withOptions(options)
                    .start(activity);
        }
    }

    /**
     * 创建 剪切后 图片 的 Uri
     *
     * @return
     */
    private Uri newCropTempUri() {
        Uri cropUri = null;
        if (SDCardUtil.INSTANCE.SDCardExists()) {
            File f = new File(SDCardUtil.INSTANCE.getPhotoCache(), TEMP_CROP_FILE + SUFFIX);
            if (f.exists() && f.isFile()) {
                f.delete();
            }
            cropUri = SDCardUtil.INSTANCE.getUri(activity, f);
        }
        return cropUri;
    }

    public File getTempFile() {
        if (SDCardUtil.INSTANCE.SDCardExists()) {
            File f = new File(SDCardUtil.INSTANCE.getPhotoCache(), TEMP_PHOTO_FILE + SUFFIX);
            if (f.exists() && f.isFile()) {
                return f;
            }
            return null;
        }
        return null;
    }

    public Uri getCropTempUri() {
        Uri cropUri = null;
        if (SDCardUtil.INSTANCE.SDCardExists()) {
            File f = new File(SDCardUtil.INSTANCE.getPhotoCache(), TEMP_CROP_FILE + SUFFIX);
            cropUri = Uri.parse("file://" + f.getPath());
        }
        return cropUri;
    }

    @Override
    public void cameraSelectListener() {
        readCameraPic();
    }

    @Override
    public void albumSelectListener() {
        readPhotoGraph();
    }
}
