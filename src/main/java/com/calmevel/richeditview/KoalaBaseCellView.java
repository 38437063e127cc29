/*
 * Cells are built by the static factories or by a subclass constructor, and type is fixed at
 * construction. A text cell sets a marker TextView beside a weighted EditText in a horizontal row.
 * setFormat records the paragraph kind and applyTextLook restyles both views, while setListNumber
 * fills in the marker text. setHtml loads text through Html.fromHtml, and getHtmlText writes it
 * back keeping only bold and line breaks. An image cell keeps its url and size and shows the image
 * in a SimpleDraweeView.
 */
package com.calmevel.richeditview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * One cell of KoalaRichEditorView. Type 1 is a paragraph of text (style 1 heading 1, 2 heading 2;
 * or a quote; or an item of list section 1, numbered, or 2, bulleted), type 2 an image, type 4 a
 * link card (KoalaCardView).
 */
public class KoalaBaseCellView extends FrameLayout {

    static final int TYPE_TEXT = 1;
    static final int TYPE_IMAGE = 2;
    static final int TYPE_CARD = 4;

    /**
     * Only newText creates editText and marker, so the text methods apply to text cells; getText
     * and getHtmlText give "" for other cells.
     */
    private final int type;
    private int style;
    private boolean quote;
    private int section;
    private String url;
    private int imageWidth, imageHeight;
    EditText editText;
    TextView marker;

    protected KoalaBaseCellView(Context context, int type) {
        super(context);
        this.type = type;
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    static KoalaBaseCellView newText(Context context) {
        KoalaBaseCellView cell = new KoalaBaseCellView(context, TYPE_TEXT);
        LinearLayout row = new LinearLayout(context);
        cell.marker = new TextView(context);
        cell.marker.setTextColor(Color.GRAY);
        // Hidden until setFormat gives the cell a list section.
        cell.marker.setVisibility(GONE);
        cell.editText = new AppCompatEditText(context);
        // Without a background the EditText shows no underline, so the paragraph reads as plain
        // text.
        cell.editText.setBackground(null);
        cell.editText.setGravity(Gravity.TOP | Gravity.START);
        row.addView(cell.marker, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 gives the text all the width left after the marker.
        row.addView(cell.editText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        cell.addView(row);
        // Applies the plain look, since style, quote and section all start unset.
        cell.applyTextLook();
        return cell;
    }

    static KoalaBaseCellView newImage(Context context, String url, int width, int height) {
        KoalaBaseCellView cell = new KoalaBaseCellView(context, TYPE_IMAGE);
        cell.url = url;
        cell.imageWidth = width;
        cell.imageHeight = height;
        SimpleDraweeView image = new SimpleDraweeView(context);
        // A known size fixes the aspect ratio: a 1200 x 800 image gives 1.5, so the height follows
        // from the width.
        if (width > 0 && height > 0) {
            image.setAspectRatio((float) width / height);
        }
        // A url starting with http, which includes https, is loaded over the network; anything
        // else is taken as a local file path.
        image.setImageURI(url.startsWith("http") ? Uri.parse(url) : Uri.fromFile(new File(url)));
        cell.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return cell;
    }

    public int getType() {
        return type;
    }

    public CharSequence getText() {
        return editText != null ? editText.getText() : "";
    }

    /**
     * The text as HTML: characters escaped, bold runs in <b>, line breaks as <br>.
     */
    public String getHtmlText() {
        if (editText == null) {
            return "";
        }
        Editable text = editText.getText();
        StringBuilder html = new StringBuilder();
        boolean bold = false;
        // Opens or closes <b> whenever boldness changes between characters: "ab" with only b bold
        // gives a<b>b</b>.
        for (int i = 0; i < text.length(); i++) {
            boolean b = isBold(text, i);
            if (b != bold) {
                html.append(b ? "<b>" : "</b>");
                bold = b;
            }
            char c = text.charAt(i);
            switch (c) {
                case '&': html.append("&amp;"); break;
                case '<': html.append("&lt;"); break;
                case '>': html.append("&gt;"); break;
                case '"': html.append("&quot;"); break;
                case '\n': html.append("<br>"); break;
                default: html.append(c);
            }
        }
        // Closes a bold run that reaches the end of the text.
        if (bold) {
            html.append("</b>");
        }
        return html.toString();
    }

    static boolean isBold(Spanned text, int index) {
        // Only spans that cover this character are checked; BOLD_ITALIC also passes the bit test,
        // so it counts as bold.
        for (StyleSpan span : text.getSpans(index, index + 1, StyleSpan.class)) {
            if ((span.getStyle() & Typeface.BOLD) != 0) {
                return true;
            }
        }
        return false;
    }

    void setHtml(String html) {
        Spanned spanned = Html.fromHtml(html);
        int end = spanned.length();
        // fromHtml ends a block with line breaks; they are not part of the paragraph.
        while (end > 0 && spanned.charAt(end - 1) == '\n') {
            end--;
        }
        // Setting a Spanned keeps fromHtml's bold spans, which getHtmlText reads back later.
        editText.setText(spanned.subSequence(0, end));
    }

    public boolean isQuote() {
        return quote;
    }

    public int getStyle() {
        return style;
    }

    public int getSection() {
        return section;
    }

    public String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * A paragraph is one of: plain, heading (style), quote, list item (section).
     */
    void setFormat(int style, boolean quote, int section) {
        this.style = style;
        this.quote = quote;
        this.section = section;
        applyTextLook();
    }

    boolean isPlain() {
        // True only when none of the three formats is set.
        return style == 0 && !quote && section == 0;
    }

    /**
     * number is the item's place in its numbered list.
     */
    void setListNumber(int number) {
        // Section 1 with number 3 shows "3. "; section 2 shows a bullet whatever the number; any
        // other section leaves the marker text unchanged.
        if (section == 1) {
            marker.setText(number + ". ");
        } else if (section == 2) {
            marker.setText("\u2022 ");
        }
    }

    private void applyTextLook() {
        // Sizes in sp: 22 for style 1, 19 for style 2 and 16 otherwise; any nonzero style is also
        // bold.
        float size = style == 1 ? 22 : style == 2 ? 19 : 16;
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        editText.setTypeface(null, style != 0 ? Typeface.BOLD : Typeface.NORMAL);
        editText.setTextColor(quote ? Color.DKGRAY : Color.BLACK);
        // The quote background covers the whole cell, marker included.
        setBackgroundColor(quote ? 0xFFF0F0F0 : Color.TRANSPARENT);
        marker.setVisibility(section != 0 ? View.VISIBLE : View.GONE);
    }
}
