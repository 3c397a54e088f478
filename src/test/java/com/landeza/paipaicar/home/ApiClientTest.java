/*
 * Sends two posts through ApiClient and compares what the server received: with null params the
 * client adds App.token, while a token the caller put in its own params is kept. Each answer is
 * stored by into in a one-slot array and the test waits on both slots. Both requests must then
 * carry the os, version, phone and source headers.
 */
package com.landeza.paipaicar.home;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.landeza.paipaicar.App;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.Model;
import standin.StandInServer;
import standin.Store;

/** ApiClient.postRequest: the session token and the four headers, as the server receives them. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /**
     * The one-element array is the slot the callback fills so the waiting test can read it; a
     * failure reply fails the test instead of leaving the slot empty.
     */
    private static JsonResponseCallback into(JSONObject[] answer) {
        return new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void failure(String errorMessage) {
                throw new AssertionError("request failed");
            }
        };
    }

    @Test
    public void addsTheSessionTokenUnlessGivenAndSendsTheHeaders() throws Exception {
        Store store = StandInServer.store();
        Model.Member me = store.createMember("13500135000", null);
        Model.Member other = store.createMember("13500135001", null);
        // The session belongs to me, so a request without its own token must carry this one.
        App.token = store.tokenOf(me.id);
        ApiClient client = new ApiClient(RuntimeEnvironment.getApplication());
        JSONObject[] home = new JSONObject[1];
        JSONObject[] login = new JSONObject[1];

        // With null params, the token the server sees can only come from the client.
        client.postRequest("http://ar.service.example/app/get", null, into(home));
        RequestParams given = new RequestParams();
        given.put("token", store.tokenOf(other.id));
        // The caller's token here is the other member's; the server must get that one, not
        // App.token.
        client.postRequest("http://ar.service.example/app/login", given, into(login));
        TestSupport.waitFor("both answers", () -> home[0] != null && login[0] != null);

        assertEquals("s_ok", home[0].getString("code"));
        assertEquals(App.token, store.lastRequest("app/get").params.get("token"));
        // The login answer names the other member, so the given token reached the server
        // unchanged.
        assertEquals(other.id, login[0].getJSONObject("result").getJSONObject("user").getString("extraId"));
        assertEquals(store.tokenOf(other.id), store.lastRequest("app/login").params.get("token"));
        for (String path : new String[]{"app/get", "app/login"}) {
            Map<String, String> headers = store.lastRequest(path).headers;
            // os is android- plus the SDK level; phone is manufacturer and model joined by a
            // hyphen.
            assertEquals("android-" + Build.VERSION.SDK_INT, headers.get("os"));
            assertEquals("1.0.0", headers.get("version"));
            assertEquals(Build.MANUFACTURER + "-" + Build.MODEL, headers.get("phone"));
            assertEquals("app", headers.get("source"));
        }
    }
}
