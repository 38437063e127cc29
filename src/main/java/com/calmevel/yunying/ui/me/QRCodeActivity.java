/*
 * Shows a share card for a Space passed as a serializable intent extra: the space name, the app
 * name, the launcher icon and a QR code for the share URL from NetworkController. The save action
 * writes the QR bitmap through ImageUtil.saveBitmap, first merged with the second bitmap via
 * QRCodeUtils.mergeBitmap when that one exists. Both bitmaps are fields because onCreate creates
 * them and the save click handler reads them later.
 */
package com.calmevel.yunying.ui.me;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calmevel.morecore.model.Space;
import com.calmevel.morecore.network.NetworkController;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.ImageUtil;
import com.calmevel.morecore.utils.QRCodeUtils;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.moreviewtype.FrescoCache;
import com.calmevel.moreviewtype.view.MyTextView;
import com.calmevel.moreviewtype.view.MyToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class QRCodeActivity  extends BaseImplActivity {
    /**
     * firstBitmap is the QR code and secondBitmap the launcher icon; both stay null until onCreate
     * fills them.
     */
    private Bitmap firstBitmap, secondBitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        final Space space = (Space) getIntent().getSerializableExtra(Constants.INSTANCE.getINTENT_SHARE_SPACE());
        MyToolbar myToolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        myToolbar.setConfig(MyToolbar.CONFIG_TITLE);
        myToolbar.setTitle(R.string.qrcode);
        myToolbar.setLeftIcon(R.mipmap.icon_back, R.color.black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myToolbar.setRightText(getString(R.string.save), R.color.focus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving does nothing until the QR bitmap exists; with both bitmaps present, the
                // merged image is saved instead of the plain QR code.
                if (firstBitmap != null) {
                    if (secondBitmap != null) {
                        Bitmap bitmap = QRCodeUtils.mergeBitmap(firstBitmap, secondBitmap);
                        ImageUtil.saveBitmap(bitmap);
                    } else {
                        ImageUtil.saveBitmap(firstBitmap);
                    }
                }
            }
        });
        MyTextView name = findViewById(R.id.space_name);
        MyTextView appName = findViewById(R.id.space_name_2);
        SimpleDraweeView spaceIcon = findViewById(R.id.space_icon);
        ImageView qrCode = findViewById(R.id.qrcode);
        // The layout params width and height become the QR bitmap's pixel size, so the layout must
        // give fixed sizes; MATCH_PARENT or WRAP_CONTENT would pass -1 or -2.
        ViewGroup.LayoutParams layoutParams = qrCode.getLayoutParams();
        name.setText(space.name);
        appName.setText(getString(R.string.my_app_name));
        spaceIcon.setImageURI("res://" + getPackageName() + "/" + R.mipmap.ic_launcher);
        String url = NetworkController.INSTANCE.getShareSpaceUrl();
        firstBitmap = QRCodeUtils.createQRImage(url, layoutParams.width, layoutParams.height);
        // getUrl is called without a null check, so the space and its icon must both be present in
        // the extra.
        String spaceIconUrl = space.icon.getUrl();
        File file = null;
        if (!StringUtils.INSTANCE.isEmpty(spaceIconUrl)) {
            file = FrescoCache.INSTANCE.getCache(spaceIconUrl, 80, 80, 1024);
        }
        // The launcher icon decoded here is the bitmap that save merges with the QR code.
        secondBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        qrCode.setImageBitmap(firstBitmap);
    }
}
