/*
 * Tests MoreAdapter's choice of view type for each item and its row updates on a real
 * RecyclerView. Label is a small view type that writes prefix plus item into a simple list row and
 * sends row taps to its listener. laidOut attaches an adapter and forces one measure and layout
 * pass so rows are bound, and rows reads back the texts of the children that pass created.
 */
package com.mellarix.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mellarix.library.action.MoreClickListener;
import com.mellarix.library.link.MultiLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.JvmClassMappingKt;

@RunWith(RobolectricTestRunner.class)
public class MoreAdapterTest {

    /** Shows an item as prefix + item; a tap on the row goes to the view type's listener. */
    static class Label<T> extends MoreViewType<T> {
        final String prefix;

        Label(String prefix, Class<T> clazz) {
            // The view type takes a Kotlin class, so the Java class is turned into one;
            // simple_list_item_1 supplies the text1 view.
            super(android.R.layout.simple_list_item_1, JvmClassMappingKt.getKotlinClass(clazz));
            this.prefix = prefix;
        }

        @Override
        public void initView(MoreViewHolder holder) {
        }

        @Override
        public void bindData(T data, MoreViewHolder holder) {
            ((TextView) holder.findViewOften(android.R.id.text1)).setText(prefix + data);
            // Registering the whole item view sends a tap anywhere on the row to the view type's
            // MoreClickListener.
            holder.addOnClickListener(holder.getItemView());
        }
    }

    static class Even extends Label<Integer> {
        Even() {
            super("even:", Integer.class);
        }
    }

    static class Odd extends Label<Integer> {
        Odd() {
            super("odd:", Integer.class);
        }
    }

    /**
     * 480x2000 is tall enough for every row in these tests, so each item becomes a child of the
     * list.
     */
    private static RecyclerView laidOut(MoreAdapter adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        adapter.attachTo(rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    /**
     * Reads only children that exist after layout, in child order.
     */
    private static List<String> rows(RecyclerView rv) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.add(((TextView) rv.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        return rows;
    }

    @Test
    public void showsEachItemWithTheViewTypeOfItsClassAppWidePerAdapterOrChosenPerItem() {
        // No adapter-level type handles String, yet the expected rows show "sole:" for both
        // strings after userSoleRegister on the adapter.
        MoreType.INSTANCE.soleRegister(new Label<>("sole:", String.class));
        MultiLink<Integer> parity = new MultiLink<Integer>() {
            @Override
            public MoreViewType<Integer> link(Integer data) {
                // The type is chosen per item: 1 is odd and gets "odd:", 2 is even and gets
                // "even:".
                return data % 2 == 0 ? new Even() : new Odd();
            }
        };
        MoreAdapter adapter = new MoreAdapter()
                .userSoleRegister()
                .register(new Label<>("char:", Character.class))
                .multiRegister(JvmClassMappingKt.getKotlinClass(Integer.class), parity)
                .multiRegister(Long.class, new MultiLink<Long>() {
                    @Override
                    public MoreViewType<Long> link(Long data) {
                        return new Label<>("long:", Long.class);
                    }
                });
        adapter.loadData(Arrays.asList("a", 'b', 1, 2, 3L));
        // Inserts at position 0, so "top" comes before "a".
        adapter.loadData(0, "top");

        RecyclerView rv = laidOut(adapter);

        assertEquals(Arrays.asList("sole:top", "sole:a", "char:b", "odd:1", "even:2", "long:3"), rows(rv));
    }

    @Test
    public void routesARowTapToTheListenerWithItsPositionAndUpdatesRowsAsTheListChanges() {
        final List<String> clicks = new ArrayList<>();
        Label<String> label = new Label<>("", String.class);
        label.setMoreClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clicks.add(position + "=" + ((TextView) view.findViewById(android.R.id.text1)).getText());
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        MoreAdapter adapter = new MoreAdapter().register(label);
        adapter.loadData(Arrays.asList("x", "y", "z"));
        RecyclerView rv = laidOut(adapter);

        // Child 1 is "y", so the listener records "1=y" before the list changes.
        rv.getChildAt(1).performClick();
        // Removing "x" leaves [y, z], and replacing index 1 gives [y, w]; removeAllNotRefresh then
        // empties the list.
        adapter.removeData("x");
        adapter.replaceData(1, "w");
        adapter.removeAllNotRefresh();
        assertTrue(adapter.getList().isEmpty());
        adapter.loadData(Arrays.asList("p", "q"));
        // A new layout pass after loading p and q must show exactly those two rows, with no row
        // left from the earlier list.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);

        assertEquals(Arrays.asList("1=y"), clicks);
        assertEquals(Arrays.asList("p", "q"), rows(rv));
    }
}
