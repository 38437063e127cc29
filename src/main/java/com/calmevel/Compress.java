/*
 * Wraps a native video compressor. The static block loads the native libraries when the class is
 * first initialized, and the constructor passes native code a weak reference to the new object.
 * setDataSource runs the native compression on a new thread. Native code reports back through
 * postEventFromNative, which turns start and end messages into VideoCompressEvent posts on the
 * default EventBus.
 */
package com.calmevel;

import android.util.Log;

import com.calmevel.morecore.eventbus.EventBus;
import com.calmevel.morecore.eventbus.bus.VideoCompressEvent;

import java.lang.ref.WeakReference;

public class Compress {
    /**
     * Message codes compared against the msg value that native code passes to postEventFromNative.
     */
    static final String TAG = "Compress";
    static int MSG_TEST = 0;
    static int MSG_START = 1;
    static int MSG_END = 2;

    static {
        // The libraries load during class initialization, before any native method of this class
        // can run; if one is missing, loadLibrary throws UnsatisfiedLinkError.
        System.loadLibrary("x264-148");
        System.loadLibrary("compress");
        System.loadLibrary("avutil-54");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("avformat-56");
        System.loadLibrary("avdevice-56");
        System.loadLibrary("swresample-1");
        System.loadLibrary("swscale-3");
        System.loadLibrary("avfilter-5");
        System.loadLibrary("postproc-53");

    }

    public Compress() {
        native_setup(new WeakReference<Compress>(this));
    }

    public void setDataSource(final String src, final String dest, final String ratio, final String rate) {
        // Each call starts a fresh thread, so the caller does not wait for the native call to
        // finish; no handle to the thread is kept.
        new Thread(new Runnable() {
            @Override
            public void run() {
                _setDataSource(src, dest, ratio, rate);
            }
        }).start();
    }

    // Called from native code to report compression progress
    private static void postEventFromNative(Object weak_thiz, int msg, int arg1, String arg2) {
        // Only MSG_START and MSG_END post events: start posts VideoCompressEvent(false) and end
        // posts VideoCompressEvent(true). MSG_TEST and any other code do nothing, and weak_thiz is
        // not read.
        if (msg == MSG_START) {
            Log.d(TAG, "start " + arg1 + " & " + arg2);
            EventBus.getDefault().post(new VideoCompressEvent(false));
        } else if (msg == MSG_END) {
            Log.d(TAG, "end " + arg1 + " & " + arg2);
            EventBus.getDefault().post(new VideoCompressEvent(true));

        }
    }


    private native void _setDataSource(String src, String dest, String ratio, String rate);

    private native void native_setup(Object weak_this);

    private native void native_finalize();
}
