/*
 * Keeps the editor as a vertical LinearLayout of KoalaBaseCellView cells and routes every edit
 * through the text cells that newTextCell builds. Each such cell gets three things: a CellWatcher
 * in its EditText tag, a focus listener that makes it currentCell, and a key listener that sends a
 * delete at the start of the paragraph to deleteAtStart. The formatting calls and block inserts
 * then act on currentCell. The addCell methods instead rebuild saved content by appending at the
 * end, reusing a trailing empty plain cell. Any change that can move list cells ends with
 * renumber, which recounts the numbered list runs.
 */
package com.calmevel.richeditview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calmevel.morecore.model.UrlCard;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic editor: a column of cells (KoalaBaseCellView) of text, images and link cards. The
 * formatting calls act on the text cell last focused: a heading, quote or list toggles for the
 * whole paragraph, bold for the selected text (or, with nothing selected, for what is typed
 * next). Enter starts a new paragraph (an empty list item ends the list); delete at the start of
 * a paragraph first drops its format, then joins it to the paragraph before or removes the image
 * or card before it.
 */
public class KoalaRichEditorView extends LinearLayout {

    /**
     * getDesc cuts its joined text to this many characters.
     */
    private static final int DESC_LENGTH = 100;

    public interface OnStatusListener {
        /**
         * Called with true each time a text cell gains focus; nothing here calls it with false.
         */
        void setEnableKeyBoard(boolean enableKeyBoard);
    }

    private OnStatusListener statusListener;
    /**
     * Set only by a text cell's focus listener, so it always holds a text cell, but that cell may
     * have been removed since; currentTextCell and insertBlock check its parent before using it.
     */
    private KoalaBaseCellView currentCell;

    public KoalaRichEditorView(Context context) {
        super(context);
        init();
    }

    public KoalaRichEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Starts with one empty text cell so there is a paragraph to type in.
     */
    private void init() {
        setOrientation(VERTICAL);
        addView(newTextCell());
    }

    public void setMargin(int margin) {
        setPadding(margin, getPaddingTop(), margin, getPaddingBottom());
    }

    public void setKeyStatusListener(OnStatusListener listener) {
        this.statusListener = listener;
    }

    public void setStyleH1() {
        // Heading level 1; toggleFormat clears it when the cell is already exactly H1.
        toggleFormat(1, false, 0);
    }

    public void setStyleH2() {
        toggleFormat(2, false, 0);
    }

    public void setQuote() {
        toggleFormat(0, true, 0);
    }

    /**
     * renumber numbers only section 1; any other non-zero section is kept but gets list number 0.
     */
    public void setSection(int section) {
        toggleFormat(0, false, section);
    }

    /**
     * The cell's whole format is compared. An exact match turns the cell plain, and anything else
     * replaces all three values, so setStyleH1 on a quote gives an H1 that is no longer a quote.
     */
    private void toggleFormat(int style, boolean quote, int section) {
        KoalaBaseCellView cell = currentTextCell();
        if (cell == null) {
            return;
        }
        if (cell.getStyle() == style && cell.isQuote() == quote && cell.getSection() == section) {
            cell.setFormat(0, false, 0);
        } else {
            cell.setFormat(style, quote, section);
        }
        // A section may have changed, so the list numbers are recomputed.
        renumber();
    }

