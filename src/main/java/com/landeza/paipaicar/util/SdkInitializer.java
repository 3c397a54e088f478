package com.landeza.paipaicar.util;

import android.content.Context;

/**
 * Runs first in App.onCreate. It records the application context once and logs the start-up;
 * later calls are ignored.
 */
public class SdkInitializer {

    private static SdkInitializer instance;

    private Context context;

    private SdkInitializer() {
    }

    public static synchronized SdkInitializer getInstance() {
        if (instance == null) {
            instance = new SdkInitializer();
        }
        return instance;
    }

    public synchronized void init(Context ctx) {
        // Only the first call counts: a later call with another context changes nothing.
        if (context != null) {
            return;
        }
        // The application context is kept, not the passed one, so this singleton never holds on to
        // an activity.
        context = ctx.getApplicationContext();
        LogUtil.log("SdkInitializer", "sdk init in " + context.getPackageName());
    }
}
