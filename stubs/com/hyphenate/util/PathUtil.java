// Stand-in for the Hyphenate IM SDK, written from the app's callers.
package com.hyphenate.util;

import android.content.Context;

import java.io.File;

/**
 * Makes the directories the chat files of an app/user go to.
 */
public class PathUtil {
    private static PathUtil instance;

    public static synchronized PathUtil getInstance() {
        if (instance == null) {
            instance = new PathUtil();
        }
        return instance;
    }

    public void initDirs(String appKey, String user, Context context) {
        File dir = new File(context.getFilesDir(), appKey);
        if (user != null && user.length() > 0) {
            dir = new File(dir, user);
        }
        dir.mkdirs();
    }
}
