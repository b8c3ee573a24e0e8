/*
 * Posts runnables to the main looper's queue, so code on any thread can run work there.
 */
package cn.sydador.aideshenghuo.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}
