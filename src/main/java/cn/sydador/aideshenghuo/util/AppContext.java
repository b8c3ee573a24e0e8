/*
 * Stores the first Application given to init for static access; getApplication returns null until
 * then.
 */
package cn.sydador.aideshenghuo.util;

import android.app.Application;

public class AppContext {
    private static Application application;

    public static void init(Application app) {
        if (application == null) application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
