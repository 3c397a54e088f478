/*
 * Covers the get-code button on the login screen. A local check rejects a malformed mobile before
 * any request is made. A valid mobile sends app/v2/sendCode and starts a countdown from 60s that
 * ignores taps and then restores the label, though the server can still refuse the number. When
 * the store requires an image check, a popup shows a picture fetched from the server. A wrong code
 * gets a new picture and keeps the popup open, while the right code is forwarded as verifCode.
 */
package com.landeza.paipaicar.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Model;
import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class SmsCodeTest {

    private static final String MOBILE = "13800138000";
    private final Store store = StandInServer.store();

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void codeButtonChecksTheNumberThenSendsAndCountsDown() {
        LoginActivity login = Screens.openLogin();
        // First taps with an empty mobile, then with a ten-digit one; both attempts must stay
        // local.
        login.findViewById(R.id.tv_login_get_verification_code).performClick();
        Steps.type(login, R.id.et_login_mobile, "1380013800");
        login.findViewById(R.id.tv_login_get_verification_code).performClick();
        assertEquals(login.getString(R.string.error_mobile_wrong_msg), ShadowToast.getTextOfLatestToast());
        assertNull(store.lastRequest("app/v2/sendCode"));

        Steps.type(login, R.id.et_login_mobile, MOBILE);
        login.findViewById(R.id.tv_login_get_verification_code).performClick();
        // The label turns into the countdown once the send succeeds.
        TestSupport.waitFor("the countdown", () -> "60s".equals(Steps.text(login, R.id.tv_login_get_verification_code)));
        Model.Request sent = store.lastRequest("app/v2/sendCode");
        assertEquals(MOBILE, sent.params.get("mobile"));
        // The request carries type 15 along with the mobile.
        assertEquals("15", sent.params.get("type"));
        assertNotNull(store.lastSmsCode(MOBILE));

        // Thirty seconds of main-looper time move the countdown from 60s to 30s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30s", Steps.text(login, R.id.tv_login_get_verification_code));
        login.findViewById(R.id.tv_login_get_verification_code).performClick();
        // A tap during the countdown sends nothing, so only one request exists.
        assertEquals(1, store.requests("app/v2/sendCode").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After the full 60 seconds, the label returns to the get-code string.
        assertEquals(login.getString(R.string.get_verification_code), Steps.text(login, R.id.tv_login_get_verification_code));

        // The server refuses a number that only looks right, and its message is shown.
        Steps.type(login, R.id.et_login_mobile, "23456789012");
        login.findViewById(R.id.tv_login_get_verification_code).performClick();
        TestSupport.waitFor("the refusal", () -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The code pictures (server times) the app fetched for the mobile. */
    private long pictures() {
        // Each picture is fetched under /app/imgcode/ plus the mobile and a varying last segment,
        // so counting distinct paths counts pictures, and repeated requests for the same path
        // count once.
        return store.requests().stream().map(r -> r.path).filter(p -> p.startsWith("/app/imgcode/" + MOBILE + "/"))
                .distinct().count();
    }

    private static void typeInPopup(PopupWindow popup, String code) {
        ((TextView) popup.getContentView().findViewById(R.id.et_popup_validate_code)).setText(code);
        popup.getContentView().findViewById(R.id.tv_popup_validate_code_confirm).performClick();
    }

    @Test
    public void imageCheckShowsTheServersPictureAndSendsTheTypedCode() {
        // Makes the server demand an image check before it sends an SMS to MOBILE.
        store.requireImageCheck(MOBILE);
        LoginActivity login = Screens.openLogin();
        Steps.type(login, R.id.et_login_mobile, MOBILE);
        login.findViewById(R.id.tv_login_get_verification_code).performClick();

        TestSupport.waitFor("the picture check", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ImageView picture = popup.getContentView().findViewById(R.id.iv_popup_validate_code_image);
        // The picture loads after the popup shows, so the test waits for its drawable.
        TestSupport.waitFor("the code picture", () -> picture.getDrawable() != null);
        assertEquals(1, pictures());
        // No SMS code is sent while the check is open.
        assertNull(store.lastSmsCode(MOBILE));

        String first = store.imageCheckCode(MOBILE);
        // Appending a digit makes the typed code differ from the expected one.
        typeInPopup(popup, first + "9");
        TestSupport.waitFor("the refusal", () -> "图形验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code fetches a fresh picture, which becomes the second distinct path.
        TestSupport.waitFor("a new picture", () -> pictures() == 2);
        assertTrue(popup.isShowing());
        assertNull(store.lastSmsCode(MOBILE));

        // The expected code is read again because the new picture has its own code.
        String shown = store.imageCheckCode(MOBILE);
        typeInPopup(popup, shown);
        TestSupport.waitFor("the countdown", () -> "60s".equals(Steps.text(login, R.id.tv_login_get_verification_code)));
        // The send request carries the typed picture code as verifCode.
        assertEquals(shown, store.lastRequest("app/v2/sendCode").params.get("verifCode"));
        assertFalse(popup.isShowing());
        assertNotNull(store.lastSmsCode(MOBILE));
    }
}
