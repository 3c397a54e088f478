package com.landeza.paipaicar.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "paipaicar";

    /**
     * Logs under the app's own tag. A null message is logged as "null".
     */
    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        // A null tag falls back to the app's tag. String.valueOf turns a null message into "null".
        Log.d(tag == null ? TAG : tag, String.valueOf(msg));
    }

    /**
     * Logs at info level, for marks that should stand out from the debug lines.
     */
    public static void print(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
