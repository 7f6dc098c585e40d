package com.jc.jcfw.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    /**
     * Runs at once when already on the main thread, else posts to the main looper.
     */
    public static void runInMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
