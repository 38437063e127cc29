package com.calmevel.yunying;

import static com.calmevel.yunying.BoardJobsTest.login;
import static com.calmevel.yunying.BoardJobsTest.next;
import static com.calmevel.yunying.BoardJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.morecore.MoreCore;
import com.calmevel.morecore.model.MyCell;
import com.calmevel.morecore.model.UserListItem;
import com.calmevel.yunying.function.manage.ManageSpaceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Space management (jobs H1–H5) through the Me tab and the management screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SpaceAdminJobsTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        MoreCore.INSTANCE.init(app);
    }

    @Test
    public void anAdminOpensSpaceManagementFromTheMeTabAndSeesTheBannerCount() throws Exception {
        login("13800000001", "admin123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.my).performClick();
        String manage = home.getString(R.string.manage_space);
        waitFor(() -> cell(home.findViewById(R.id.fragment_my_rv), manage) != null);
        cell(home.findViewById(R.id.fragment_my_rv), manage).performClick();

        ManageSpaceActivity screen = (ManageSpaceActivity) next();
        RecyclerView rows = screen.findViewById(R.id.manage_space_list);
        String banners = screen.getString(R.string.space_banner);
        waitFor(() -> rows.getAdapter().getItemCount() > 5 && !row(rows, banners).rightInfo.isEmpty());
        assertEquals("2", row(rows, banners).rightInfo);
        assertEquals("Riverside", row(rows, screen.getString(R.string.space_name)).rightInfo);
    }

    static View cell(RecyclerView rv, String title) {
        if (rv == null) return null;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < rv.getChildCount(); c++) {
                Object tag = rv.getChildAt(c).getTag();
                if (tag instanceof MyCell && title.equals(((MyCell) tag).title)) return rv.getChildAt(c);
            }
        }
        return null;
    }

    static UserListItem row(RecyclerView rv, String title) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            Object item = ((com.mellarix.library.MoreAdapter) rv.getAdapter()).getData(i);
            if (item instanceof UserListItem && title.equals(((UserListItem) item).title)) return (UserListItem) item;
        }
        throw new AssertionError("no row " + title);
    }
}
