/*
 * Drives the car-verification screen against StandInServer's store. Each test creates a member
 * with one car, opens the garage, taps the card's verify entry and builds IdentifyCarActivity from
 * the intent the garage started. A photo is chosen by writing a file into external Pictures
 * storage, tapping a photo view, choosing the popup entry and answering the picker with that path;
 * the activity then writes its copies into FileUploader.cameraDir. Submitting is checked both
 * ways: with a stored request and uploaded files, and with nothing stored when the car is gone or
 * a photo cannot be read.
 */
package com.landeza.paipaicar.garage;

import static com.landeza.paipaicar.Steps.shown;
import static com.landeza.paipaicar.Steps.text;
import static com.landeza.paipaicar.garage.GarageSupport.onTop;
import static com.landeza.paipaicar.garage.GarageSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.account.IdentifyCarActivity;
import com.landeza.paipaicar.ui.account.MyCarGarageActivity;
import com.landeza.paipaicar.util.FileUploader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import standin.Images;
import standin.Model;
import standin.StandInServer;

/** Job 4: verifying a car with its licence and a photo of it. */
@RunWith(RobolectricTestRunner.class)
public class IdentifyCarTest {

    /**
     * Created fresh for every test in setUp; the tests compare their ids with what the server
     * stored.
     */
    Model.Member me;
    Model.Car car;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        me = StandInServer.store().createMember("13800000001", "小王");
        car = StandInServer.store().addCar(me.id, "粤B11111", "101", "2018-01-01");
        // The picked photos are copied into this directory and waitForFile polls it, so it must
        // exist before any pick.
        new File(FileUploader.cameraDir).mkdirs();
    }

    /** The garage's card, then its "verify" entry, with both photos picked and kept. */
    IdentifyCarActivity openWithBothPhotos() throws IOException {
        MyCarGarageActivity g = GarageSupport.openGarage(me);
        // The verify entry lives inside the one-car card, so the card must be shown before the
        // tap.
        TestSupport.waitFor("the card", () -> shown(g.findViewById(R.id.rl_has_one_car)));
        g.findViewById(R.id.ll_one_car_identify).performClick();
        // Robolectric does not launch started activities, so the screen is built by hand from the
        // garage's intent and keeps the car extras put there.
        IdentifyCarActivity a = Robolectric.buildActivity(IdentifyCarActivity.class, started(g).intent).setup().get();
        pick(a, R.id.iv_identify_car_diverID, "licence");
        pick(a, R.id.iv_identify_car_behind, "rear");
        // Submit waits for both files to be written in full; so does the user's tap here.
        Map<String, String> written = ReflectionHelpers.getField(a, "imagePaths");
        TestSupport.waitFor("both files", () -> written.size() == 2);
        return a;
    }

    /** Picks a gallery picture for the photo behind this view ("相册选取"). */
    static void pick(IdentifyCarActivity a, int photoView, String name) throws IOException {
        pick(a, photoView, name + ".png", Images.placeholderPng(name, 64));
    }

    /** The same, with a gallery file of this name and content. */
    static void pick(IdentifyCarActivity a, int photoView, String name, byte[] content) throws IOException {
        // The file sits in external storage's Pictures folder, as a gallery picture would; the
        // parents are created because a fresh run has none.
        File f = new File(Environment.getExternalStorageDirectory(), "Pictures/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        a.findViewById(photoView).performClick();
        // The popup entry opened by the photo tap starts the picker, whose intent started(a) then
        // returns.
        onTop(R.id.tv_popup_comment_report).performClick();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(f.getPath());
        // Answers that picker request with RESULT_OK and a one-path list under picker_result.
        shadowOf(a).receiveResult(started(a).intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("picker_result", paths));
    }

    static void waitForFile(String name) {
        File f = new File(FileUploader.cameraDir, name);
        // A length of 0 also covers the file not existing yet.
        TestSupport.waitFor(name, () -> f.length() > 0);
    }

    @Test
    public void bothPhotosAreUploadedWithTheRequestAndItsResultLaterReachesHome() throws IOException {
        IdentifyCarActivity a = openWithBothPhotos();
        // The sample carousel shows its labels whole.
        View pager = a.findViewById(R.id.identify_car_recycleview);
        TextView label = a.findViewById(R.id.tv_adapter_identify_left);
        int[] p = new int[2];
        int[] l = new int[2];
        pager.getLocationInWindow(p);
        label.getLocationInWindow(l);
        // The label's text layout must fit its own height, and its bottom, in window coordinates,
        // must not pass the pager's bottom; failing either means the label is clipped.
        assertTrue(label.getHeight() >= label.getLayout().getHeight() && l[1] + label.getHeight() <= p[1] + pager.getHeight());

        a.findViewById(R.id.tv_identify_car_btn).performClick();
        // The success panel appearing marks the end of the whole upload and request round trip.
        TestSupport.waitFor("the success panel", () -> shown(a.findViewById(R.id.ll_identify_update_desc)));
        Model.AuthApp app = StandInServer.store().authApps().get(0);
        assertEquals(car.id, app.carId);
        String host = "http://image.uploads.example/";
        // Each stored URL starts with the upload host; stripping that prefix leaves the key the
        // store files the upload under, so non-null means the photo arrived.
        assertNotNull(StandInServer.store().file(app.licenseImg.substring(host.length())));
        assertNotNull(StandInServer.store().file(app.plateImg.substring(host.length())));
        // isAuth is already 1 after submitting, before any review.
        assertEquals(1, StandInServer.store().car(car.id).isAuth);
        a.findViewById(R.id.tv_identify_car_btn1).performClick();
        assertTrue(a.isFinishing());

        // The back office refuses it; home tells the user and offers to verify again.
        StandInServer.store().reviewAuth(car.id, false, "行驶证照片不清晰");
        Activity home = TestSupport.launchAs(me).get();
        TestSupport.waitFor("home's prompt", () -> onTop(R.id.tv_popup_prompt_1_title) != null
                && "车辆认证失败".equals(text(onTop(R.id.tv_popup_prompt_1_title), R.id.tv_popup_prompt_1_title)));
        assertEquals("行驶证照片不清晰", text(onTop(R.id.tv_popup_prompt_1_ctx), R.id.tv_popup_prompt_1_ctx));
        // The prompt's left button must reopen this screen for the same car.
        onTop(R.id.tv_popup_prompt_left).performClick();
        Intent again = started(home).intent;
        assertEquals(IdentifyCarActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(car.id, again.getStringExtra("carId"));
    }

    @Test
    public void aRefusedRequestShowsNoSuccessPanel() throws Exception {
        IdentifyCarActivity a = openWithBothPhotos();
        // Meanwhile the car was deleted on the user's other phone.
        TestSupport.post(me, "snsCar/deleteCar", "carId", car.id);

        a.findViewById(R.id.tv_identify_car_btn).performClick();
        TestSupport.waitFor("the request", () -> StandInServer.store().lastRequest("snsCar/applyAuthXiaoBai") != null);
        // After the request reaches the server, one more second lets its answer come back and be
        // handled.
        long end = System.currentTimeMillis() + 1000;
        TestSupport.waitFor("the answer", () -> System.currentTimeMillis() > end);
        assertFalse(shown(a.findViewById(R.id.ll_identify_update_desc)));
        assertTrue(StandInServer.store().authApps().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUnreadableLicenceFileIsNeitherSentNorACrash() throws IOException {
        MyCarGarageActivity g = GarageSupport.openGarage(me);
        TestSupport.waitFor("the card", () -> shown(g.findViewById(R.id.rl_has_one_car)));
        g.findViewById(R.id.ll_one_car_identify).performClick();
        IdentifyCarActivity a = Robolectric.buildActivity(IdentifyCarActivity.class, started(g).intent).setup().get();
        pick(a, R.id.iv_identify_car_behind, "rear");
        // The rear copy car.jpg must be written first, so any later failure comes from the licence
        // alone.
        waitForFile("car.jpg");
        // crashesDuring gives back what was thrown during the block; empty means picking the text
        // file crashed nothing.
        assertTrue(GarageSupport.crashesDuring(() -> {
            try {
                pick(a, R.id.iv_identify_car_diverID, "licence.jpg", "not a picture".getBytes("UTF-8"));
            } catch (IOException e) {
                // The block cannot throw a checked exception, so a write failure becomes a test
                // failure.
                throw new AssertionError(e);
            }
        }).isEmpty());

        a.findViewById(R.id.tv_identify_car_btn).performClick();
        // Half a second gives a submit time to start an upload; none may happen.
        long end = System.currentTimeMillis() + 500;
        TestSupport.waitFor("a while", () -> System.currentTimeMillis() > end);
        // No upload token was asked for and no request stored, so the unreadable licence stopped
        // the submit before any network step.
        assertTrue(StandInServer.store().requests("v1/tokenUrl").isEmpty());
        assertTrue(StandInServer.store().authApps().isEmpty());
    }
}
