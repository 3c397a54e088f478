package com.landeza.paipaicar.login;

import android.app.Activity;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.login.LoginActivity;
import com.landeza.paipaicar.ui.main.MainActivity;

import standin.StandInServer;

/** The login area's steps through the app's own screens. */
final class Screens {

    private Screens() {
    }

    /** Starts the app as a guest and taps home's user icon, which opens the login screen. */
    static LoginActivity openLogin() {
        MainActivity main = TestSupport.launch().get();
        main.findViewById(R.id.main_iv_user_icon).performClick();
        return Steps.follow(main, LoginActivity.class);
    }

    /** Asks for an SMS code for the mobile, types the code the server sent and submits. */
    static void signIn(Activity a, int mobileId, int getCodeId, int codeId, int submitId, String mobile) {
        Steps.type(a, mobileId, mobile);
        a.findViewById(getCodeId).performClick();
        // The code exists only once the server has handled the send request, so it is read after
        // this wait and not right after the click.
        TestSupport.waitFor("the SMS code", () -> StandInServer.store().lastSmsCode(mobile) != null);
        Steps.type(a, codeId, StandInServer.store().lastSmsCode(mobile));
        a.findViewById(submitId).performClick();
    }
}
