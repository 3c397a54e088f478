/*
 * Checks how home starts a session: with no saved token it signs in as a guest, with a saved token
 * it logs in with that, and with a token the server no longer knows it falls back to a guest and
 * saves the new token. After sign-in the tests check the chat login as the same member and the
 * home data load that sets App.shareTitle. The last test launches with the server down and checks
 * the guest login is tried again.
 */
package com.landeza.paipaicar.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.landeza.paipaicar.App;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.main.MainActivity;
import com.landeza.paipaicar.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.Model;
import standin.StandInServer;
import standin.Store;

/** The session on launch: guest login, saved-token login and its fallback; chat login; home data. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private Store store;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        store = StandInServer.store();
        // App.shareTitle is static and outlives a test, so clearing it makes the wait for home
        // data meaningful.
        App.shareTitle = null;
    }

    @Test
    public void firstLaunchSignsInAsGuestLogsIntoChatAndLoadsTheHomeData() {
        TestSupport.launch();

        Model.Member guest = store.memberByToken(App.token);
        assertTrue(guest.isTourist());
        // Exactly one guest login, and the token it returned is saved under Token for the next
        // launch.
        assertEquals(1, store.requests("app/touristLogin").size());
        assertEquals(App.token, PrefsHelper.getPrefs().getString("Token", ""));
        TestSupport.waitFor("the chat login", () -> store.lastRequest("im/login") != null);
        assertEquals(guest.id, store.lastRequest("im/login").params.get("user"));
        // Both the request reaching the server and its answer setting the share title are needed.
        TestSupport.waitFor("the home data", () -> store.lastRequest("app/get") != null && App.shareTitle != null);
        assertEquals(store.seed().share.shareTitle, App.shareTitle);
        assertEquals(App.token, store.lastRequest("app/get").params.get("token"));
    }

    @Test
    public void laterLaunchSignsInWithTheSavedToken() {
        Model.Member member = store.createMember("13800138000", "老王");
        String token = store.tokenOf(member.id);

        TestSupport.launchAs(member);

        assertEquals(token, store.lastRequest("app/login").params.get("token"));
        // A saved token that works means no guest login at all.
        assertTrue(store.requests("app/touristLogin").isEmpty());
        assertEquals("13800138000", App.userData.getUser().getMobile());
        assertEquals(token, App.token);
        TestSupport.waitFor("the chat login", () -> store.lastRequest("im/login") != null);
        assertEquals(member.id, store.lastRequest("im/login").params.get("user"));
    }

    @Test
    public void anUnknownSavedTokenFallsBackToAGuest() {
        // A token the store never issued, saved before launch as if from an earlier session.
        PrefsHelper.getPrefs().edit().putString("Token", "tgone").commit();

        TestSupport.launch();

        assertEquals("tgone", store.lastRequest("app/login").params.get("token"));
        assertEquals(1, store.requests("app/touristLogin").size());
        assertTrue(store.memberByToken(App.token).isTourist());
        // The refused token is replaced by the new guest's token.
        assertNotEquals("tgone", PrefsHelper.getPrefs().getString("Token", ""));
        assertEquals(App.token, PrefsHelper.getPrefs().getString("Token", ""));
    }

    @Test
    public void aGuestLoginWhileOfflineIsTriedAgainAfterAPause() {
        StandInServer.stop();
        try {
            // Built directly so the guest login runs while the server is down.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Handler handler = ReflectionHelpers.getField(main, "handler");
            // Once a message with what 2 is pending on the activity's handler, the failed attempt
            // has been handled; only then is the server restarted.
            TestSupport.waitFor("the failed guest login", () -> handler.hasMessages(2));
        } finally {
            StandInServer.start();
        }
        // Nothing reached the server while it was stopped.
        assertTrue(StandInServer.store().requests("app/touristLogin").isEmpty());

        // Running the main looper lets the pending retry reach the restarted server until a
        // session exists; exactly one guest login then arrives.
        TestSupport.playUntil("the session", () -> App.userData != null);
        assertEquals(1, StandInServer.store().requests("app/touristLogin").size());
        // Lets home's remaining requests finish so they do not reach the next test's server.
        TestSupport.settle();
    }
}
