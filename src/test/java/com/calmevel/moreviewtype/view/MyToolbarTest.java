/*
 * Checks that MyToolbar's right icon takes the right text's place. After setRightText and then
 * setRightIcon, the icon is visible and the text is gone.
 */
package com.calmevel.moreviewtype.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.calmevel.moreviewtype.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyToolbarTest {

    @Test
    public void aRightIconSetAfterARightTextShowsInTheTextsPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyToolbar toolbar = new MyToolbar(activity);
        View.OnClickListener none = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        // The text is set first and the icon second; in this order both would otherwise be showing
        // at once.
        toolbar.setRightText("save", R.color.focus, none);
        toolbar.setRightIcon(R.mipmap.icon_search, R.color.black, none);

        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.toolbar_right_icon).getVisibility());
        assertEquals(View.GONE, toolbar.findViewById(R.id.toolbar_right_text).getVisibility());
    }
}
