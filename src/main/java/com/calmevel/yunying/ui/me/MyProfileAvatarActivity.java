/*
 * Shows the current avatar full screen with pinch zoom and lets the user replace it from the
 * camera or the album, uploading the cropped result. onCreate reads the SessionResponse passed in
 * the Intent, draws the cached avatar scaled to fit the screen and wires the menu item to
 * CameraAlbumHelper. onActivityResult is entered more than once per change: first for the camera
 * or album pick, which is handed to startCrop, then with UCrop.REQUEST_CROP for the cropped file,
 * which is displayed and passed to commitAvatar. On success, commitAvatar updates both the
 * passed-in session and the global user info, then posts UpdateUserInfoEvent.
 */
package com.calmevel.yunying.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.UpdateUserInfoEvent;
import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.AvatarRequest;
import com.calmevel.morecore.network.request.BaseRequest;
import com.calmevel.morecore.network.response.AvatarResponse;
import com.calmevel.morecore.network.response.SessionResponse;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.DisplayMetricsTools;
import com.calmevel.morecore.utils.ImageUtil;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.moreviewtype.FrescoCache;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.calmevel.yunying.controller.CameraAlbumHelper;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * description: 点击查看头像
 */
public class MyProfileAvatarActivity extends BaseImplActivity {
    /**
     * Supplied by the caller through the Intent. Its avatar URL selects the cached image, and its
     * avatar is replaced after a successful upload.
     */
    private SessionResponse session;
    private CameraAlbumHelper albumHelper;
    private ImageView avatar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_avatar);
        session = (SessionResponse) getIntent().getSerializableExtra(Constants.INSTANCE.getINTENT_SESSION());
        getIntent().getStringExtra(Constants.INSTANCE.getINTENT_AVATAR());
        albumHelper = new CameraAlbumHelper(this);
        SoleToolbar myToolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        myToolbar.setTitle(R.string.make_avatar);
        myToolbar.setNavigationIcon(R.mipmap.icon_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setMenu(myToolbar, R.menu.menu_avatar, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Starts the camera/album picker, whose result comes back through
                // onActivityResult. Returning false leaves the click otherwise unhandled.
                albumHelper.getCameraAlbumImage(300, null);
                return false;
            }
        });

        avatar = findViewById(R.id.my_avatar);

        // Looks up the avatar in the image cache at screen-width size. When nothing is found, the
        // ImageView is left without a bitmap.
        File cacheFile = FrescoCache.INSTANCE.getCache(session.getAvatar().getUrl(), DisplayMetricsTools.INSTANCE.getWidthPixels(),
                DisplayMetricsTools.INSTANCE.getWidthPixels(), 300 * 1024);
        if (cacheFile != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getPath());
            Matrix matrix = new Matrix();
            // Scale is the smaller of the width and height ratios, which fits the bitmap on screen
            // with its aspect kept. On a 1080×1920 screen, a 540×540 bitmap gives 2.0 and about
            // 3.56, so the scale is 2.0 and the result is 1080×1080.
            float scaleWidth = ((float) DisplayMetricsTools.INSTANCE.getWidthPixels()) / bitmap.getWidth();
            float scaleHeight = ((float) DisplayMetricsTools.INSTANCE.getHeightPixels()) / bitmap.getHeight();
            float scale = Math.min(scaleWidth, scaleHeight);
            matrix.setScale(scale, scale);
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            avatar.setImageBitmap(scaledBitmap);
        }
        // PhotoViewAttacher adds pinch zoom and panning to the ImageView, and CENTER_INSIDE keeps
        // the whole image visible.
        PhotoViewAttacher attacher = new PhotoViewAttacher(avatar);
        attacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop ends here, before any cropping or upload.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // 4113: camera capture, 4114: local album image
        if (requestCode == CameraAlbumHelper.CAMERA_PICK_WITH_DATA) {
            albumHelper.startCrop(data, true);
        } else if (requestCode == CameraAlbumHelper.PHOTO_PICKED_WITH_DATA) {
            albumHelper.startCrop(data, false);
        }

        // The same method receives both pick and crop results, so the crop result is checked
        // separately once the pick branches are done.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                String path = resultUri.getPath();
                if (!StringUtils.INSTANCE.isEmpty(path)) {
                    final Uri uri = Uri.parse("file://" + path);
                    if (uri != null) {
                        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
                        Matrix matrix = new Matrix();
                        // Same fit-to-screen scaling as in onCreate, applied to the cropped image.
                        float scaleWidth = ((float) DisplayMetricsTools.INSTANCE.getWidthPixels()) / bitmap.getWidth();
                        float scaleHeight = ((float) DisplayMetricsTools.INSTANCE.getHeightPixels()) / bitmap.getHeight();
                        float scale = Math.min(scaleWidth, scaleHeight);
                        matrix.setScale(scale, scale);
                        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                        avatar.setImageBitmap(scaledBitmap);
                        // The upload is compressed from the full cropped bitmap, not from the
                        // scaled copy shown on screen.
                        byte[] avatarByte = ImageUtil.compressImage(bitmap, 100);
                        if (avatarByte != null) {
                            commitAvatar(avatarByte);
                        }
                    }
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // A crop failure only shows a toast, and the avatar stays as it was.
            UCrop.getError(data);
            ToastUtil.INSTANCE.show(R.string.cut_photo_error);
        }
    }

    private void commitAvatar(byte[] avatarByte) {
        loadingDialog.showDialog();
        AvatarRequest request = new AvatarRequest(true);
        if (avatarByte != null) {
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), avatarByte);
            request.addExtra(new BaseRequest.Request("avatar", "avatar.jpg", body));
        }
        new RequestLogic
                .Builder()
                .setTaskId("set_avatar")
                .setRequest(request)
                .setListener(new KoalaTaskListener<AvatarResponse>() {
                    @Override
                    protected void onResponse(AvatarResponse result) {
                        if (result.respCode == NetworkConstants.OK) {
                            loadingDialog.dismissDialog();
                            // Both the session held here and the global user info receive the new
                            // avatar, so code reading either one sees the change.
                            session.setAvatar(result);
                            SessionResponse userInfo = GlobalController.INSTANCE.getUserInfo();
                            if (userInfo != null) {
                                userInfo.setAvatar(result);
                                GlobalController.INSTANCE.setUserInfo(userInfo);
                            }
                            albumHelper.clearCache();
                            // Notifies subscribers that the user's info has changed.
                            EventBus.getDefault().post(new UpdateUserInfoEvent());
                        } else {
                            // The loading dialog is dismissed on this branch too, so either
                            // outcome closes it.
                            loadingDialog.dismissDialog();
                            ErrorInfo.INSTANCE.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }

}
