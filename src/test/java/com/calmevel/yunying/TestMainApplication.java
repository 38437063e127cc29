package com.calmevel.yunying;

import com.calmevel.morecore.eventbus.EventBus;
import com.facebook.soloader.SoLoader;

/**
 * Robolectric uses this in place of MainApplication: Fresco's native loader has no library folder
 * on the host, so SoLoader runs in test mode before the app starts Fresco. Each test starts the app
 * anew as a new process would, so the event bus is emptied of the subscriptions that earlier tests'
 * screens left on it.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
