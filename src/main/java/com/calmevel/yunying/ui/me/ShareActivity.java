/*
 * Shows a share page for one Space passed in through the launching intent and runs the share
 * action the user taps. onCreate reads the Space, registers the two view types and calls init,
 * which loads the Space row and then one ShareItem row per available target. The WeChat and Weibo
 * rows appear only when the app's manifest meta-data carries the matching app ID. A tap is
 * dispatched by comparing the item's title with the same string resources init used to build it,
 * so titles and dispatch must stay in step. Each routine then sends through the WeChat or Weibo
 * SDK, copies the link, opens the QR code screen or opens the system chooser.
 */
package com.calmevel.yunying.ui.me;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.ShareDisplayEvent;
import com.calmevel.morecore.model.ShareItem;
import com.calmevel.morecore.model.Space;
import com.calmevel.morecore.network.NetworkController;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.morecore.utils.ToastUtil;
import com.calmevel.morefun.MoreFun;
import com.calmevel.morefun.info.AccessTokenKeeper;
import com.calmevel.morefun.info.SchemeInfo;
import com.calmevel.morefun.info.WXBitmapUtils;
import com.calmevel.moreviewtype.card.ShareItemViewType;
import com.calmevel.moreviewtype.card.SharePageViewType;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.MainApplication;
import com.calmevel.yunying.R;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.mellarix.library.MoreAdapter;
import com.mellarix.library.action.MoreClickListener;

public class ShareActivity extends BaseImplActivity {
    /**
     * Holds mixed rows: the Space, drawn by SharePageViewType, and ShareItem rows, drawn by
     * ShareItemViewType.
     */
    private MoreAdapter adapter = new MoreAdapter();

    /**
     * Set once in onCreate from the intent extra. Every share routine except shareToLink reads
     * fields from it.
     */
    private Space space;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // The same extra key is reused in shareToQRcode to hand the Space on to QRCodeActivity.
        space = (Space)getIntent().getSerializableExtra(Constants.INSTANCE.getINTENT_SHARE_SPACE());

        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView  = findViewById(R.id.list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Each data class needs its view type registered before init loads rows of that class.
        adapter.register(new SharePageViewType())
                .register(buildShareItemViewType())
                .attachTo(recyclerView);

        init();

    }

