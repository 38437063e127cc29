/*
 * Wraps topic HTML in a page sized to the screen and sends every tapped link and image to an app
 * activity. Each activity is reached by an implicit intent whose action is the application id plus
 * an activity path. The WebViewClient set in init cancels in-view navigation, and onTouchEvent
 * looks at each finger release to catch image taps.
 */
package com.calmevel.moreviewtype.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calmevel.morecore.MoreCore;
import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.WebViewLoadEvent;
import com.calmevel.morecore.network.NetworkController;
import com.calmevel.morecore.utils.Constants;

/**
 * Shows a topic body (HTML) and posts WebViewLoadEvent once the page has loaded. Tapped links
 * open as text links do elsewhere in the app: a share link opens the topic, an "@name" link
 * the user's profile, any other link the in-app browser. A tapped image opens full screen.
 */
public class MoreWebView extends WebView {

    public MoreWebView(Context context) {
        super(context);
        init();
    }

    public MoreWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoreWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With this client, links never load inside this view: returning true from
        // shouldOverrideUrlLoading cancels each link navigation once the app intent has been sent.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The event carries no data, so subscribers learn only that a load ended, not
                // which page.
                EventBus.getDefault().post(new WebViewLoadEvent());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLink(view.getContext(), url);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Checked when the finger lifts; the event still goes on to WebView below. An image
            // inside a link reports a different hit type and is handled as a link instead.
            HitTestResult hit = getHitTestResult();
            if (hit != null && hit.getType() == HitTestResult.IMAGE_TYPE) {
                // The action string resolves only to an activity that declares this exact action
                // in its intent filter.
                Intent intent = new Intent(MoreCore.INSTANCE.getApplicationId() + ".ui.home.TopicLoadImageActivity");
                // For IMAGE_TYPE results, getExtra holds the image URL.
                intent.putExtra(Constants.INSTANCE.getINTENT_IMG_CLICK(), hit.getExtra());
                // NEW_TASK is needed because the view's context may not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        }
        return super.onTouchEvent(event);
    }

    public void setData(String html, Context context) {
        // The viewport meta fits the page to the screen width, and the style shrinks wide images
        // to fit while keeping their aspect ratio.
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto;}</style></head><body>" + html + "</body></html>";
        // With a null base URL, relative links and image paths in the HTML do not resolve against
        // any site.
        loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    private static void openLink(Context context, String url) {
        String sharePostUrl = NetworkController.INSTANCE.getSharePostUrl();
        Intent intent = new Intent();
        // The share prefix is tested first, and every occurrence of it is removed to get the topic
        // id: prefix + "123" gives "123".
        if (url.startsWith(sharePostUrl)) {
            intent.setAction(MoreCore.INSTANCE.getApplicationId() + ".ui.home.TopicDetailActivity");
            intent.putExtra(Constants.INSTANCE.getINTENT_TOPIC_ID(), url.replace(sharePostUrl, ""));
        } else if (url.startsWith("http://@")) {
            intent.setAction(MoreCore.INSTANCE.getApplicationId() + ".ui.me.MyProfileActivity");
            intent.putExtra(Constants.INSTANCE.getINTENT_USERNAME(), url.substring("http://@".length()));
        } else {
            // Any other URL, including plain web links, opens in the in-app browser activity.
            intent.setAction(MoreCore.INSTANCE.getApplicationId() + ".function.web.WebViewActivity");
            intent.putExtra(Constants.INSTANCE.getINTENT_WEB_URL(), url);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
