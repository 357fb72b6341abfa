// Stand-in for xUtils3's x: the entry point to view injection and HTTP.
package org.xutils;

import android.app.Application;

import org.xutils.http.HttpManager;

public final class x {
    private static Application app;
    private static boolean debug;
    private static final ViewInjector VIEW = new ViewInjector();
    private static final HttpManager HTTP = new HttpManager();

    public static class Ext {
        /**
         * Only stores fields that nothing reads; xUtils3 exposes the application through x.app().
         */
        public static void init(Application application) {
            app = application;
        }

        public static void setDebug(boolean isDebug) {
            debug = isDebug;
        }
    }

    public static ViewInjector view() {
        return VIEW;
    }

    public static HttpManager http() {
        return HTTP;
    }
}