    private void init(){
        // The Space is loaded ahead of the share items.
        adapter.loadData(space);

        MainApplication app = MainApplication.getApp();
        try {
            // If the manifest has no meta-data bundle, metaData is null and getString throws. The
            // catch below then skips the WeChat and Weibo rows, but the three fixed rows after it
            // are still added.
            String wxAppId = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("wechat_app_id");
            String wbAppId = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("weibo_app_id");
            // One ID gates both WeChat rows. For example, with wechat_app_id set and weibo_app_id
            // absent, the rows are: Space, WeChat, Moments, copy link, QR code, more.
            if(!StringUtils.INSTANCE.isEmpty(wxAppId)){
                adapter.loadData(new ShareItem(R.mipmap.icon_wechat, getString(R.string.space_share_wx)));
                adapter.loadData(new ShareItem(R.mipmap.icon_moment, getString(R.string.space_share_wx_friend)));
            }

            if(!StringUtils.INSTANCE.isEmpty(wbAppId)){
                adapter.loadData(new ShareItem(R.mipmap.icon_weibo, getString(R.string.space_share_wb)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // These three rows are added whatever the meta-data holds.
        adapter.loadData(new ShareItem(R.mipmap.icon_copy_link, getString(R.string.space_share_link)));
        adapter.loadData(new ShareItem(R.mipmap.icon_qrcode, getString(R.string.space_share_qcode)));
        adapter.loadData(new ShareItem(R.mipmap.icon_share_more, getString(R.string.space_share_more)));

        // A single refresh after all the loadData calls.
        adapter.notifyDataSetChanged();
    }

    private ShareItemViewType buildShareItemViewType(){
        ShareItemViewType shareItemViewType = new ShareItemViewType();
        shareItemViewType.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View view, int position) {
               // The clicked row's ShareItem comes from the view tag. A title that matches no
               // branch does nothing, and two items with equal titles would both go to the first
               // matching branch.
               ShareItem item = (ShareItem)view.getTag();
                if(item.title.equals(getString(R.string.space_share_wx))){
                    shareToFriend(space);
                }else if(item.title.equals(getString(R.string.space_share_wx_friend))){
                    shareToMoment(space);
                }else if(item.title.equals(getString(R.string.space_share_wb))){
                    shareToWeibo(space);
                }else if(item.title.equals(getString(R.string.space_share_link))){
                    shareToLink(space);
                }else if(item.title.equals(getString(R.string.space_share_qcode))){
                    shareToQRcode(space);
                }else if(item.title.equals(getString(R.string.space_share_more))){
                    shareToMore(space);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        return shareItemViewType;
    }

    // 分享给微信好友
    private void shareToFriend(Space space){
        // If the "wx" target is absent, only a failure toast is shown and nothing is sent.
        boolean wxInstalled = SchemeInfo.INSTANCE.shareExist("wx");
        if (!wxInstalled){
            ToastUtil.INSTANCE.show(getString(R.string.share_wx_fail));
        }else {
            ToastUtil.INSTANCE.show(R.string.open_wx);
            WXWebpageObject webpage = new WXWebpageObject();
            // The link comes from getShareSpaceUrl() with no argument, so the Space supplies only
            // the title and description.
            webpage.webpageUrl = NetworkController.INSTANCE.getShareSpaceUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = getString(R.string.space_share_title, space.name);
            // An empty Space description falls back to the generic share description.
            msg.description = StringUtils.INSTANCE.isEmpty(space.description) ?
                    getString(R.string.space_share_desc) : space.description;
            if(!StringUtils.INSTANCE.isEmpty(space.icon.getUrl())){
            }
            // The thumbnail is always the launcher icon.
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            msg.thumbData = WXBitmapUtils.bmpToByteArray(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = WXBitmapUtils.buildTransaction("webPage");
            req.message = msg;
            // WXSceneSession sends to a single chat. shareToMoment differs only in the scene it
            // sets.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            MoreFun.INSTANCE.getWxAPI().sendReq(req);
        }
    }

    // 分享到朋友圈
    private void shareToMoment(Space space){
        boolean wxInstalled = SchemeInfo.INSTANCE.shareExist("wx");
        if (!wxInstalled){
            ToastUtil.INSTANCE.show(getString(R.string.share_wx_fail));
        }else {
            ToastUtil.INSTANCE.show(R.string.open_wx);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = NetworkController.INSTANCE.getShareSpaceUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = getString(R.string.space_share_title, space.name);
            msg.description = StringUtils.INSTANCE.isEmpty(space.description) ?
                    getString(R.string.space_share_desc) : space.description;
            if(!StringUtils.INSTANCE.isEmpty(space.icon.getUrl())){
            }
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            msg.thumbData = WXBitmapUtils.bmpToByteArray(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = WXBitmapUtils.buildTransaction("webPage");
            req.message = msg;
            // WXSceneTimeline posts to Moments instead of a chat.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            MoreFun.INSTANCE.getWxAPI().sendReq(req);
        }
    }

    // 分享到微博
    private void shareToWeibo(Space space){
        // If the "wb" target is absent, only a failure toast is shown.
        boolean wbInstalled = SchemeInfo.INSTANCE.shareExist("wb");
        if (!wbInstalled){
            ToastUtil.INSTANCE.show(getString(R.string.share_wb_fail));
        }else {
            ToastUtil.INSTANCE.show(R.string.open_wb);
            WebpageObject mediaObject = new WebpageObject();
            // Each share gets a fresh GUID as the web object's identity.
            mediaObject.identify = Utility.generateGUID();
            mediaObject.title = space.name;
            mediaObject.description = StringUtils.INSTANCE.isEmpty(space.description) ?
                    getString(R.string.space_share_desc) : space.description;
            if(!StringUtils.INSTANCE.isEmpty(space.icon.getUrl())){
            }
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            mediaObject.setThumbImage(bitmap);
            mediaObject.actionUrl = NetworkController.INSTANCE.getShareSpaceUrl();
            // The Space name serves as both the web object's default text and the text object's
            // body.
            mediaObject.defaultText = space.name;

            TextObject textObject = new TextObject();
            textObject.text = space.name;

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.textObject = textObject;
            weiboMessage.mediaObject = mediaObject;

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The current time in milliseconds tags the request.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;

            AuthInfo authInfo = new AuthInfo(this, MoreFun.INSTANCE.getWbAPPId(),
                    MoreFun.INSTANCE.getWbRedirectUrl(), MoreFun.INSTANCE.getWbScope());
            // An empty token is passed when no stored token exists.
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            // The listener handles only onComplete, which stores the returned token so the next
            // share can read it at the readAccessToken call above. Errors and cancels are ignored.
            MoreFun.INSTANCE.getWbShareApi().sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
                @Override
                public void onComplete(Bundle bundle) {
                    // Parses the token out of the result bundle before storing it.
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                }

                @Override
                public void onWeiboException(WeiboException e) {
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }


    // 分享到第三方应用
    private void shareToMore(Space space){
        // The link is not tied to the Space object; only its name goes into the text.
        String url = NetworkController.INSTANCE.getShareSpaceUrl();
        String displayName = space.name;

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.space_share_to, space.name));
        // The format receives the name and then the URL, so the space_share_text placeholders must
        // accept them in that order.
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.space_share_text), displayName, url));
        // The flag is set on the inner send intent, not on the chooser that wraps it.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser title reuses the subject string.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.space_share_to, space.name)));
    }

    // 复制分享链接
    private void shareToLink(Space space){
        // The space parameter is not used here; only the shared URL is copied.
        String url = NetworkController.INSTANCE.getShareSpaceUrl();
        StringUtils.INSTANCE.copy(url, this);
        // Posts ShareDisplayEvent(false) to EventBus subscribers after the copy.
        EventBus.getDefault().post(new ShareDisplayEvent(false));
        ToastUtil.INSTANCE.show(R.string.copy_success);
    }

    // 二维码分享
    private void shareToQRcode(Space space){
        // This sets shareUrl on the same Space object the activity holds, before it is serialized
        // into the extra for QRCodeActivity.
        space.shareUrl = NetworkController.INSTANCE.getShareSpaceUrl();
        Intent intent = new Intent();
        intent.setClass(this, QRCodeActivity.class);
        intent.putExtra(Constants.INSTANCE.getINTENT_SHARE_SPACE(), space);
        startActivity(intent);
    }
}
