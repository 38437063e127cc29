package com.calmevel.yunying;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric uses this in place of MainApplication: Fresco's native loader has no library folder
 * on the host, so SoLoader runs in test mode before the app starts Fresco.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
