package com.landeza.paipaicar.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.account.ScanInfoActivity;
import com.landeza.paipaicar.ui.login.LoginActivity;
import com.landeza.paipaicar.ui.main.MainActivity;
import com.landeza.paipaicar.ui.main.ScanCarActivity;
import com.landeza.paipaicar.util.FileUploader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.Model;
import standin.StandInServer;

/** The login area's steps through the app's own screens. */
final class Screens {

    private Screens() {
    }

    /** Starts the app as a guest and taps home's user icon, which opens the login screen. */
    static LoginActivity openLogin() {
        MainActivity main = TestSupport.launch().get();
        main.findViewById(R.id.main_iv_user_icon).performClick();
        return follow(main, LoginActivity.class);
    }

    /**
     * From the app's start as viewer: home's "take photo", then a gallery photo showing the car
     * (the car's own stored photo), and the car's page the scan opens.
     */
    static ScanInfoActivity openCarPage(Model.Member viewer, Model.Car car) throws IOException {
        BufferedImage img = new BufferedImage(240, 200, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16; i++) {
            int g = i % 3 == 0 || i % 5 == 1 ? 40 : 210;
            Graphics2D pen = img.createGraphics();
            pen.setColor(new Color(g, g, g));
            pen.fillRect(i % 4 * 60, i / 4 * 50, 60, 50);
        }
        File photo = new File(FileUploader.cameraDir, "IMG_0001.png");
        photo.getParentFile().mkdirs();
        ImageIO.write(img, "png", photo);
        StandInServer.store().addCarPhoto(car.id, Files.readAllBytes(photo.toPath()));

        MainActivity main = TestSupport.launchAs(viewer).get();
        main.findViewById(R.id.main_iv_take_photo).performClick();
        ScanCarActivity scan = follow(main, ScanCarActivity.class);
        scan.findViewById(R.id.iv_scan_car_photos).performClick();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(photo.getPath());
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("picker_result", picked));
        TestSupport.waitFor("the car's page", () -> shadowOf(scan).peekNextStartedActivity() != null);
        ScanInfoActivity page = follow(scan, ScanInfoActivity.class);
        TestSupport.waitFor("the car", () -> text(page, R.id.tv_title_txt).endsWith("的车库"));
        return page;
    }

    /** Like TestSupport.waitFor, but the main looper's clock runs too (animations). */
    static void play(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The content of the popup showing last, or null. */
    static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null || !p.isShowing() ? null : p.getContentView();
    }

    /** Builds the activity of the given class that the screen started last. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Asks for an SMS code for the mobile, types the code the server sent and submits. */
    static void signIn(Activity a, int mobileId, int getCodeId, int codeId, int submitId, String mobile) {
        type(a, mobileId, mobile);
        a.findViewById(getCodeId).performClick();
        TestSupport.waitFor("the SMS code", () -> StandInServer.store().lastSmsCode(mobile) != null);
        type(a, codeId, StandInServer.store().lastSmsCode(mobile));
        a.findViewById(submitId).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
