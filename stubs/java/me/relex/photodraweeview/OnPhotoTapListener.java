// Stand-in for the PhotoDraweeView library's listener (not served by any registry): what the app calls.
package me.relex.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {
    /**
     * A tap on the photo; x and y are the tap's place in the photo, from 0 to 1.
     */
    void onPhotoTap(View view, float x, float y);
}
