/*
 * Shows one page from the intent's URL extra in a WebView. The toolbar title follows the page, and
 * Back steps through the page history before the screen closes.
 */
package com.calmevel.yunying.function.web;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calmevel.morecore.utils.Constants;
import com.calmevel.moreviewtype.view.MyToolbar;
import com.calmevel.yunying.BaseImplActivity;
import com.calmevel.yunying.R;

/**
 * In-app browser for the link in Constants.INTENT_WEB_URL; also reached by the action
 * applicationId + ".function.web.WebViewActivity". Links on the page open in the same view.
 */
public class WebViewActivity extends BaseImplActivity {

    private WebView webView;
    private MyToolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        toolbar = findViewById(com.calmevel.moreviewtype.R.id.toolbar);
        toolbar.setConfig(MyToolbar.CONFIG_TITLE);
        toolbar.setLeftIcon(R.mipmap.icon_close, R.color.black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a client of its own, a WebView hands link clicks to another app; a plain
        // WebViewClient keeps them loading in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Each page's title replaces the toolbar title as it arrives.
                toolbar.setTitle(title);
            }
        });
        // The URL is read from the extra keyed by Constants' INTENT_WEB_URL.
        webView.loadUrl(getIntent().getStringExtra(Constants.INSTANCE.getINTENT_WEB_URL()));
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's resources before the activity finishes its own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