    public void setBold() {
        KoalaBaseCellView cell = currentTextCell();
        if (cell == null) {
            return;
        }
        EditText edit = cell.editText;
        // The two selection ends are put in order, since a backward drag gives a start above the
        // end; with no selection both are -1.
        int start = Math.min(edit.getSelectionStart(), edit.getSelectionEnd());
        int end = Math.max(edit.getSelectionStart(), edit.getSelectionEnd());
        if (start < 0 || start == end) {
            // With an empty selection the cell's CellWatcher flag is flipped instead, which bolds
            // characters as they are typed. newTextCell sets this tag on every cell it builds, and
            // those are the only cells currentCell can hold.
            CellWatcher watcher = (CellWatcher) edit.getTag();
            watcher.boldTyping = !watcher.boldTyping;
            return;
        }
        Editable text = edit.getText();
        boolean allBold = true;
        // Stops at the first character that is not bold. Example: selecting 2..5 when only 3 is
        // bold leaves allBold false, so all of 2..5 is made bold.
        for (int i = start; i < end && allBold; i++) {
            allBold = KoalaBaseCellView.isBold(text, i);
        }
        if (allBold) {
            // Spans reaching past the selection are cut back to the part outside it.
            for (StyleSpan span : text.getSpans(start, end, StyleSpan.class)) {
                // Spans whose style has no bold bit, such as italic alone, are left in place.
                if ((span.getStyle() & Typeface.BOLD) == 0) {
                    continue;
                }
                // Read before removeSpan, after which the span has no position in the text.
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);
                text.removeSpan(span);
                // Example: a bold span 0..10 with the selection 3..6 ends as bold 0..3 and bold
                // 6..10.
                if (spanStart < start) {
                    text.setSpan(new StyleSpan(Typeface.BOLD), spanStart, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (spanEnd > end) {
                    text.setSpan(new StyleSpan(Typeface.BOLD), end, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } else {
            // Exclusive at both ends, so text typed just before or just after the selection does
            // not pick up the bold.
            text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Puts the image (a local path) after the paragraph being edited.
     */
    public void addImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image bounds are read and no pixels are loaded; the size goes to the new cell.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        insertBlock(KoalaBaseCellView.newImage(getContext(), path, options.outWidth, options.outHeight));
    }

    public void addCard(KoalaCardView card) {
        insertBlock(card);
    }

    /**
     * Inserts an image or card after the current cell, with a text cell after it to go on writing
     * in.
     */
    private void insertBlock(KoalaBaseCellView block) {
        // The block goes right after the current cell while that cell is still in the editor,
        // otherwise at the end.
        int index = currentCell != null && currentCell.getParent() == this ? indexOfChild(currentCell) + 1 : getChildCount();
        addView(block, index);
        // Example: with cells [A, B] and A current, the block goes to index 1 and B, a text cell,
        // is reused. With B current nothing follows the block, so a new text cell is added at
        // index 3.
        KoalaBaseCellView next = index + 1 < getChildCount() ? getItem(index + 1) : null;
        if (next == null || next.getType() != KoalaBaseCellView.TYPE_TEXT) {
            next = newTextCell();
            addView(next, index + 1);
        }
        // Focusing fires the cell's focus listener, which makes it currentCell.
        next.editText.requestFocus();
        renumber();
    }

    /**
     * Leaves one empty paragraph.
     */
    public void resetEditor() {
        removeAllViews();
        // The old cells are gone and the new one is not focused, so nothing is current until a
        // cell gains focus.
        currentCell = null;
        addView(newTextCell());
    }

    /**
     * The addCell methods rebuild saved content in order: style 1 and 2 are headings, section 1
     * and 2 are list kinds, and quote is a flag.
     */
    public void addCellText(String html) {
        appendText(html, 0, false, 0);
    }

    public void addCellQuote(String html) {
        appendText(html, 0, true, 0);
    }

    public void addCellH1(String html) {
        appendText(html, 1, false, 0);
    }

    public void addCellH2(String html) {
        appendText(html, 2, false, 0);
    }

    public void addCellList1(String html) {
        appendText(html, 0, false, 1);
    }

    public void addCellList2(String html) {
        appendText(html, 0, false, 2);
    }

    /**
     * Unlike addImage, the size is taken from the caller, not read from a file.
     */
    public void addCellImage(String url, int width, int height) {
        appendBlock(KoalaBaseCellView.newImage(getContext(), url, width, height));
    }

    public void addCellCard(UrlCard card) {
        appendBlock(new KoalaCardView(getContext(), card));
    }

    /**
     * An empty plain paragraph at the end (left by resetEditor or after an image) takes the text.
     */
    private void appendText(String html, int style, boolean quote, int section) {
        // Example: after resetEditor the single empty cell takes the first paragraph, so the text
        // does not start with a blank line.
        KoalaBaseCellView cell = lastEmptyPlainCell();
        if (cell == null) {
            cell = newTextCell();
            addView(cell);
        }
        cell.setHtml(html);
        cell.setFormat(style, quote, section);
        renumber();
    }

    private void appendBlock(KoalaBaseCellView block) {
        KoalaBaseCellView empty = lastEmptyPlainCell();
        // The block goes before the trailing empty cell, keeping that cell last: [text, empty]
        // becomes [text, block, empty]. With no such cell, the block goes at the end and a new
        // empty cell follows it, ready for the next appendText.
        addView(block, empty != null ? getChildCount() - 1 : getChildCount());
        if (empty == null) {
            addView(newTextCell());
        }
        renumber();
    }

    private KoalaBaseCellView lastEmptyPlainCell() {
        // Only the last child is checked; an empty plain cell earlier in the list is never reused.
        KoalaBaseCellView last = getChildCount() > 0 ? getItem(getChildCount() - 1) : null;
        if (last != null && last.getType() == KoalaBaseCellView.TYPE_TEXT && last.isPlain() && last.getText().length() == 0) {
            return last;
        }
        return null;
    }

    public int getItemCount() {
        return getChildCount();
    }

    public KoalaBaseCellView getItem(int index) {
        return (KoalaBaseCellView) getChildAt(index);
    }

    public List<KoalaBaseCellView> getAllViews() {
        // A new list on each call; changing it does not add or remove cells.
        List<KoalaBaseCellView> views = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            views.add(getItem(i));
        }
        return views;
    }

    /**
     * The paragraph field that has the focus, or null when none has.
     */
    public View getCurrentFocusEdit() {
        View focus = findFocus();
        // Only a focused EditText inside this editor counts; a focused view of any other kind
        // gives null.
        return focus instanceof EditText ? focus : null;
    }

    /**
     * The start of the text, for a draft's summary.
     */
    public String getDesc() {
        StringBuilder desc = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            CharSequence text = getItem(i).getText();
            // Cells with no text are skipped and the rest are joined by single spaces. Example:
            // "Hello", an empty cell and "World" give "Hello World".
            if (text.length() > 0) {
                desc.append(text).append(' ');
            }
        }
        String s = desc.toString().trim();
        // The cut falls at 100 characters, which may be in the middle of a word.
        return s.length() > DESC_LENGTH ? s.substring(0, DESC_LENGTH) : s;
    }

    private KoalaBaseCellView currentTextCell() {
        // A cell removed by deleteAtStart or resetEditor is no longer a child, and then nothing is
        // current.
        if (currentCell != null && currentCell.getParent() == this) {
            return currentCell;
        }
        return null;
    }

    private void renumber() {
        int number = 0;
        for (int i = 0; i < getChildCount(); i++) {
            KoalaBaseCellView cell = getItem(i);
            // The count grows over consecutive section-1 text cells and drops to 0 at any other
            // cell, image or card included. Example: [list, list, text, list] gets 1, 2, 0, 1, and
            // a list broken by an image starts again at 1.
            number = cell.getType() == KoalaBaseCellView.TYPE_TEXT && cell.getSection() == 1 ? number + 1 : 0;
            if (cell.getType() == KoalaBaseCellView.TYPE_TEXT) {
                cell.setListNumber(number);
            }
        }
    }

    private KoalaBaseCellView newTextCell() {
        final KoalaBaseCellView cell = KoalaBaseCellView.newText(getContext());
        final EditText edit = cell.editText;
        CellWatcher watcher = new CellWatcher(cell);
        // setBold and split read the watcher back from this tag.
        edit.setTag(watcher);
        edit.addTextChangedListener(watcher);
        edit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    currentCell = cell;
                    if (statusListener != null) {
                        statusListener.setEnableKeyBoard(true);
                    }
                }
            }
        });
        edit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a delete press with the caret at the very start is handled; returning false
                // leaves every other key to the EditText.
                if (keyCode != KeyEvent.KEYCODE_DEL || event.getAction() != KeyEvent.ACTION_DOWN
                        || edit.getSelectionStart() != 0 || edit.getSelectionEnd() != 0) {
                    return false;
                }
                return deleteAtStart(cell);
            }
        });
        return cell;
    }

    private boolean deleteAtStart(KoalaBaseCellView cell) {
        // First stage: a formatted paragraph only loses its format and keeps its text and place.
        if (!cell.isPlain()) {
            cell.setFormat(0, false, 0);
            renumber();
            return true;
        }
        int index = indexOfChild(cell);
        // The first cell has nothing before it, so the key is passed on.
        if (index <= 0) {
            return false;
        }
        KoalaBaseCellView previous = getItem(index - 1);
        if (previous.getType() == KoalaBaseCellView.TYPE_TEXT) {
            // The caret lands where the two texts meet. Example: "ab" joined with "cd" gives
            // "abcd" with the caret at 2.
            int join = previous.editText.length();
            previous.editText.getText().append(cell.editText.getText());
            removeView(cell);
            previous.editText.requestFocus();
            previous.editText.setSelection(join);
        } else {
            // An image or card before this cell is removed; this cell keeps its text and the
            // focus.
            removeView(previous);
        }
        renumber();
        return true;
    }

    /**
     * Splits its paragraph at a typed line break and makes what is typed bold while boldTyping.
     */
    private class CellWatcher implements TextWatcher {
        private final KoalaBaseCellView cell;
        /**
         * Flipped by setBold and copied to the new cell on a split, so bold typing carries over
         * Enter.
         */
        boolean boldTyping;
        /**
         * Where the last change inserted text and how many characters it added, noted in
         * onTextChanged for afterTextChanged.
         */
        private int insertStart, insertCount;
        /**
         * Guards against re-entry: the delete in split fires this watcher again, and those nested
         * calls must do nothing.
         */
        private boolean editing;

        CellWatcher(KoalaBaseCellView cell) {
            this.cell = cell;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            insertStart = start;
            // A pure deletion gives a count of 0, which afterTextChanged ignores.
            insertCount = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (editing || insertCount == 0) {
                return;
            }
            editing = true;
            if (boldTyping) {
                s.setSpan(new StyleSpan(Typeface.BOLD), insertStart, insertStart + insertCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The search starts at the insert and the break must lie inside it, so only a typed or
            // pasted break splits the cell. Example: typing a break at 5 in "helloworld" leaves
            // "hello" here and moves "world" to a new cell.
            int lineBreak = s.toString().indexOf('\n', insertStart);
            if (lineBreak >= 0 && lineBreak < insertStart + insertCount) {
                split(s, lineBreak);
            }
            editing = false;
        }

        private void split(Editable s, int lineBreak) {
            // Copied before the delete, which drops the break and everything after it from this
            // cell.
            CharSequence tail = s.subSequence(lineBreak + 1, s.length());
            s.delete(lineBreak, s.length());
            if (cell.getSection() != 0 && s.length() == 0 && tail.length() == 0) {
                // Enter on an empty list item ends the list.
                cell.setFormat(0, false, 0);
                renumber();
                return;
            }
            KoalaBaseCellView next = newTextCell();
            addView(next, indexOfChild(cell) + 1);
            // setText runs the new cell's own watcher, so a pasted tail holding more breaks is
            // split again there.
            next.editText.setText(tail);
            // The new paragraph keeps the quote and list format but never a heading.
            next.setFormat(0, cell.isQuote(), cell.getSection());
            ((CellWatcher) next.editText.getTag()).boldTyping = boldTyping;
            next.editText.requestFocus();
            next.editText.setSelection(0);
            renumber();
        }
    }
}
