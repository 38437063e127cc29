/*
 * Drives KoalaRichEditorView under Robolectric through typing, styling, Enter and Delete, and
 * through rebuilding a body from added cells. Each cell is read back as a
 * type/style/quote-and-section:html string built by cell. setUp initialises Fresco in SoLoader
 * test mode before creating the editor. It sets the editor as the activity's content so its edit
 * texts can take focus.
 */
package com.calmevel.richeditview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;

import com.calmevel.morecore.model.UrlCard;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KoalaRichEditorViewTest {

    private KoalaRichEditorView editor;

    @Before
    public void setUp() {
        SoLoader.setInTestMode();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Fresco.initialize(activity);
        editor = new KoalaRichEditorView(activity);
        activity.setContentView(editor);
    }

    /**
     * For example, a text cell of type 1 and style 1, with no quote, section 0 and Trip as its
     * text, gives "1/1/0:Trip"; a quote puts q before the section.
     */
    private static String cell(KoalaBaseCellView v) {
        return v.getType() + "/" + v.getStyle() + "/" + (v.isQuote() ? "q" : "") + v.getSection() + ":" + v.getHtmlText();
    }

    @Test
    public void typingFormatsParagraphsSplitsThemAtEnterAndJoinsThemAtDelete() {
        EditText first = editor.getItem(0).editText;
        // The focused edit text is where the style calls below take effect.
        first.requestFocus();
        assertSame(first, editor.getCurrentFocusEdit());
        first.append("Trip");
        editor.setStyleH1();
        // Appending a newline splits the cell: day one moves to a new second cell, and the H1
        // style stays on the first.
        first.append("\nday one");
        EditText second = editor.getItem(1).editText;
        // Section 1 is set on the second cell; the cell split from it at the next newline keeps
        // section 1.
        editor.setSection(1);
        second.append("\nday two");
        EditText third = editor.getItem(2).editText;
        // Offsets 4 to 7 select "two" in "day two", which then becomes bold.
        third.setSelection(4, 7);
        editor.setBold();
        // Enter on an empty list item ends the list instead of adding another item.
        third.append("\n");
        // The fourth cell is the empty item the previous Enter created.
        editor.getItem(3).editText.append("\n");
        assertEquals(0, editor.getItem(3).getSection());

        List<KoalaBaseCellView> cells = editor.getAllViews();
        assertEquals("1/1/0:Trip", cell(cells.get(0)));
        assertEquals("1/0/1:day one", cell(cells.get(1)));
        assertEquals("1/0/1:day <b>two</b>", cell(cells.get(2)));
        // Four cells: the ended list item stays behind as an empty plain paragraph.
        assertEquals(4, cells.size());

        second.setSelection(0);
        // The first Delete at offset 0 drops the list section, and the second joins the cell into
        // the one above, which keeps its H1 style.
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("1/0/0:day one", cell(editor.getItem(1)));
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("1/1/0:Tripday one", cell(editor.getItem(0)));
        // getDesc gives the plain text of the cells joined with a space, with no markup.
        assertEquals("Tripday one day two", editor.getDesc());
    }

    @Test
    public void aStoredBodyComesBackAsCellsWithATextCellAfterImagesAndCards() {
        UrlCard card = new UrlCard();
        card.url = "http://a.cn";
        card.title = "A";
        // Starts from an empty editor, so the first added cell is index 0.
        editor.resetEditor();
        editor.addCellQuote("said <b>so</b>");
        editor.addCellImage("http://a.cn/p.png", 300, 200);
        editor.addCellList2("x &amp; y");
        editor.addCellCard(card);

        List<KoalaBaseCellView> cells = editor.getAllViews();
        assertEquals("1/0/q0:said <b>so</b>", cell(cells.get(0)));
        assertEquals("2/0/0:", cell(cells.get(1)));
        // The image cell keeps its URL and its 300x200 size.
        assertEquals("http://a.cn/p.png 300x200", cells.get(1).getUrl() + " " + cells.get(1).getImageWidth() + "x" + cells.get(1).getImageHeight());
        // Entity text is kept as given, not decoded.
        assertEquals("1/0/2:x &amp; y", cell(cells.get(2)));
        assertSame(card, ((KoalaCardView) cells.get(3)).getData());
        // An empty text cell follows the card, which makes five cells in all.
        assertEquals("1/0/0:", cell(cells.get(4)));
        assertEquals(5, editor.getItemCount());
    }
}
