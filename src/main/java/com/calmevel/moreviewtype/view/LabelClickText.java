/*
 * Lets a TextView react to taps on its clickable spans without swallowing other taps.
 * getRepliesText builds the reply text and installs LocalLinkMovementMethod. For a down or up
 * touch, that method finds the span under the touch, selects it on down, clicks it on up and flags
 * the hit on the view. The view's onTouchEvent clears the flag before each event and, with this
 * movement method in place, returns only the flag. Touches that land off a link are therefore
 * reported unhandled and pass to the parent.
 */
package com.calmevel.moreviewtype.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.calmevel.morecore.utils.StringUtils;

/**
 * A text view whose links and mentions can be tapped while a tap anywhere else still reaches the
 * row behind it: with LocalLinkMovementMethod it only takes the touches that land on a
 * ClickableSpan.
 */
public class LabelClickText extends AppCompatTextView {

    /**
     * LocalLinkMovementMethod sets this during super.onTouchEvent and the view reads it right
     * after, so it only ever describes the current event.
     */
    private boolean linkHit;

    public LabelClickText(Context context) {
        super(context);
    }

    public LabelClickText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelClickText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows a reply as the bold name followed by the body, whose links and mentions are
     * clickable.
     */
    public void getRepliesText(String name, @Nullable String body) {
        SpannableStringBuilder text = new SpannableStringBuilder(name);
        // The bold span covers only the name; EXCLUSIVE_EXCLUSIVE keeps the appended body text out
        // of it.
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (body != null) {
            text.append(StringUtils.INSTANCE.textFormat(body));
        }
        setText(text);
        setMovementMethod(LocalLinkMovementMethod.getInstance());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared first, so a flag left from an earlier event cannot make this one look handled.
        linkHit = false;
        boolean handled = super.onTouchEvent(event);
        if (getMovementMethod() instanceof LocalLinkMovementMethod) {
            // TextView's own result is dropped: a tap off any link returns false even if TextView
            // would have consumed it, which lets the row behind receive the click.
            return linkHit;
        }
        return handled;
    }

    public static class LocalLinkMovementMethod extends LinkMovementMethod {

        /**
         * A single instance is shared by every view; all per-touch state lives in the buffer and
         * the widget, not in the method.
         */
        private static LocalLinkMovementMethod instance;

        public static LocalLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new LocalLinkMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                // Moves and cancels only get the default touch scrolling.
                return Touch.onTouchEvent(widget, buffer, event);
            }
            // Converts the touch into layout coordinates by removing padding and adding scroll: a
            // touch at x=50 with 16 of left padding and no scroll becomes layout x=34.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            // getOffsetForHorizontal snaps to the nearest character, so a tap past the end of a
            // line would otherwise hit the line's last span; the getLineRight check rejects it.
            if (links.length == 0 || x > layout.getLineRight(line)) {
                Selection.removeSelection(buffer);
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                // When spans overlap, only the first one at the offset is clicked.
                links[0].onClick(widget);
            } else {
                Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
            }
            if (widget instanceof LabelClickText) {
                ((LabelClickText) widget).linkHit = true;
            }
            return true;
        }
    }
}
