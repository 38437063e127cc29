/*
 * Hooks views up to an image viewer and a profile screen through implicit intents whose actions
 * are built from the application id. clickToZoom saves the original path and any cached local file
 * path as view tags and installs the shared listener, which reads those tags back into the intent.
 * The viewer launch tries a shared-element transition first and falls back to a plain start if
 * that throws.
 */
package com.calmevel.moreviewtype.method;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.calmevel.morecore.MoreCore;
import com.calmevel.morecore.model.User;
import com.calmevel.morecore.utils.Constants;
import com.calmevel.moreviewtype.FrescoCache;
import com.calmevel.moreviewtype.R;

import java.io.File;

public class AvatarClickUtils {


    public static void clickToZoom(View view, String originalPath, int width, int height) {
        File file = FrescoCache.INSTANCE.getCache(originalPath, width, height, 320 * 960);
        view.setTag(R.id.icc_tag_image_original_path, originalPath);
        if (file != null) {
            view.setTag(R.id.icc_tag_image_path, file.getPath());
        } else {
            // Clearing the tag matters when a view is reused: without it an earlier image's cached
            // path would stay on the view.
            view.setTag(R.id.icc_tag_image_path, null);
        }
        view.setOnClickListener(click);
    }


    /**
     * One listener serves every view; it keeps no state of its own and takes both paths from the
     * tags set by clickToZoom.
     */
    public static View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String localPath = (String) view.getTag(R.id.icc_tag_image_path);
            String originalPath = (String) view.getTag(R.id.icc_tag_image_original_path);
            Intent intent = new Intent();
            intent.setAction(MoreCore.INSTANCE.getApplicationId() + ".function.im.PrivateLetterImageActivity");
            intent.putExtra(Constants.INSTANCE.getINTENT_IMG_PATH(), localPath);
            intent.putExtra(Constants.INSTANCE.getINTENT_ORIGINAL_IMG_PATH(), originalPath);

            // The view must sit in an Activity context: this cast is outside the try, so any other
            // context throws instead of reaching the fallback.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) view.getContext(),
                        view, Constants.INSTANCE.getTRANSIT_PIC());
            try {
                ActivityCompat.startActivity(view.getContext(), intent, options.toBundle());
            } catch (Exception e) {
                e.printStackTrace();
                // Same intent without transition options, used when the animated start throws.
                view.getContext().startActivity(intent);
            }
        }
    };

    public static void clickToMyProfile(Context context, User user) {
        Intent intent = new Intent();
        intent.setAction(MoreCore.INSTANCE.getApplicationId() + ".ui.me.MyProfileActivity");
        intent.putExtra(Constants.INSTANCE.getINTENT_USER(), user);    //intent 传递用户对象而不是String user_id
        context.startActivity(intent);
    }
}
