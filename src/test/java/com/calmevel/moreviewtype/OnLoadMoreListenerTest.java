/*
 * Checks under Robolectric that an OnLoadMoreListener on a RecyclerView calls onLoadMore once when
 * the list is scrolled to its end, and that a Footer is then the adapter's last item. It also
 * checks that no further call happens while that Footer stays, or after isHasMore turns false. The
 * 30 rows sit in a 480x800 viewport, so a 50-pixel scroll stays short of the end and a
 * 100000-pixel scroll reaches it.
 */
package com.calmevel.moreviewtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.morecore.model.Footer;
import com.calmevel.moreviewtype.card.FooterViewType;
import com.mellarix.library.MoreAdapter;
import com.mellarix.library.MoreViewHolder;
import com.mellarix.library.MoreViewType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.JvmClassMappingKt;

@RunWith(RobolectricTestRunner.class)
public class OnLoadMoreListenerTest {

    /**
     * Minimal card that binds Integer items to the platform's one-line list layout and sets
     * nothing, so the list has real rows with a measurable height.
     */
    static class Row extends MoreViewType<Integer> {
        Row() {
            // MoreViewType takes a Kotlin class for the item type, so the Java Integer class is
            // converted first.
            super(android.R.layout.simple_list_item_1, JvmClassMappingKt.getKotlinClass(Integer.class));
        }

        @Override
        public void initView(MoreViewHolder holder) {
        }

        @Override
        public void bindData(Integer data, MoreViewHolder holder) {
        }
    }

    /**
     * Read by the listener's isHasMore, and set to false near the end to model a server that has
     * no more pages.
     */
    private boolean hasMore = true;
    /**
     * Counts onLoadMore calls, and every assertion on loading checks this value.
     */
    private int loads;

    @Test
    public void asksForTheNextPageAtTheEndOfTheListOnceWithAFooterAndOnlyWhileThereIsMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        // FooterViewType is registered so the adapter can show the Footer that the later assertion
        // expects as the last item.
        MoreAdapter adapter = new MoreAdapter().register(new Row()).register(new FooterViewType()).attachTo(rv);
        List<Integer> page = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            page.add(i);
        }
        adapter.loadData(page);
        rv.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public boolean isHasMore() {
                return hasMore;
            }

            @Override
            public void onLoadMore(View v) {
                loads++;
            }
        });
        activity.setContentView(rv);
        // The list gets an exact size, so scrollBy has laid-out rows to move past.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);

        // 50 pixels does not reach the last of the 30 rows, so no load is asked for yet.
        rv.scrollBy(0, 50);
        assertEquals(0, loads);

        rv.scrollBy(0, 100000);
        // Runs the work posted to the main looper so its effects are in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads);
        assertTrue(adapter.getData(adapter.getItemCount() - 1) instanceof Footer);

        // Reaching the end again while the Footer is still last must not ask for another page.
        rv.scrollBy(0, 100000);
        assertEquals(1, loads);

        // The page arrives: the screen takes the Footer away, and the server says there is no more.
        adapter.removeData(adapter.getItemCount() - 1);
        hasMore = false;
        // Scrolls back a little first, so the next scroll moves to the end again.
        rv.scrollBy(0, -50);
        rv.scrollBy(0, 100000);
        assertEquals(1, loads);
    }
}
