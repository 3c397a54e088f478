/*
 * Checks home's navigation: which screen each icon opens with no session, as a guest and as a
 * member; first-use masks that move to the next hint on each resume; the news red dot driven by a
 * broadcast; and leaving with two back presses. Steps.opened taps a view and gives back the class
 * name of the activity it started. The test that stops the server restarts it in finally.
 */
package com.landeza.paipaicar.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.account.MyCarGarageActivity;
import com.landeza.paipaicar.ui.account.PersonalCenterActivity;
import com.landeza.paipaicar.ui.login.LoginActivity;
import com.landeza.paipaicar.ui.main.MainActivity;
import com.landeza.paipaicar.ui.main.ScanCarActivity;
import com.landeza.paipaicar.ui.news.NewsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import standin.Model;
import standin.StandInServer;
import standin.Store;

/** The home screen's icons, first-use masks, news red dot and back key. */
@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest {

    private Store store;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        store = StandInServer.store();
    }

    @Test
    public void withoutASessionEveryIconOpensLogin() {
        // first launch while the server cannot be reached: the guest login has not come back
        StandInServer.stop();
        try {
            // Built directly rather than through TestSupport.launch, so no session exists when the
            // icons are tapped.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int id : new int[]{R.id.main_iv_take_photo, R.id.main_iv_news, R.id.main_iv_garage,
                    R.id.main_iv_user_icon}) {
                // With no session every icon leads to login, even those a guest may use.
                assertEquals(LoginActivity.class.getName(), Steps.opened(main, id));
            }
        } finally {
            // Restarted even on failure, since every later test needs the server.
            StandInServer.start();
        }
    }

    @Test
    public void aGuestReachesScanNewsAndGarageButNotTheProfile() {
        MainActivity main = TestSupport.launch().get();

        assertEquals(ScanCarActivity.class.getName(), Steps.opened(main, R.id.main_iv_take_photo));
        assertEquals(NewsActivity.class.getName(), Steps.opened(main, R.id.main_iv_news));
        assertEquals(MyCarGarageActivity.class.getName(), Steps.opened(main, R.id.main_iv_garage));
        // The comments dot stays hidden for a guest.
        assertEquals(View.GONE, main.findViewById(R.id.iv_main_new_comments).getVisibility());
        // The profile still needs a real login.
        assertEquals(LoginActivity.class.getName(), Steps.opened(main, R.id.main_iv_user_icon));
    }

    @Test
    public void aMemberWithAMobileOpensTheirProfile() {
        Model.Member member = store.createMember("13700137000", null);
        MainActivity main = TestSupport.launchAs(member).get();

        main.findViewById(R.id.main_iv_user_icon).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), next.getComponent().getClassName());
        // The profile receives the member's id as userId.
        assertEquals(member.id, next.getStringExtra("userId"));
    }

    @Test
    public void firstUseMasksShowOnceEach() {
        ActivityController<MainActivity> controller = TestSupport.launch();
        MainActivity main = controller.get();
        View mask = main.findViewById(R.id.rl_main_mask);

        // The first launch shows the mask with the take-photo hint.
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_main_mask_take_photo_icon).getVisibility());
        mask.performClick();
        assertEquals(View.GONE, mask.getVisibility());

        // A pause and resume moves the mask to the next hint; once the garage hint is dismissed
        // none is left and the mask stays hidden.
        controller.pause().resume();
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_main_mask_my_garage_icon).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_main_mask_take_photo_icon).getVisibility());
        mask.performClick();

        controller.pause().resume();
        assertEquals(View.GONE, mask.getVisibility());
    }

    @Test
    public void newsRedDotFollowsTheBroadcast() {
        Model.Member member = store.createMember("13600136000", null);
        MainActivity main = TestSupport.launchAs(member).get();
        View dot = main.findViewById(R.id.tv_main_news_red_point);
        assertFalse(dot.getVisibility() == View.VISIBLE);

        // news for the member: the server pushes it over chat, the app broadcasts show=1
        Model.Car car = store.addCar(member.id, "粤B11111", "301", "2019-01");
        byte[] photo = "photo".getBytes(StandardCharsets.UTF_8);
        store.applyAuth(member.id, car.id, photo, photo);
        store.reviewAuth(car.id, true, null);
        TestSupport.waitFor("the red dot", () -> dot.getVisibility() == View.VISIBLE);

        // the news screen clears the dots with show=0
        main.sendBroadcast(new Intent("com_landeza_paipaicar_refresh_mainactivitynewpointdata").putExtra("show", 0));
        TestSupport.waitFor("the red dot gone", () -> dot.getVisibility() == View.GONE);
    }

    private static void back(Activity main) {
        // A back press is a down and an up event; both are sent so the activity sees a whole
        // press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = TestSupport.launch().get();

        back(main);
        // The first press only warns and keeps home open.
        assertEquals("再按一次返回键退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press follows at once, inside the two-second window, and finishes home.
        back(main);
        assertTrue(main.isFinishing());
    }
}
