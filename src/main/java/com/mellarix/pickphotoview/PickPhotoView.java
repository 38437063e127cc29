/*
 * Collects picker options into one Intent aimed at PickPhotoActivity and launches it for a result.
 * The caller creates a Builder with its Activity, chains any setters, then calls start. Each
 * setter writes one extra under a key declared here, and PickPhotoActivity can read those keys
 * because it is in the same package. An option that is never set leaves its key absent from the
 * Intent.
 */
package com.mellarix.pickphotoview;

import android.app.Activity;
import android.content.Intent;

/**
 * Photo picker. Builder(activity)...start() opens PickPhotoActivity; the picked paths come back to
 * the activity's onActivityResult with request code PICK_PHOTO_DATA, as a Serializable
 * ArrayList&lt;String&gt; in the extra INTENT_IMG_LIST_SELECT.
 */
public class PickPhotoView {

    /**
     * Request code passed to startActivityForResult; the caller compares its onActivityResult
     * requestCode against this constant.
     */
    public static final int PICK_PHOTO_DATA = 21793;
    public static final String INTENT_IMG_LIST_SELECT = "intent_img_list_select";

    /**
     * Package-private keys, so only classes in this package, such as PickPhotoActivity, can use
     * them to read the options back.
     */
    static final String EXTRA_PICK_SIZE = "pick_photo_size";
    static final String EXTRA_SHOW_CAMERA = "pick_photo_show_camera";
    static final String EXTRA_SHOW_GIF = "pick_photo_show_gif";
    static final String EXTRA_SPAN_COUNT = "pick_photo_span_count";
    static final String EXTRA_LIGHT_STATUS_BAR = "pick_photo_light_status_bar";
    static final String EXTRA_STATUS_BAR_COLOR = "pick_photo_status_bar_color";
    static final String EXTRA_TOOLBAR_COLOR = "pick_photo_toolbar_color";
    static final String EXTRA_TOOLBAR_ICON_COLOR = "pick_photo_toolbar_icon_color";

    /**
     * One Intent lives for the whole Builder. Setting an option twice keeps the last value,
     * because putExtra replaces an existing key.
     */
    public static class Builder {
        private final Activity activity;
        private final Intent intent;

        public Builder(Activity activity) {
            this.activity = activity;
            // The Intent is created up front, with the given activity as its context, so every
            // setter only adds extras to it.
            this.intent = new Intent(activity, PickPhotoActivity.class);
        }

        /** How many photos may be picked; 1 returns on the first tap. */
        public Builder setPickPhotoSize(int size) {
            intent.putExtra(EXTRA_PICK_SIZE, size);
            return this;
        }

        /** A first cell that takes a photo with the camera. */
        public Builder setShowCamera(boolean showCamera) {
            intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
            return this;
        }

        public Builder setShowGif(boolean showGif) {
            intent.putExtra(EXTRA_SHOW_GIF, showGif);
            return this;
        }

        public Builder setSpanCount(int spanCount) {
            intent.putExtra(EXTRA_SPAN_COUNT, spanCount);
            return this;
        }

        public Builder setLightStatusBar(boolean lightStatusBar) {
            intent.putExtra(EXTRA_LIGHT_STATUS_BAR, lightStatusBar);
            return this;
        }

        /** Colours as "#rrggbb". */
        public Builder setStatusBarColor(String color) {
            intent.putExtra(EXTRA_STATUS_BAR_COLOR, color);
            return this;
        }

        public Builder setToolbarColor(String color) {
            intent.putExtra(EXTRA_TOOLBAR_COLOR, color);
            return this;
        }

        public Builder setToolbarIconColor(String color) {
            intent.putExtra(EXTRA_TOOLBAR_ICON_COLOR, color);
            return this;
        }

        public void start() {
            // The same Intent is reused, so a second start call launches another picker with every
            // option set so far.
            activity.startActivityForResult(intent, PICK_PHOTO_DATA);
        }
    }
}
