/*
 * Robolectric tests of the left drawer opened from the title bar's left icon: once on a car's page
 * seen by a signed-in member, and once on another member's garage reached by a guest. Each test
 * starts from a fresh store with one owner whose car has picture 1 as its photo, so opening a car
 * page with that picture lands on that car. The tests check what the drawer shows and which
 * activity, popup or preference change each entry causes.
 */
package com.landeza.paipaicar.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.landeza.paipaicar.App;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.account.MyCarGarageActivity;
import com.landeza.paipaicar.ui.account.PersonalCenterActivity;
import com.landeza.paipaicar.ui.account.ScanInfoActivity;
import com.landeza.paipaicar.ui.account.SetActivity;
import com.landeza.paipaicar.ui.login.LoginActivity;
import com.landeza.paipaicar.ui.main.MainActivity;
import com.landeza.paipaicar.ui.main.ScanCarActivity;
import com.landeza.paipaicar.util.PrefsHelper;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Model;
import standin.StandInServer;

/** The left drawer of a car's page and of another member's garage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeftMenuTest {

    /**
     * Owner of the car both tests reach; set anew in setUp for every test.
     */
    private Model.Member owner;

    @After
    public void settle() {
        // JUnit runs this after every test, whether it passed or failed.
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        // Called first, before anything is added to StandInServer's store.
        TestSupport.freshServer();
        owner = StandInServer.store().createMember("13800000001", "阿杰");
        // The car's photo is picture 1, and both tests open a car page with the same picture to
        // reach this car.
        Steps.carWithPhoto(owner, "粤B11111", Steps.picture(1));
    }

    @Test
    public void theCarPagesDrawerShowsMeAndLeadsToEachPart() {
        // A second member with an avatar and a car of their own, so the drawer has a name, a
        // picture and a car to show.
        Model.Member me = StandInServer.store().createMember("13900000002", "小白");
        me.logo = StandInServer.store().putImage("avatar/me.png", Steps.picture(8));
        Model.Car mine = StandInServer.store().addCar(me.id, "粤B33333", "201", "2019-01-01");
        // Gives this member's car a received likeOrStep from the owner; after it the drawer's car
        // red point is expected to be visible.
        TestSupport.post(owner, "snsCar/likeOrStep", "carId", mine.id, "animationId", "3");
        ScanInfoActivity page = Steps.openCarPage(me, Steps.picture(1));

        page.findViewById(R.id.iv_title_left).performClick();
        ImageView label = page.findViewById(R.id.iv_left_menu_my_car_desc);
        // The assertions below need the car label shown and the avatar drawn as a RoundedDrawable,
        // so the test waits for both together.
        TestSupport.waitFor("my menu", () -> label.getVisibility() == View.VISIBLE
                && ((ImageView) page.findViewById(R.id.iv_left_menu_account_icon)).getDrawable()
                instanceof RoundedBitmapDisplayer.RoundedDrawable);
        assertEquals("小白", Steps.text(page.findViewById(android.R.id.content), R.id.tv_left_menu_username));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_left_menu_car_red_point).getVisibility());
        // Compares pixels with the prompt_label_adopt mipmap decoded from the same resources,
        // because two separately decoded drawables are never equal objects.
        assertTrue(((BitmapDrawable) label.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(page.getResources(), R.mipmap.prompt_label_adopt)));

        // Each of these three entries is expected to start the named activity from the car page.
        assertEquals(SetActivity.class.getName(), Steps.opened(page, R.id.ll_left_menu_set));
        assertEquals(ScanCarActivity.class.getName(), Steps.opened(page, R.id.ll_left_menu_recognition_car));
        assertEquals(MyCarGarageActivity.class.getName(), Steps.opened(page, R.id.ll_left_menu_my_garage));
        // Checked by hand rather than through Steps.opened because the intent's userId extra must
        // also be this member's id.
        page.findViewById(R.id.tv_left_menu_check_edit).performClick();
        Intent own = shadowOf(page).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), own.getComponent().getClassName());
        assertEquals(me.id, own.getStringExtra("userId"));
        page.findViewById(R.id.ll_left_menu_invite_friends).performClick();
        // Invite friends starts no activity; it opens the share popup, recognised by its moments
        // button.
        assertNotNull(Steps.popup().findViewById(R.id.ll_popup_share_moments));

        // The guide entry clears ScanInfoMask and Main_Mask_Camera. Both then read as "" even with
        // "x" as the default, so the keys are still present, holding empty values.
        assertEquals("ScanInfoMask", PrefsHelper.getPrefs().getString("ScanInfoMask", ""));
        assertEquals(MainActivity.class.getName(), Steps.opened(page, R.id.ll_left_menu_guide));
        assertEquals("", PrefsHelper.getPrefs().getString("ScanInfoMask", "x"));
        assertEquals("", PrefsHelper.getPrefs().getString("Main_Mask_Camera", "x"));
        // The guide entry also finishes the car page after opening MainActivity.
        assertTrue(page.isFinishing());
    }

    @Test
    public void theOtherGaragesDrawerSendsAGuestToLogInForTheirOwnPage() {
        // No member is passed to launch, so the member found below by App.token is the guest.
        ScanInfoActivity page = Steps.openCarPage(TestSupport.launch().get(), Steps.picture(1));
        Model.Member guest = StandInServer.store().memberByToken(App.token);
        Activity garage = Steps.likeThenOpenGarage(page);

        garage.findViewById(R.id.iv_title_left).performClick();
        // The drawer has loaded once its username equals the guest's userName.
        TestSupport.waitFor("my menu", () -> guest.userName.equals(
                Steps.text(garage.findViewById(android.R.id.content), R.id.tv_left_menu_username)));
        // For a guest, the avatar leads to LoginActivity instead of a personal page.
        assertEquals(LoginActivity.class.getName(), Steps.opened(garage, R.id.iv_left_menu_account_icon));
        garage.findViewById(R.id.ll_left_menu_invite_friends).performClick();
        assertNotNull(Steps.popup().findViewById(R.id.ll_popup_share_wechat));
        // The main page entry opens MainActivity and finishes the garage.
        assertEquals(MainActivity.class.getName(), Steps.opened(garage, R.id.ll_left_menu_main_page));
        assertTrue(garage.isFinishing());
    }
}
