/*
 * Robolectric tests follow the path from the home screen's camera to a car's page, and what that
 * page then does. A shot or a picked photo either starts ScanInfoActivity for the car whose stored
 * photo it matches, or stays on the camera with a toast asking for another shot. The tests then
 * check the page's owner and car details, the like and step buttons with their animations, coins
 * and popups, a rating the server refuses, and a page whose load failed. Each test starts from a
 * fresh store holding an owner, a car photographed as picture 1, and a second member who scans and
 * rates.
 */
package com.landeza.paipaicar.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.been.MemberCar;
import com.landeza.paipaicar.been.ScanCarPlantNo;
import com.landeza.paipaicar.ui.account.OtherGarageActivity;
import com.landeza.paipaicar.ui.account.ScanInfoActivity;
import com.landeza.paipaicar.ui.main.ScanCarActivity;
import com.landeza.paipaicar.util.FileUploader;
import com.lling.photopicker.PhotoPickerActivity;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;

import standin.Model;
import standin.StandInServer;
import standin.Store;

/** Photographing a car from home, and the car's page it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CarSteps.JpegEncoder.class)
public class PhotographCarTest {

    /**
     * Owner of car; the page's title, sex, age, city and avatar come from this member.
     */
    private Model.Member owner;
    /**
     * Car whose stored photo is picture 1, so Steps.openCarPage with picture 1 reaches it.
     */
    private Model.Car car;
    /**
     * Member who shoots photos and rates; never the owner, so each rating goes to someone else's
     * car.
     */
    private Model.Member me;

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        // Called before anything is added to StandInServer's store.
        TestSupport.freshServer();
        owner = StandInServer.store().createMember("13800000001", "阿杰");
        car = Steps.carWithPhoto(owner, "粤B11111", Steps.picture(1));
        me = StandInServer.store().createMember("13900000002", "小白");
    }

    @Test
    public void photographingACarOpensThePageOfTheCarItShows() {
        // A second car with picture 2, so the shot must pick the matching car out of two, not just
        // the only one.
        Model.Car shown = Steps.carWithPhoto(owner, "粤B22222", Steps.picture(2));
        ScanCarActivity scan = CarSteps.openCamera(TestSupport.launchAs(me).get());
        CarSteps.shoot(scan, Steps.picture(2));

        // Peeking leaves the started intent in place for getNextStartedActivity on the next line
        // to take.
        TestSupport.waitFor("the car's page", () -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent page = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanInfoActivity.class.getName(), page.getComponent().getClassName());
        // The page is told which car and owner it shows through the serializable scanInfo extra.
        // Here those must be the car that matches picture 2 and its owner.
        ScanCarPlantNo scanInfo = (ScanCarPlantNo) page.getSerializableExtra("scanInfo");
        assertEquals(shown.id, scanInfo.getCarId());
        assertEquals(owner.id, scanInfo.getMemberExtraId());
    }

    @Test
    public void aPickedPhotoOfNoKnownCarAsksForAnotherShot() throws IOException {
        ScanCarActivity scan = CarSteps.openCamera(TestSupport.launchAs(me).get());
        // Written into FileUploader.cameraDir as the file to pick. Picture 2 matches no car in
        // this test, since only picture 1 is stored.
        File photo = new File(FileUploader.cameraDir, "IMG_0001.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(Steps.picture(2));
        }

        scan.findViewById(R.id.iv_scan_car_photos).performClick();
        Intent picker = shadowOf(scan).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is expected to allow exactly one photo.
        assertEquals(1, picker.getIntExtra("max_num", 0));
        ArrayList<String> picked = new ArrayList<String>(Arrays.asList(photo.getPath()));
        // Delivers a picker result holding this file's path, as if the user had chosen it.
        shadowOf(scan).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", picked));

        TestSupport.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未识别到车牌号，请重新拍摄", ShadowToast.getTextOfLatestToast());
        // The photo was still uploaded: carUrl is Store.IMAGE_BASE followed by a key, and cutting
        // that prefix off must give a file the store holds. For example, IMAGE_BASE + "k" gives
        // "k".
        String scanned = StandInServer.store().lastRequest("snsCar/scanPlate").params.get("carUrl");
        assertNotNull(StandInServer.store().file(scanned.substring(Store.IMAGE_BASE.length())));
        // No car page is started for an unmatched photo.
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void thePageShowsTheCarItsOwnerAndTheAnimationsSentToIt() {
        // Owner details are set on the model before the page opens, so the page must show these
        // values.
        owner.sex = "女";
        owner.birthday = "1990-05-01";
        owner.city = "深圳";
        owner.logo = StandInServer.store().putImage("avatar/owner.png", Steps.picture(9));
        // Gives the car a received animation before the page is opened.
        TestSupport.post(me, "snsCar/likeOrStep", "carId", car.id, "animationId", "3");

        ScanInfoActivity page = Steps.openCarPage(me, Steps.picture(1));

        View v = page.getWindow().getDecorView();
        assertEquals("阿杰的车库", Steps.text(v, R.id.tv_title_txt));
        // The page asked app/snsCar/likeIndex for this car's id.
        assertEquals(car.id, StandInServer.store().lastRequest("app/snsCar/likeIndex").params.get("carId"));
        assertEquals("奥迪A4L", Steps.text(v, R.id.tv_scan_info_car_seris_name));
        assertEquals("￥29.98-44.98万", Steps.text(v, R.id.tv_scan_info_car_seris_value));
        assertEquals("女", Steps.text(v, R.id.tv_scan_info_accout_sex));
        // Age is the number of whole years since the birthday. For example, on 30 April of year Y
        // it is Y−1991, and from 1 May it is Y−1990.
        assertEquals(Period.between(LocalDate.of(1990, 5, 1), LocalDate.now()).getYears() + "岁",
                Steps.text(v, R.id.tv_scan_info_accout_age));
        assertEquals("深圳", Steps.text(v, R.id.tv_scan_info_account_add));
        // The owner's avatar must be a RoundedDrawable and both car images must be set before the
        // test goes on.
        TestSupport.waitFor("the pictures", () -> ((ImageView) v.findViewById(R.id.iv_scan_info_accout_icon)).getDrawable()
                instanceof RoundedBitmapDisplayer.RoundedDrawable
                && ((ImageView) v.findViewById(R.id.iv_scan_info_car_bg)).getDrawable() != null
                && ((ImageView) v.findViewById(R.id.iv_scan_info_car_icon)).getDrawable() != null);
        // A garage popup is already open on arrival, recognised by its close view.
        assertNotNull(Steps.popup().findViewById(R.id.view_popup_garage_close));
    }

    @Test
    public void aLikePlaysItsAnimationGivesCoinsAndLeadsToTheOwnersGarage() {
        ScanInfoActivity page = Steps.openCarPage(me, Steps.picture(1));

        // The animation view is visible at once after the tap, before any answer is awaited.
        page.findViewById(R.id.iv_scan_info_heart).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.animation_view).getVisibility());
        // The standing popup comes only after the like's animation, and its go-on button
        // identifies it.
        TestSupport.playUntil("the owner's standing", () -> Steps.popup() != null
                && Steps.popup().findViewById(R.id.iv_popup_garage_info_gono) != null);

        String animation = StandInServer.store().lastRequest("snsCar/likeOrStep").params.get("animationId");
        // A like uses animation 3 or 4. The actual id is the failure message, so a wrong value is
        // shown.
        assertTrue(animation, Arrays.asList("3", "4").contains(animation));
        assertEquals("金币+1", ShadowToast.getTextOfLatestToast());
        View standing = Steps.popup();
        // After this single like: level 1, one like, no steps, and no owners beaten.
        assertEquals("Lv.1", Steps.text(standing, R.id.tv_popup_garage_info_level));
        assertEquals("1", Steps.text(standing, R.id.tv_popup_garage_info_like_num));
        assertEquals("0", Steps.text(standing, R.id.tv_popup_garage_info_step_num));
        assertEquals("超过了0%的车主", Steps.text(standing, R.id.tv_popup_garage_info_which_more));

        // Go-on opens the owner's garage, carrying the car in the MemberCar extra mTcm, and
        // finishes the page.
        standing.findViewById(R.id.iv_popup_garage_info_gono).performClick();
        Intent garage = shadowOf(page).getNextStartedActivity();
        assertEquals(OtherGarageActivity.class.getName(), garage.getComponent().getClassName());
        assertEquals(car.id, ((MemberCar) garage.getSerializableExtra("mTcm")).getCarId());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aStepAfterALikePlaysItsAnimationAndItsResultOffersToShareTheCar() {
        ScanInfoActivity page = Steps.openCarPage(me, Steps.picture(1));
        page.findViewById(R.id.iv_scan_info_heart).performClick();
        TestSupport.playUntil("the like's result", () -> Steps.popup() != null
                && Steps.popup().findViewById(R.id.iv_popup_garage_info_gono) != null);
        // Dismissing the like's popup means the next popup checks see the step's result rather
        // than the like's.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        page.findViewById(R.id.iv_scan_info_bad).performClick();
        // Fire visibility is read right after the tap, before the step's request is awaited.
        boolean fire = page.findViewById(R.id.iv_scan_info_fire).getVisibility() == View.VISIBLE;
        // Two likeOrStep requests: the earlier like and now the step.
        TestSupport.waitFor("the step", () -> StandInServer.store().requests("snsCar/likeOrStep").size() == 2);
        String animation = StandInServer.store().lastRequest("snsCar/likeOrStep").params.get("animationId");
        // A step uses animation 1 or 2.
        assertTrue(animation, Arrays.asList("1", "2").contains(animation));
        // The fire icon shows exactly when the step used animation 2. For example, animation "1"
        // expects fire to be false.
        assertEquals("2".equals(animation), fire);
        TestSupport.playUntil("the owner's standing", () -> Steps.popup() != null
                && Steps.popup().findViewById(R.id.iv_popup_garage_info_step) != null);
        assertEquals("1", Steps.text(Steps.popup(), R.id.tv_popup_garage_info_step_num));

        View shareButton = Steps.popup().findViewById(R.id.iv_popup_garage_info_step);
        assertEquals(View.VISIBLE, shareButton.getVisibility());
        // The step result's share button opens the share popup, recognised by its WeChat entry.
        shareButton.performClick();
        View share = Steps.popup();
        assertNotNull(share.findViewById(R.id.ll_popup_share_wechat));
        // Cancelling the share still leads to the owner's garage for the same car.
        share.findViewById(R.id.tv_popup_share_cancel).performClick();
        Intent garage = shadowOf(page).getNextStartedActivity();
        assertEquals(OtherGarageActivity.class.getName(), garage.getComponent().getClassName());
        assertEquals(car.id, ((MemberCar) garage.getSerializableExtra("mTcm")).getCarId());
    }

    @Test
    public void aRatingTheServerRefusesShowsNoEarlierResult() {
        ScanInfoActivity page = Steps.openCarPage(me, Steps.picture(1));
        page.findViewById(R.id.iv_scan_info_heart).performClick();
        TestSupport.playUntil("the like's result", () -> Steps.popup() != null
                && Steps.popup().findViewById(R.id.iv_popup_garage_info_gono) != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // Clears the coins toast from the first like, so the null toast check below concerns only
        // the refused rating.
        ShadowToast.reset();
        // The owner deletes the car, so the second like reaches the server but is refused.
        TestSupport.post(owner, "snsCar/deleteCar", "carId", car.id);

        page.findViewById(R.id.iv_scan_info_heart).performClick();
        TestSupport.waitFor("the refusal", () -> StandInServer.store().requests("snsCar/likeOrStep").size() == 2);
        // Five seconds of main-looper time give any late popup or toast a chance to appear before
        // the null checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(Steps.popup());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageThatFailedToLoadLeavesTheOwnerAndInviteAlone() {
        ScanCarActivity scan = CarSteps.openCamera(TestSupport.launchAs(me).get());
        CarSteps.shoot(scan, Steps.picture(1));
        TestSupport.waitFor("the car's page", () -> shadowOf(scan).peekNextStartedActivity() != null);
        // The car is deleted after the shot matched it but before the page opens, so the page's
        // likeIndex request fails.
        TestSupport.post(owner, "snsCar/deleteCar", "carId", car.id);
        ScanInfoActivity page = Steps.follow(scan, ScanInfoActivity.class);
        TestSupport.waitFor("the refusal", () -> StandInServer.store().lastRequest("app/snsCar/likeIndex") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // With the load failed, neither the owner's info row nor invite friends may start an
        // activity or open a popup.
        page.findViewById(R.id.rl_sacn_info_user_info_item).performClick();
        page.findViewById(R.id.ll_left_menu_invite_friends).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertNull(Steps.popup());
    }

    @Test
    public void theCameraStaysReadyAfterAWindowCoversItAWhile() {
        Steps.carWithPhoto(owner, "粤B22222", Steps.picture(2));
        ScanCarActivity scan = CarSteps.openCamera(TestSupport.launchAs(me).get());
        // A pause followed by a resume, as when another window covers the camera; a shot
        // afterwards must still reach the car's page.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(scan);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(scan);
        CarSteps.shoot(scan, Steps.picture(2));

        TestSupport.waitFor("the car's page", () -> shadowOf(scan).peekNextStartedActivity() != null);
        assertEquals(ScanInfoActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPickedFileThatIsNoPictureAsksForAnotherShot() throws IOException {
        ScanCarActivity scan = CarSteps.openCamera(TestSupport.launchAs(me).get());
        File file = new File(FileUploader.cameraDir, "IMG_0002.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Text bytes under a .jpg name give a picked file that is not a picture.
            out.write("not a picture".getBytes("UTF-8"));
        }

        scan.findViewById(R.id.iv_scan_car_photos).performClick();
        ArrayList<String> picked = new ArrayList<String>(Arrays.asList(file.getPath()));
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("picker_result", picked));

        TestSupport.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未识别到车牌号，请重新拍摄", ShadowToast.getTextOfLatestToast());
        // No scanPlate request was sent, so the file was turned down before any recognition was
        // asked for.
        assertNull(StandInServer.store().lastRequest("snsCar/scanPlate"));
    }
}
