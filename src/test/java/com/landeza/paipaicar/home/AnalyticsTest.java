/*
 * Taps home's take-photo icon and checks the server received an analytics point with its key, the
 * session token and the member id, sent to the service host.
 */
package com.landeza.paipaicar.home;

import static org.junit.Assert.assertEquals;

import com.landeza.paipaicar.App;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInServer;
import standin.Store;

/** ApiClient.logUserAction: a tap's point key reaches logAct.action with the session token. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /** The home screen's own requests come back before the next test starts. */
    @After
    public void settle() {
        TestSupport.settle();
    }

    @Test
    public void aTapIsLoggedWithItsPointKeyAndToken() {
        Store store = StandInServer.store();
        MainActivity main = TestSupport.launch().get();

        // This tap is the one tied to point key SNS_APP_6-1.
        main.findViewById(R.id.main_iv_take_photo).performClick();

        TestSupport.waitFor("the point", () -> store.pointKeys().contains("SNS_APP_6-1"));
        List<String[]> points = store.points();
        // points and pointKeys are read as parallel lists, so the key's index picks its record;
        // index 1 holds the token and index 2 the member id.
        String[] point = points.get(store.pointKeys().indexOf("SNS_APP_6-1"));
        assertEquals(App.token, point[1]);
        assertEquals(store.memberByToken(App.token).id, point[2]);
        // The point goes to the service host, not the one home loads its data from.
        assertEquals("api.service.example", store.lastRequest("logAct.action").host);
    }
}
