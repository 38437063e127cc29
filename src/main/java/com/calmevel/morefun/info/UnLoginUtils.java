/*
 * Stores the given activity as current in ActivityTask, then posts a LogoutEvent to the default
 * EventBus.
 */
package com.calmevel.morefun.info;

import android.app.Activity;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.LogoutEvent;
import com.calmevel.morecore.global.ActivityTask;

public class UnLoginUtils {

    public static void UserRegisterActivity(Activity currentActivity) {
        ActivityTask.INSTANCE.setCurrentActivity(currentActivity);
        EventBus.getDefault().post(new LogoutEvent());
    }

}
