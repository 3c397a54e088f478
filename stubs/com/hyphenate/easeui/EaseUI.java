// Stand-in for the Hyphenate EaseUI library, written from the app's callers.
package com.hyphenate.easeui;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

/**
 * Entry point of the UI kit: keeps the application context and the client options.
 */
public class EaseUI {
    private static EaseUI instance;

    private Context appContext;
    private EMOptions options;

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    /**
     * Starts the kit and its IM client for this application.
     */
    public synchronized void init(Context context, EMOptions options) {
        this.appContext = context.getApplicationContext();
        this.options = options;
        EMClient.getInstance().init(appContext, options);
    }
}
