/*
 * Covers SMS-code login from the home screen. A successful sign-in saves the token in App.token
 * and in preferences, and later home requests carry it. The user icon then opens the personal
 * center for that member. A wrong code leaves the guest token in place and creates no member.
 * importPartnerCars seeds partner-registered cars, some already owned by another member, signs in,
 * lets the import panel run and returns the result screen. identifying then checks the
 * identify-car screen opened for a failed car.
 */
package com.landeza.paipaicar.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.landeza.paipaicar.App;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.been.CodeLogin;
import com.landeza.paipaicar.ui.account.IdentifyCarActivity;
import com.landeza.paipaicar.ui.account.PersonalCenterActivity;
import com.landeza.paipaicar.ui.login.ImportCarResultActivity;
import com.landeza.paipaicar.ui.login.LoginActivity;
import com.landeza.paipaicar.ui.main.MainActivity;
import com.landeza.paipaicar.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Model;
import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class CodeLoginTest {

    private static final String MOBILE = "13800138000";
    /**
     * The server data used both to seed members and cars and to read back requests and sent SMS
     * codes.
     */
    private final Store store = StandInServer.store();

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /**
     * Fills the login screen's mobile, code-request, code and submit views through Screens.signIn,
     * always with MOBILE.
     */
    private static void signIn(LoginActivity login) {
        Screens.signIn(login, R.id.et_login_mobile, R.id.tv_login_get_verification_code,
                R.id.et_login_input_verification_code, R.id.tv_login_btn, MOBILE);
    }

    @Test
    public void codeLoginSavesTheSessionAndUsesIt() {
        ActivityController<MainActivity> main = TestSupport.launch();
        main.get().findViewById(R.id.main_iv_user_icon).performClick();
        LoginActivity login = Steps.follow(main.get(), LoginActivity.class);
        signIn(login);
        // The login screen closing marks a finished login, and the checks below only hold after
        // it.
        TestSupport.waitFor("the login screen to close", login::isFinishing);

        Model.Member member = store.memberByMobile(MOBILE);
        String token = store.tokenOf(member.id);
        assertEquals(token, App.token);
        // The token is read back from preferences under the key Token, with an empty default so
        // that a missing entry fails the comparison.
        assertEquals(token, PrefsHelper.getPrefs().getString("Token", ""));
        // Pausing and resuming home makes it request its data again, and that request must now
        // carry the member's token.
        main.pause().resume();
        TestSupport.waitFor("home data as the user", () -> token.equals(store.lastRequest("app/get").params.get("token")));
        main.get().findViewById(R.id.main_iv_user_icon).performClick();
        // With a session, the same icon no longer opens login but starts the personal center,
        // passing the member id as userId.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(member.id, next.getStringExtra("userId"));
    }

    @Test
    public void aWrongCodeIsRefusedAndKeepsTheGuestSession() {
        LoginActivity login = Screens.openLogin();
        // The token held before any login, which must survive the refused attempt.
        String guest = App.token;
        Steps.type(login, R.id.et_login_mobile, MOBILE);
        login.findViewById(R.id.tv_login_get_verification_code).performClick();
        TestSupport.waitFor("the SMS code", () -> store.lastSmsCode(MOBILE) != null);
        // Picks a code that cannot be the one sent: if the server sent 000000 the test types
        // 111111, and otherwise it types 000000.
        Steps.type(login, R.id.et_login_input_verification_code, "000000".equals(store.lastSmsCode(MOBILE)) ? "111111" : "000000");
        login.findViewById(R.id.tv_login_btn).performClick();
        // The refusal arrives as a toast carrying the server's message, and the screen stays open.
        TestSupport.waitFor("the refusal", () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals(guest, App.token);
        assertNull(store.memberByMobile(MOBILE));
    }

    /**
     * Partner businesses registered two cars for my mobile, of which another owner already added
     * the first (taken) ones; I log in, the import runs and its result opens.
     */
    private ImportCarResultActivity importPartnerCars(int taken) {
        // The other owner, who will already hold the first taken cars.
        Model.Member other = store.createMember("13900139000", null);
        String[][] cars = {{"粤B12345", "101"}, {"粤B67890", "201"}};
        for (int i = 0; i < cars.length; i++) {
            // With taken = 1 only the first plate goes to the other member; with taken = 2 both
            // do, so every partner car later fails to import.
            if (i < taken) {
                store.addCar(other.id, cars[i][0], cars[i][1], "2018-01");
            }
            // Each car is registered for MOBILE as a partner car whether or not it is taken.
            store.addPartnerCar(MOBILE, cars[i][0], cars[i][1], "2018-01", "1000");
        }
        LoginActivity login = Screens.openLogin();
        signIn(login);
        TestSupport.waitFor("the import panel", () -> login.findViewById(R.id.ll_login_import_anim_page).getVisibility() == View.VISIBLE);
        // The panel states the number of partner cars, two here, not the number that will succeed.
        assertEquals("正在为您导入合作商户登记的2辆爱车", Steps.text(login, R.id.tv_import_car_dialog_desc));
        // Runs four seconds of delayed main-looper work, after which the login screen must have
        // finished and started the result screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(login.isFinishing());
        return Steps.follow(login, ImportCarResultActivity.class);
    }

    /** The car identification opened from the result, with the failed car it is for. */
    private static String identifying(ImportCarResultActivity result) {
        Intent identify = shadowOf(result).getNextStartedActivity();
        assertEquals(IdentifyCarActivity.class.getName(), identify.getComponent().getClassName());
        assertTrue(result.isFinishing());
        // Returns the plate of the first entry in addFailNoAuthCars of the CodeLogin passed as the
        // codelogin extra.
        return ((CodeLogin) identify.getSerializableExtra("codelogin")).addFailNoAuthCars.get(0).plateno;
    }

    @Test
    public void partnerCarsAreImportedAndTheFailedOneCanBeIdentified() {
        ImportCarResultActivity result = importPartnerCars(1);
        assertEquals("成功导入1辆爱车，1辆导入失败", Steps.text(result, R.id.tv_import_car_desc));
        // The stored plate 粤B12345 is shown with a dash after its second character, as 粤B-12345.
        assertEquals("粤B-12345 已被其他车主添加，认证后可导入", Steps.text(result, R.id.tv_import_car_failure_desc_first));
        // Only the untaken car was added to the new member.
        assertEquals(1, store.carsOf(store.memberByMobile(MOBILE).id).size());

        result.findViewById(R.id.tv_import_car_left_btn).performClick();
        // The left button starts a dial intent for the fixed number checked below.
        Intent dial = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0000-00000000", dial.getDataString());
        result.findViewById(R.id.tv_import_car_right_btn).performClick();
        // With a single failed car, the right button goes straight to identification for that car.
        assertEquals("粤B-12345", identifying(result));
    }

    @Test
    public void withTwoFailedCarsThePlatePanelChoosesTheCar() {
        ImportCarResultActivity result = importPartnerCars(2);
        // With two failed cars, the right button shows a plate-choice panel instead of leaving the
        // screen.
        result.findViewById(R.id.tv_import_car_right_btn).performClick();
        assertEquals(View.VISIBLE, result.findViewById(R.id.ll_import_car_result_next).getVisibility());
        assertEquals("粤B-67890", Steps.text(result, R.id.tv_import_car_identify_car_btn_second));
        // Tapping the second plate opens identification for that car.
        result.findViewById(R.id.tv_import_car_identify_car_btn_second).performClick();
        assertEquals("粤B-67890", identifying(result));
    }
}
