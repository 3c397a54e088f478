/*
 * Gives access to the private "paipaicar" SharedPreferences file and restores its mask and
 * open-count entries to their starting values.
 */
package com.landeza.paipaicar.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.landeza.paipaicar.App;

public class PrefsHelper {

    public static SharedPreferences getPrefs() {
        return App.getAppContext().getSharedPreferences("paipaicar", Context.MODE_PRIVATE);
    }

    /**
     * Mask keys go back to empty strings, Other_Garage_Danmu_Mask goes to "0", and the open count
     * goes to 1 both in the preferences and in App.openCount, so memory and storage match. commit
     * writes synchronously on the calling thread.
     */
    public static void resetPreferences() {
        SharedPreferences.Editor editor = PrefsHelper.getPrefs().edit();
        editor.putString("Main_Mask_Camera", "");
        editor.putString("Main_Mask_Garage", "");
        editor.putInt("App_Open_Times", 1);
        App.openCount = 1;
        editor.putString("ScanInfoMask", "");
        editor.putString("Other_Garage_Danmu_Mask", "0");
        editor.putString("Other_Garage_Danmu_Mask", "0");
        editor.putString("Other_Garage_Danmu_Mask", "0");
        editor.putString("My_Car_Garage_Mask", "");
        editor.commit();
    }
}
