package com.landeza.paipaicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hyphenate.chat.EMClient;
import com.landeza.paipaicar.ui.main.MainActivity;
import com.landeza.paipaicar.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Model;
import standin.StandInServer;

/** Shared by the job tests: the running stand-in server, the app's start, waits, other phones. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server (once per JVM) and clears its store and the app's session. */
    public static void freshServer() {
        StandInServer.start();
        // The server starts only once per JVM, so the store is reset to keep one test's data out
        // of the next.
        StandInServer.store().reset();
        // The chat login of an earlier test is dropped too.
        EMClient.getInstance().logout(true);
        // These statics outlive a test in the same JVM, so they are cleared by hand.
        App.userData = null;
        App.token = null;
        App.shareTitle = null;
    }

    /** Starts the app from its launcher with no saved session and waits for the guest login. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // With no saved token the app logs in as a guest, and userData is set when that login is
        // done.
        waitFor("the session", () -> App.userData != null);
        return main;
    }

    /**
     * Starts the app from its launcher as a user who once logged in with this mobile: the
     * user's token is the saved one, so the app's own app/login restores the session.
     */
    public static ActivityController<MainActivity> launchAs(Model.Member member) {
        // commit writes at once, so the token is saved before MainActivity starts and reads it.
        PrefsHelper.getPrefs().edit()
                .putString("Token", StandInServer.store().tokenOf(member.id)).commit();
        return launch();
    }

    /**
     * Lets the requests a screen still has under way (data, images) come back before the test
     * ends, so that none of them reaches the next test's start: a test that ends on the other
     * garage calls this after it.
     */
    public static void settle() {
        // This stops once the server's request count has not changed over one round of ten idles
        // (about 300 ms), or after 5 s.
        long end = System.currentTimeMillis() + 5000;
        // Starting at -1 means the first round never counts as settled.
        int seen = -1;
        while (System.currentTimeMillis() < end) {
            int now = StandInServer.store().requests().size();
            if (now == seen) {
                return;
            }
            seen = now;
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Callbacks posted to the main looper only run when it is idled here.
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
        // Also reached after an interrupt.
        fail("timed out waiting for " + what);
    }

    /** Like waitFor, but the main looper's clock runs too (animations, timers). */
    public static void playUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each pass moves the looper clock 50 ms, so delayed posts and animations go on
            // running.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * What a member's phone other than the one under test posts to the app's API (with the
     * member's session token); fails unless the answer is s_ok, which it returns.
     */
    public static JSONObject post(Model.Member as, String path, String... keyValues) {
        try {
            StringBuilder form = new StringBuilder("token=").append(StandInServer.store().tokenOf(as.id));
            // keyValues are key, value pairs. An odd count throws on the last key. E.g. "a", "1 2"
            // adds "&a=1+2".
            for (int i = 0; i < keyValues.length; i += 2) {
                form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://ar.service.example/" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // An HTTP error status makes getInputStream throw, and the IOException turns into a
            // failed assertion.
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    body.write(b, 0, n);
                }
            }
            JSONObject r = new JSONObject(body.toString("UTF-8"));
            assertEquals(path + ": " + r, "s_ok", r.getString("code"));
            return r;
        } catch (IOException | JSONException e) {
            throw new AssertionError(path, e);
        }
    }
}
