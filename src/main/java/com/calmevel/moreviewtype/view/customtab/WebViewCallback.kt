/*
 * Opens a URI in the app's own web screen when the custom tab falls back. It sends an implicit
 * intent whose action starts with the application id, and the URI goes in as a string extra.
 */
package com.calmevel.moreviewtype.view.customtab

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.calmevel.morecore.MoreCore
import com.calmevel.morecore.utils.Constants

class WebViewCallback: CustomTabMan.CustomTabFallback {

    override fun openUri(context: Context, uri: Uri) {
        val webViewUrl: String = uri.toString()
        val intent: Intent = Intent()
        intent.action = MoreCore.getApplicationId() + ".function.web.WebViewActivity"
        // The given context may not be an activity, so the new-task flag is needed to start an
        // activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(Constants.INTENT_WEB_URL,webViewUrl)
        context.startActivity(intent)
    }
}
