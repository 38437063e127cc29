package com.mellarix.library.link;

import com.mellarix.library.MoreViewType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The view types registered for the whole app; MoreAdapter.userSoleRegister() copies them into an
 * adapter.
 */
public final class SoleLinkManager {

    private static final List<MoreViewType<?>> globalTypes = new ArrayList<>();

    private SoleLinkManager() {
    }

    public static void globalRegister(MoreViewType<?>... viewTypes) {
        globalTypes.addAll(Arrays.asList(viewTypes));
    }

    public static List<MoreViewType<?>> getGlobalTypes() {
        return globalTypes;
    }
}
