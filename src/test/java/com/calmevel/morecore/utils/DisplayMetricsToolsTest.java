/*
 * Checks dp and px conversion and screen width on a 360x640 dp xxhdpi configuration, where the
 * density factor is 3.
 */
package com.calmevel.morecore.utils;

import static org.junit.Assert.assertEquals;

import com.calmevel.morecore.MoreCore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DisplayMetricsToolsTest {
    @Test
    public void convertsDpAndPxRoundingToNearestAndGivesPortraitWidth() {
        MoreCore.INSTANCE.init(RuntimeEnvironment.getApplication());
        DisplayMetricsTools tools = DisplayMetricsTools.INSTANCE;
        // 10 dp times 3 gives 30 px.
        assertEquals(30, tools.dp2px(10f));
        // 14 / 3 is about 4.67, which rounds to 5; truncation would give 4.
        assertEquals(5, tools.px2dp(14f));
        // 360 dp times 3 gives 1080 px across in portrait.
        assertEquals(1080, tools.getWidthPixels());
    }
}
