/*
 * Helpers for server replies, where success is a code field equal to s_ok and the payload sits
 * under result. Also holds an 11-digit phone check and a launcher for PersonalCenterActivity.
 */
package com.landeza.paipaicar.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.landeza.paipaicar.App;
import com.landeza.paipaicar.ui.account.PersonalCenterActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Returns false for a null response, a missing code or any other code, and also when reading
     * code throws JSONException.
     */
    public static boolean isSuccess(JSONObject response) {
        boolean isSuccess = false;
        try {
            if (response != null && response.has("code") && TextUtils.equals("s_ok", response.getString("code"))) {
                isSuccess = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Requires exactly 11 ASCII digits. For example, a 10-digit string fails the length check, and
     * 11 characters containing a dash fail the regex. A null phone throws NullPointerException.
     */
    public static boolean isValidPhone(String phone) {
        if(phone.length() !=11){
            return false;
        }else{
            return phone.matches("[0-9]{11}");
        }
    }

    /**
     * Returns null when result is missing, because the JSONException is caught. Gson builds an
     * instance of c from the result text.
     */
    public static <T> T parseResult(JSONObject response, Class<T> c) {
        T obj = null;
        try {
            obj = App.getGson().fromJson(response.getString("result"), c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The target activity reads the ids from the extras keyed userId and carId.
     */
    public static void openPersonalCenter(Activity activity, String userId, String carId) {
        Intent intent = new Intent(activity, PersonalCenterActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("carId", carId);

        activity.startActivity(intent);
    }
}
