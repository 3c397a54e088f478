package com.landeza.paipaicar.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.login.LoginActivity;
import com.landeza.paipaicar.ui.main.MainActivity;

import org.robolectric.Robolectric;

import standin.StandInServer;

/** The login area's steps through the app's own screens. */
final class Screens {

    private Screens() {
    }

    /** Starts the app as a guest and taps home's user icon, which opens the login screen. */
    static LoginActivity openLogin() {
        MainActivity main = TestSupport.launch().get();
        main.findViewById(R.id.main_iv_user_icon).performClick();
        return follow(main, LoginActivity.class);
    }

    /** Builds the activity of the given class that the screen started last. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Asks for an SMS code for the mobile, types the code the server sent and submits. */
    static void signIn(Activity a, int mobileId, int getCodeId, int codeId, int submitId, String mobile) {
        type(a, mobileId, mobile);
        a.findViewById(getCodeId).performClick();
        TestSupport.waitFor("the SMS code", () -> StandInServer.store().lastSmsCode(mobile) != null);
        type(a, codeId, StandInServer.store().lastSmsCode(mobile));
        a.findViewById(submitId).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
