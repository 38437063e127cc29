/*
 * Checks that LabelClickText.getRepliesText joins a name and a body and makes only the link in the
 * body clickable. A tap on the link must open the in-app web view with the link's URL, while a tap
 * on the name is not consumed. The view is measured and laid out by hand, so its Layout can give
 * the pixel positions for the taps.
 */
package com.calmevel.moreviewtype.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.morecore.MoreCore;
import com.calmevel.morecore.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LabelClickTextTest {

    /**
     * Sends a down event, then an up event 50 ms later at the same point. Returns whether the view
     * consumed the down; false means the tap is left for the row around it.
     */
    private static boolean tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        boolean down = view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return down;
    }

    @Test
    public void aReplyShowsNameAndBodyWhoseLinkOpensOnTapWhileOtherTapsReachTheRow() {
        Application app = RuntimeEnvironment.getApplication();
        MoreCore.INSTANCE.init(app);
        LabelClickText text = new LabelClickText(app);
        text.setLayoutParams(new ViewGroup.LayoutParams(2000, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.getRepliesText("bob：", "see http://a.cn/x");
        text.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        text.layout(0, 0, 2000, text.getMeasuredHeight());

        Spanned shown = (Spanned) text.getText();
        assertEquals("bob：see http://a.cn/x", shown.toString());
        int link = shown.toString().indexOf("http");
        assertEquals(1, shown.getSpans(link, link + 1, ClickableSpan.class).length);
        // The name's first character has no ClickableSpan.
        assertEquals(0, shown.getSpans(0, 1, ClickableSpan.class).length);

        Layout layout = text.getLayout();
        // Middle of the first line, moved by the top padding from layout to view coordinates.
        float y = (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f + text.getTotalPaddingTop();
        // Left edge of the name's second character, inside the name and away from its start.
        float onName = layout.getPrimaryHorizontal(1) + text.getTotalPaddingLeft();
        // Left edge of the link's fifth character, well inside the link.
        float onLink = layout.getPrimaryHorizontal(link + 4) + text.getTotalPaddingLeft();

        assertFalse(tap(text, onName, y));
        assertNull(shadowOf(app).getNextStartedActivity());

        assertTrue(tap(text, onLink, y));
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The intent is matched by its action, which must end in the web view activity's name.
        assertTrue(opened.getAction().endsWith(".function.web.WebViewActivity"));
        assertEquals("http://a.cn/x", opened.getStringExtra(Constants.INSTANCE.getINTENT_WEB_URL()));
    }
}
