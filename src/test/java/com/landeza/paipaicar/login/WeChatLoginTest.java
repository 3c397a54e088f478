/*
 * Covers login through WeChat. signInWithWeChat taps the WeChat button and has the store issue an
 * authorization code for an openid. It then starts WXEntryActivity with WeChatApp's answer
 * carrying that code, and the entry calls app/wxLogin and finishes. An openid already linked to a
 * member logs that member in and opens home. An unknown openid opens the register screen to bind a
 * mobile by SMS code. A cancelled answer or an unissued code closes the entry without calling
 * app/wxLogin.
 */
package com.landeza.paipaicar.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.landeza.paipaicar.App;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.WeChatApp;
import com.landeza.paipaicar.ui.login.LoginActivity;
import com.landeza.paipaicar.ui.login.RegistActivity;
import com.landeza.paipaicar.ui.main.MainActivity;
import com.landeza.paipaicar.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Model;
import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    private static final String MOBILE = "13800138000";
    private final Store store = StandInServer.store();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        // Installs WeChatApp before each test; the tests read its last request and build answers
        // from it.
        WeChatApp.install();
    }

    /** Taps the WeChat button; WeChat signs the account in and the app handles its answer. */
    private WXEntryActivity signInWithWeChat(LoginActivity login, String openid) throws Exception {
        login.findViewById(R.id.iv_login_4_wechat).performClick();
        // Registers the WeChat profile with the store and returns the code the answer will carry;
        // the profile's nickname is what app/wxLogin later reports.
        String code = store.wxAuthorize(openid, "阿文", 1, "广东", "深圳", "http://image.uploads.example/wx.png", "u-" + openid);
        Intent answer = WeChatApp.agree(code);
        // setup() runs the entry's lifecycle through resume with the answer as its starting
        // intent.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        TestSupport.waitFor("the WeChat sign-in", entry::isFinishing);
        return entry;
    }

    @Test
    public void weChatAccountWithMobileOpensHome() throws Exception {
        Model.Member member = store.createMember(MOBILE, "阿文");
        // Linking the openid to an existing member with a mobile is what sends this account to
        // home.
        member.wxOpenid = "wx-1";
        LoginActivity login = Screens.openLogin();
        WXEntryActivity entry = signInWithWeChat(login, "wx-1");

        assertEquals("wx-1", store.lastRequest("app/wxLogin").params.get("openid"));
        assertEquals(store.tokenOf(member.id), App.token);
        Steps.follow(entry, MainActivity.class);
        assertTrue(login.isFinishing());
        // After login the app signs the member in to chat, and the wait passes once any im/login
        // request names the member as user.
        TestSupport.waitFor("the member's chat login", () -> store.requests("im/login").stream()
                .anyMatch(r -> member.id.equals(r.params.get("user"))));
    }

    @Test
    public void cancellingInWeChatClosesTheEntryAndKeepsTheLogin() throws Exception {
        LoginActivity login = Screens.openLogin();
        login.findViewById(R.id.iv_login_4_wechat).performClick();
        // Answers the last request with null, the cancel case.
        Intent answer = WeChatApp.answerAuth(WeChatApp.lastRequest(), null);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        TestSupport.waitFor("the WeChat entry to close", entry::isFinishing);
        // The cancel never reaches the server, and login stays open for another try.
        assertTrue(store.requests("app/wxLogin").isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aCodeWeChatRefusesClosesTheEntry() throws Exception {
        LoginActivity login = Screens.openLogin();
        login.findViewById(R.id.iv_login_4_wechat).performClick();
        // The store issued no code named used-code in this test, so the entry closes without
        // logging in.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.agree("used-code")).setup().get();
        TestSupport.waitFor("the WeChat entry to close", entry::isFinishing);
        assertTrue(store.requests("app/wxLogin").isEmpty());
    }

    @Test
    public void newWeChatAccountBindsAMobileInRegist() throws Exception {
        LoginActivity login = Screens.openLogin();
        WXEntryActivity entry = signInWithWeChat(login, "wx-2");
        // The nickname from the WeChat profile is passed to app/wxLogin.
        assertEquals("阿文", store.lastRequest("app/wxLogin").params.get("nickname"));
        assertTrue(login.isFinishing());
        RegistActivity regist = Steps.follow(entry, RegistActivity.class);

        // Binding uses the same SMS steps as login, on the register screen's views.
        Screens.signIn(regist, R.id.et_regist_mobile, R.id.tv_regist_get_verification_code,
                R.id.et_regist_verification_code, R.id.tv_regist_btn, MOBILE);
        TestSupport.waitFor("the binding", regist::isFinishing);
        Model.Member member = store.memberByMobile(MOBILE);
        // The bound member now carries the WeChat openid.
        assertEquals("wx-2", member.wxOpenid);
        assertEquals(store.tokenOf(member.id), App.token);
        assertEquals(MOBILE, App.userData.getUser().getMobile());
    }
}
