package com.calmevel.moreviewtype.view.customtab;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;

/**
 * Opens links in a Chrome Custom Tab when a browser on the device offers them, otherwise hands
 * them to the fallback.
 */
public class CustomTabMan {

    public interface CustomTabFallback {
        void openUri(Context context, Uri uri);
    }

    private static CustomTabMan instance;
    private final Context context;

    private CustomTabMan(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CustomTabMan getInstance(Context context) {
        if (instance == null) {
            instance = new CustomTabMan(context);
        }
        return instance;
    }

    public void launchUrl(Uri uri, CustomTabFallback fallback) {
        String packageName = CustomTabsClient.getPackageName(context, null);
        if (packageName == null) {
            fallback.openUri(context, uri);
            return;
        }
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.intent.setPackage(packageName);
        // The context is the application's, which can only start an activity in a new task.
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        customTabsIntent.launchUrl(context, uri);
    }
}
