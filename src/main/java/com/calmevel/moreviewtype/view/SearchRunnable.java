/*
 * Debounces search keywords. Each pushKeyWord() stores the keyword, cancels any pending run of
 * this runnable and schedules it again 350 ms later. Only the last keyword after 350 ms without a
 * new push is posted as a SearchEditEvent carrying the isHub flag.
 */
package com.calmevel.moreviewtype.view;

import android.os.Handler;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.SearchEditEvent;

public class SearchRunnable implements Runnable {

    private String keyWord;
    /**
     * new Handler() binds to the looper of the thread that builds this object, so run() executes
     * on that thread.
     */
    private Handler handler = new Handler();
    private boolean isHub;

    public SearchRunnable(boolean isHub) {
        this.isHub = isHub;
    }

    public void pushKeyWord(String keyWord) {
        this.keyWord = keyWord;
        // Removing callbacks first keeps at most one pending run. For example, typing "a", "ab"
        // and "abc" within 350 ms posts only "abc".
        handler.removeCallbacks(this);
        handler.postDelayed(this, 350);
    }

    @Override
    public void run() {
        if (!isHub) {
            EventBus.getDefault().post(new SearchEditEvent(false, keyWord));
        } else {
            EventBus.getDefault().post(new SearchEditEvent(true, keyWord));
        }
    }
}
