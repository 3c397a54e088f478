package com.landeza.paipaicar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hyphenate.chat.EMClient;
import com.landeza.paipaicar.ui.main.MainActivity;
import com.landeza.paipaicar.util.PrefsHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import standin.Model;
import standin.StandInServer;

/** Shared by the job tests: the running stand-in server, the app's start, and waits. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server (once per JVM) and clears its store and the app's session. */
    public static void freshServer() {
        StandInServer.start();
        StandInServer.store().reset();
        EMClient.getInstance().logout(true);
        App.userData = null;
        App.token = null;
        App.shareTitle = null;
    }

    /** Starts the app from its launcher with no saved session and waits for the guest login. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the session", () -> App.userData != null);
        return main;
    }

    /**
     * Starts the app from its launcher as a user who once logged in with this mobile: the
     * user's token is the saved one, so the app's own app/login restores the session.
     */
    public static ActivityController<MainActivity> launchAs(Model.Member member) {
        PrefsHelper.getPrefs().edit()
                .putString("Token", StandInServer.store().tokenOf(member.id)).commit();
        return launch();
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("timed out waiting for " + what);
    }
}
