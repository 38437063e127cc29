/*
 * On process start, runs the MultiDexApplication setup and then initialises the MoreCore,
 * MoreViewType and MoreFun singletons in that order, passing this application.
 */
package com.calmevel.yunying;

import android.support.multidex.MultiDexApplication;

import com.calmevel.morecore.MoreCore;
import com.calmevel.morefun.MoreFun;
import com.calmevel.moreviewtype.MoreViewType;

public class BaseApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        MoreCore.INSTANCE.init(this);
        MoreViewType.INSTANCE.init(this);
        MoreFun.INSTANCE.init(this);
    }
}
