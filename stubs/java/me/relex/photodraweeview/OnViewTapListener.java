// Stand-in for the PhotoDraweeView library's listener (not served by any registry): what the app calls.
package me.relex.photodraweeview;

import android.view.View;

public interface OnViewTapListener {
    /**
     * A tap anywhere on the view, at x, y in the view's pixels.
     */
    void onViewTap(View view, float x, float y);
}
