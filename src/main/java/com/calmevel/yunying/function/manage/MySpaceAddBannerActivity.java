/*
 * Form for creating a home banner, or editing one when a Banner arrives as an intent extra.
 * Picking an image goes PickPhotoView, then onActivityResult, then a 16:9 UCrop crop, then
 * onActivityResult again. That last step shows a preview and keeps the compressed bytes in
 * imageBytes. The commit menu runs submit, which validates the form and, after 500 ms, calls
 * postBanner. postBanner sends an add request or an update request. On success it posts
 * AddBannerSuccessEvent with the returned banner and finishes.
 */
package com.calmevel.yunying.function.manage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.AddBannerSuccessEvent;
import com.calmevel.morecore.model.Banner;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.BaseRequest;
import com.calmevel.morecore.network.request.HubAddBannerRequest;
import com.calmevel.morecore.network.request.HubUpdateBannerRequest;
import com.calmevel.morecore.network.response.HubAddBannerResponse;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.DisplayMetricsTools;
import com.calmevel.morecore.utils.ImageUtil;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.morefun.info.ErrorInfo;
import com.calmevel.moreviewtype.view.MyTextView;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.calmevel.yunying.controller.CameraAlbumHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.mellarix.pickphotoview.PickPhotoView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class MySpaceAddBannerActivity extends BaseImplActivity {

    private SimpleDraweeView bannerImage;
    private EditText bannerUrl;
    private EditText title;
    private EditText subTitle;
    private MyTextView ad;
    private Switch adSwitch;

    /**
     * Mirrors the switch through its change listener. In edit mode, setChecked(true) fires that
     * listener (it is attached earlier), so a pre-filled ad banner sets this to true.
     */
    private boolean isAd;
    /**
     * Null means add mode; non-null means the banner being edited, whose id goes into the update
     * request.
     */
    private Banner banner;
    /**
     * Set only after a successful crop; while it is null, postBanner sends no image fields.
     */
    private byte[] imageBytes;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_space_add_banner);
        banner = (Banner) getIntent().getSerializableExtra(Constants.INSTANCE.getINTENT_BANNER());
        String bannerTitle = getIntent().getStringExtra(Constants.INSTANCE.getINTENT_TOOLBAR_TITLE());

        SoleToolbar myToolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        myToolbar.setTitle(bannerTitle);
        myToolbar.setNavigationIcon(R.mipmap.icon_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Submit runs validation and possibly the request; the handler returns false after calling
        // it.
        setMenu(myToolbar, R.menu.menu_commit, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                submit();
                return false;
            }
        });

        RelativeLayout bannerLayout = findViewById(R.id.banner_view);
        ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
        // Height follows the width with integer division; for example, width 1080 gives 1080 * 9 /
        // 16 = 607.
        params.width = DisplayMetricsTools.INSTANCE.getWidthPixels();
        // 宽高比为16：9
        params.height = params.width * 9 / 16;
        bannerImage = findViewById(R.id.banner_image_item_image);
        bannerUrl = findViewById(R.id.banner_upload_url);
        title = findViewById(R.id.banner_image_item_title);
        subTitle = findViewById(R.id.banner_image_item_subtitle);
        ad = findViewById(R.id.banner_ad);

        adSwitch = findViewById(R.id.open_ad_switch);
        adSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAd = isChecked;
                if (isAd) {
                    ad.setVisibility(View.VISIBLE);
                } else {
                    ad.setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.banner_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly one photo may be picked. The result arrives in onActivityResult under
                // request code PICK_PHOTO_DATA.
                new PickPhotoView.Builder(MySpaceAddBannerActivity.this)
                        .setPickPhotoSize(1)
                        .setShowCamera(true)
                        .setSpanCount(4)
                        .setLightStatusBar(true)
                        .setStatusBarColor("#ffffff")
                        .setToolbarColor("#ffffff")
                        .setToolbarIconColor("#000000")
                        .setShowGif(false)
                        .start();
            }
        });

        // Edit mode pre-fills the fields. imageBytes stays null, so the existing image is kept
        // unless a new one is cropped.
        if (banner != null) {
            bannerImage.setImageURI(banner.image.getUrl());
            title.setText(banner.title);
            subTitle.setText(banner.subtitle);
            bannerUrl.setText(banner.jumpable.url);
            if (banner.ad) {
                ad.setVisibility(View.VISIBLE);
                adSwitch.setChecked(true);
            } else {
                ad.setVisibility(View.GONE);
                adSwitch.setChecked(false);
            }
        }
    }

    private void submit() {
        // Checks run in order and only the first failure is shown. An image is required only when
        // adding. The URL must be non-empty and then pass checkUrl.
        if (imageBytes == null && banner == null) {
            ToastUtil.INSTANCE.show(R.string.banner_cant_be_null);
        } else if (bannerUrl.getText().length() <= 0) {
            ToastUtil.INSTANCE.show(R.string.banner_jump_be_null);
        } else if (!StringUtils.INSTANCE.checkUrl(bannerUrl.getText().toString())) {
            ToastUtil.INSTANCE.show(R.string.banner_url_invalid);
        } else {
            loadingDialog.showDialog();
            // The request is sent 500 ms after the loading dialog is shown; postBanner dismisses
            // the dialog on both response branches.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    postBanner();
                }
            }, 500);
        }
    }

    private void postBanner() {
        final BaseRequest request;
        if (banner == null) {
            request = new HubAddBannerRequest();
        } else {
            // An update carries the banner id twice: once in the request constructor and once as
            // an "id" parameter.
            request = new HubUpdateBannerRequest(banner.id);
            request.addParams("id", banner.id);
        }
        request.addParams("title", title.getText().toString());
        request.addParams("subtitle", subTitle.getText().toString());
        // The ad flag is sent as the string "1" or "0", taken from isAd rather than read from the
        // switch.
        if (isAd) {
            request.addParams("ad", "1");
        } else {
            request.addParams("ad", "0");
        }
        // The jump target type is always "WebPage"; only its URL comes from the form.
        request.addParams("jumpable[type]", "WebPage");
        request.addParams("jumpable[url]", bannerUrl.getText().toString());
        if (imageBytes != null) {
            request.addParams("image[file]", Base64.encodeToString(imageBytes, Base64.DEFAULT));
            // Each upload gets a random UUID file name with a .jpg extension.
            request.addParams("image[filename]", UUID.randomUUID().toString() + ".jpg");
        }
        // Both add and update send banner_type "home", the same type that ManageSpaceActivity
        // counts.
        request.addParams("banner_type", "home");
        new RequestLogic.Builder()
                .setRequest(request)
                .setTaskId("hub_add_banner")
                .setListener(new KoalaTaskListener<HubAddBannerResponse>() {
                    @Override
                    protected void onResponse(HubAddBannerResponse object) {
                        if (object.respCode == NetworkConstants.OK) {
                            loadingDialog.dismissDialog();
                            EventBus.getDefault().post(new AddBannerSuccessEvent(object.cloneBanner()));
                            finish();
                        } else {
                            loadingDialog.dismissDialog();
                            ErrorInfo.INSTANCE.showError(object.respError.code);
                        }
                    }
                }).build().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //resultCode为0时不做任何操作
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == PickPhotoView.PICK_PHOTO_DATA) {
            // Only the first path is used; the picker was limited to one photo.
            List<String> arrayList = (List<String>) data.getSerializableExtra(PickPhotoView.INTENT_IMG_LIST_SELECT);
            String path = arrayList.get(0);
            if (!StringUtils.INSTANCE.isEmpty(path)) {
                UCrop.Options options = new UCrop.Options();

                options.setToolbarColor(getResources().getColor(R.color.bg));
                // Below API 23 the crop screen's status bar is black; on newer versions it uses
                // the bg colour.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    options.setStatusBarColor(getResources().getColor(R.color.black));
                } else {
                    options.setStatusBarColor(getResources().getColor(R.color.bg));
                }
                options.setToolbarWidgetColor(getResources().getColor(R.color.black));
                options.setActiveWidgetColor(getResources().getColor(R.color.focus));
                options.setShowCropGrid(true);

                // Crops the picked file into CameraAlbumHelper's temp URI at a fixed 16:9 ratio,
                // capped at screen width and height. The crop result comes back to this method
                // with UCrop.REQUEST_CROP.
                UCrop.of(Uri.fromFile(new File(path)), new CameraAlbumHelper(this).getCropTempUri())
                        .withAspectRatio(16, 9)
                        .withMaxResultSize(DisplayMetricsTools.INSTANCE.getWidthPixels(), DisplayMetricsTools.INSTANCE.getHeightPixels())
                        .withOptions(options)
                        .start(this);
            }
        }
        // This is a separate if rather than an else: the pick branch and the crop branch have
        // different request codes and never both match.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                String path = resultUri.getPath();
                if (!StringUtils.INSTANCE.isEmpty(path)) {
                    Uri imageUri = Uri.parse("file://" + path);
                    if (imageUri != null) {
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        // The crop URI is evicted from Fresco's memory and disk caches before
                        // display, so an image already cached at the same path is not shown
                        // instead of the new crop.
                        imagePipeline.evictFromMemoryCache(imageUri);
                        imagePipeline.evictFromDiskCache(imageUri);
                        imagePipeline.evictFromCache(imageUri);
                        bannerImage.setImageURI(imageUri);
                        // The cropped file is decoded and compressed at quality 100; postBanner
                        // later Base64-encodes these bytes.
                        Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath());
                        imageBytes = ImageUtil.compressImage(bitmap, 100);
                    }
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
            ToastUtil.INSTANCE.show(R.string.cut_photo_error);
        }
    }
}
