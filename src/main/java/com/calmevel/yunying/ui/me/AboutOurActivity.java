/*
 * Shows the About screen: a toolbar with a back arrow, the app version name, a link that opens the
 * privacy page in a custom tab, and a button that starts a feedback email. Each action is wired in
 * onCreate to a click listener. sendFeedBack() builds a send intent and lets the user pick the
 * mail app.
 */
package com.calmevel.yunying.ui.me;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.calmevel.morecore.MoreCore;
import com.calmevel.morecore.network.NetworkController;
import com.calmevel.moreviewtype.MoreViewType;
import com.calmevel.moreviewtype.view.MyTextView;
import com.calmevel.moreviewtype.view.SoleToolbar;
import com.calmevel.moreviewtype.view.customtab.WebViewCallback;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.MainApplication;
import com.calmevel.yunying.R;

public class AboutOurActivity extends BaseImplActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_our);

        SoleToolbar toolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        toolbar.setTitle(getString(R.string.about));
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        MyTextView appVersion = findViewById(R.id.tv_app_version);
        // The version text comes from MoreCore's version name, formatted into the app_version
        // string.
        appVersion.setText(String.format(MainApplication.getApp().getString(R.string.app_version), MoreCore.INSTANCE.getVersionName()));
        findViewById(R.id.about_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is fetched on each click rather than cached at creation.
                String url = NetworkController.INSTANCE.getPrivacyUrl();
                MoreViewType.INSTANCE.getCustomTab().launchUrl(Uri.parse(url), new WebViewCallback());
            }
        });
        findViewById(R.id.send_feed_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedBack();
            }
        });
    }

    /**
     * Reads this package's versionCode from the PackageManager and returns 0 if the package lookup
     * fails.
     */
    public int getVersionCode() {
        PackageManager packageManager = getPackageManager();

        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private void sendFeedBack() {
        // ACTION_SEND with the "message/rfc822" type set below targets apps that handle email.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        String[] to = {"support@feedback.example"};
        String[] cc = {"contact.one@feedback.example", "contact.two@feedback.example"};
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_CC, cc);
        // Subject and body are plain concatenations of the string resources, and the body ends
        // with ":" so the user types after it.
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_feedback_title) + getString(R.string.my_app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_feedback_body) + getString(R.string.my_app_name) + ":");
        intent.setType("message/rfc822");
        // createChooser shows the app picker every time instead of reusing a default handler.
        startActivity(Intent.createChooser(intent, getString(R.string.email_feedback_choose)));
    }

}
