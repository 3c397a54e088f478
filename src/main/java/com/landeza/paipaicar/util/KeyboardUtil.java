/*
 * Hides the soft keyboard, and converts sp and dp values to whole pixels, rounding half up.
 */
package com.landeza.paipaicar.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.landeza.paipaicar.App;

public class KeyboardUtil {
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a fresh View stands in so that getWindowToken has something to be
        // called on.
        if (view == null) view = new View(activity);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int spToPx(Context context, float sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 14sp at
        // scaledDensity 2.75 gives 38.5 + 0.5 = 39.
        return (int)(sp * scaledDensity + 0.5F);
    }

    public static int dpToPx(float dps) {
        // Reads the density from the application context rather than from a caller's context.
        float density = App.getAppContext().getResources().getDisplayMetrics().density;
        return (int)(dps * density + 0.5f);
    }
}
