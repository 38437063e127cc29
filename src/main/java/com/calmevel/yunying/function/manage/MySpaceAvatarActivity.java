/*
 * Lets the user replace the current space's icon and shows it full-screen with zoom. On open, it
 * shows the icon from the Fresco cache if a cached file exists. The toolbar menu starts the camera
 * or album picker through CameraAlbumHelper. Picker results come back in onActivityResult and go
 * to a crop step. A successful crop is shown at once, re-encoded as PNG, and uploaded
 * Base64-encoded in a HubUpdateSpaceRequest. A successful response posts UpdateSpaceEvent so other
 * screens refresh the icon.
 */
package com.calmevel.yunying.function.manage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.UpdateSpaceEvent;
import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.model.Space;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.HubUpdateSpaceRequest;
import com.calmevel.morecore.network.response.SpaceResponse;
import com.calmevel.morecore.store.sdcard.SDCardUtil;
import com.calmevel.morecore.utils.DisplayMetricsTools;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.moreviewtype.FrescoCache;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.calmevel.yunying.controller.CameraAlbumHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MySpaceAvatarActivity extends BaseImplActivity {
    /**
     * Shows the cached icon at start, and later the cropped file, so the new image appears before
     * the upload finishes.
     */
    private ImageView avatar;
    /**
     * Created before the menu listener is set, because the picker, crop and cache calls all go
     * through it.
     */
    private CameraAlbumHelper albumHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_avatar);
        albumHelper = new CameraAlbumHelper(this);
        SoleToolbar myToolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        myToolbar.setTitle(R.string.space_icon);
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
                // The chosen image comes back through onActivityResult under one of the helper's
                // request codes; returning false leaves the click unconsumed.
                albumHelper.getCameraAlbumImage(300, null);
                return false;
            }
        });

        avatar = findViewById(R.id.my_avatar);

        Space space = GlobalController.INSTANCE.getCurrentSpace();
        if (space != null && space.icon != null) {
            // Asks for a cached copy sized to the screen width on both sides; a null result means
            // nothing is cached, so the layout's default image stays.
            File file = FrescoCache.INSTANCE.getCache(space.icon.getUrl(), DisplayMetricsTools.INSTANCE.getWidthPixels(), DisplayMetricsTools.INSTANCE.getWidthPixels(), 300 * 1024);
            if (file != null) {
                avatar.setImageURI(SDCardUtil.INSTANCE.getUri(this, file));
            }
        }
        // Adds pinch and zoom to the view; CENTER_INSIDE fits the whole image inside the view
        // without cropping it.
        new PhotoViewAttacher(avatar).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and album results and the crop result all arrive here. Each picker result
        // starts a crop, whose output comes back later as UCrop.REQUEST_CROP.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == CameraAlbumHelper.CAMERA_PICK_WITH_DATA) {
                albumHelper.startCrop(data, true);
            } else if (requestCode == CameraAlbumHelper.PHOTO_PICKED_WITH_DATA) {
                albumHelper.startCrop(data, false);
            }

            // This is a separate if rather than an else-if, so a crop result is still tested after
            // the picker checks above fail to match it. Only RESULT_OK uploads.
            if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {

                Uri resultUri = UCrop.getOutput(data);

                if (resultUri != null) {
                    final String path = resultUri.getPath();
                    if (!StringUtils.INSTANCE.isEmpty(path)) {
                        Uri uri = Uri.parse("file://" + path);
                        if (uri != null) {
                            //清除指定uri缓存
                            ImagePipeline imagePipeline = Fresco.getImagePipeline();
                            // Evicting all cache levels first stops Fresco from showing an older
                            // bitmap if the crop output reuses the same file path.
                            imagePipeline.evictFromMemoryCache(uri);
                            imagePipeline.evictFromDiskCache(uri);
                            imagePipeline.evictFromCache(uri);

                            avatar.setImageURI(uri);

                            // Decodes the cropped file in full and writes it again as PNG. Quality
                            // 100 has no effect because PNG is lossless. Bytes are sent only when
                            // compress returns true.
                            Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)) {
                                byte[] avatarByte = baos.toByteArray();
                                if (avatarByte != null) {
                                    commitAvatar(avatarByte);
                                }
                            }
                        }
                    }
                }
            } else if (resultCode == UCrop.RESULT_ERROR) {
                // The error from the crop is fetched but not used; the toast is the only feedback
                // the user gets.
                UCrop.getError(data);
                //裁剪图片异常
                ToastUtil.INSTANCE.show(R.string.cut_photo_error);
            }
        }
    }

    /**
     * Uploads against the space held globally at call time, sending its id, a file name and the
     * image as Base64 text. Base64.DEFAULT inserts line breaks in long output. The loading dialog
     * is dismissed on both response branches.
     */
    private void commitAvatar(byte[] avatarByte) {
        if (avatarByte != null) {
            loadingDialog.showDialog();
            Space space = GlobalController.INSTANCE.getCurrentSpace();
            //修改当前空间头像
            HubUpdateSpaceRequest request = new HubUpdateSpaceRequest(space.identifier);
            request.addParams("id", space.id);
            // A random UUID gives each upload its own file name, for example "…-….png".
            request.addParams("icon[filename]", UUID.randomUUID().toString() + ".png");
            request.addParams("icon[file]", Base64.encodeToString(avatarByte, Base64.DEFAULT));

            new RequestLogic.Builder()
                    .setTaskId("set_avatar")
                    .setRequest(request)
                    .setListener(new KoalaTaskListener<SpaceResponse>() {
                        @Override
                        protected void onResponse(SpaceResponse result) {
                            if (result.respCode == NetworkConstants.OK) {
                                //波及其余地方的头像
                                loadingDialog.dismissDialog();
                                // On success the screen stays open, since the new image is already
                                // shown. Only the helper's cache is cleared, and the event tells
                                // other views to reload the space.
                                albumHelper.clearCache();
                                EventBus.getDefault().post(new UpdateSpaceEvent());
                            } else {
                                loadingDialog.dismissDialog();
                                ErrorInfo.INSTANCE.showError(result.respError.code);
                            }
                        }
                    }).build().execute();
        }
    }
}
