/*
 * Builds a fixed row from a UrlCard: a square thumbnail on the left and, in the remaining width, a
 * title of up to two lines above the site name. The card's url is stored through setUrl so getUrl
 * reads it back as it does for other cells. getData returns the card it was built from.
 */
package com.calmevel.richeditview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevel.morecore.model.UrlCard;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A link card in the editor: the page's thumbnail, title and site name.
 */
public class KoalaCardView extends KoalaBaseCellView {

    private final UrlCard card;

    public KoalaCardView(Context context, UrlCard card) {
        super(context, TYPE_CARD);
        this.card = card;
        // Stored as the cell's url so getUrl works for card cells the same way as for image cells.
        setUrl(card.url);
        // 64 dp converted to pixels sets the thumbnail's side, and a quarter of it, 16 dp, pads
        // the text column on each side.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setBackgroundColor(0xFFF0F0F0);
        SimpleDraweeView thumbnail = new SimpleDraweeView(context);
        thumbnail.setImageURI(card.thumbnail);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(size / 4, 0, size / 4, 0);
        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setMaxLines(2);
        title.setText(card.title);
        TextView site = new TextView(context);
        site.setTextColor(Color.GRAY);
        site.setText(card.sitename);
        texts.addView(title);
        texts.addView(site);
        row.addView(thumbnail, new LinearLayout.LayoutParams(size, size));
        // Zero width with weight 1 gives the texts all the width left after the thumbnail.
        row.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public UrlCard getData() {
        return card;
    }
}
