package com.landeza.paipaicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landeza.paipaicar.ui.account.OtherGarageActivity;
import com.landeza.paipaicar.ui.account.ScanInfoActivity;
import com.landeza.paipaicar.ui.main.MainActivity;
import com.landeza.paipaicar.ui.main.ScanCarActivity;
import com.landeza.paipaicar.util.FileUploader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import standin.Model;
import standin.StandInServer;

/** Shared by the job tests: steps through the app's screens, and finding what they show. */
public final class Steps {

    private Steps() {
    }

    /** Builds the activity of the given class that the screen started last. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        return open(from, type).get();
    }

    /** The same, kept as a controller (to pause it while a later screen runs). */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each started screen can be followed once.
        // A second call sees the next one, or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        // A tap that started a different screen fails here, not later.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The screen is built from the started intent, so it gets the extras the app put in.
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Taps the view and returns the class name of the screen it started, or null. */
    public static String opened(Activity from, int id) {
        from.findViewById(id).performClick();
        // This consumes the started intent too, so a follow afterwards finds nothing.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** A photo (PNG): 4x4 blocks, each dark or light at random from the seed. */
    public static byte[] picture(long seed) {
        Random rnd = new Random(seed);
        BufferedImage img = new BufferedImage(240, 200, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16; i++) {
            int g = rnd.nextBoolean() ? 40 : 210;
            // The picture is 240x200 with 16 blocks of 60x50. Block i sits in row i/4 and column
            // i%4, e.g. i=5 covers x 60..119 and y 50..99.
            for (int y = i / 4 * 50; y < i / 4 * 50 + 50; y++) {
                for (int x = i % 4 * 60; x < i % 4 * 60 + 60; x++) {
                    // Grey packed as RGB: g=40 gives 0x282828.
                    img.setRGB(x, y, g << 16 | g << 8 | g);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A car of owner with this photo on the stand-in. */
    public static Model.Car carWithPhoto(Model.Member owner, String plate, byte[] photo) {
        Model.Car car = StandInServer.store().addCar(owner.id, plate, "101", "2018-03-01");
        StandInServer.store().addCarPhoto(car.id, photo);
        return car;
    }

    /** From the app's start as viewer: the page of the car showing in this photo. */
    public static ScanInfoActivity openCarPage(Model.Member viewer, byte[] photo) {
        return openCarPage(TestSupport.launchAs(viewer).get(), photo);
    }

    /** Home's "take photo", then this photo picked from the gallery, and the car's page it opens. */
    public static ScanInfoActivity openCarPage(MainActivity home, byte[] photo) {
        // The picture goes into the camera folder so the path handed back as the gallery's pick
        // names a real file.
        File file = new File(FileUploader.cameraDir, "IMG_0001.png");
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), photo);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        home.findViewById(R.id.main_iv_take_photo).performClick();
        ScanCarActivity scan = follow(home, ScanCarActivity.class);
        scan.findViewById(R.id.iv_scan_car_photos).performClick();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(file.getPath());
        // The scan screen gets the gallery's answer as if the user had picked this one file, under
        // the "picker_result" key.
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("picker_result", picked));
        return carPage(scan);
    }

    /** The car's page the scan screen opens, once it shows the car. */
    public static ScanInfoActivity carPage(ScanCarActivity scan) {
        // peek leaves the intent in place for the follow below.
        TestSupport.waitFor("the car's page", () -> shadowOf(scan).peekNextStartedActivity() != null);
        ScanInfoActivity page = follow(scan, ScanInfoActivity.class);
        // The title ends with the garage suffix only once the car's data has loaded.
        TestSupport.waitFor("the car", () -> text(page, R.id.tv_title_txt).endsWith("的车库"));
        return page;
    }

    /** A like on the car's page, then "go" on the owner's standing it shows: the owner's garage. */
    public static OtherGarageActivity likeThenOpenGarage(ScanInfoActivity page) {
        page.findViewById(R.id.iv_scan_info_heart).performClick();
        // playUntil moves the looper's clock forward as well, which waitFor does not do.
        TestSupport.playUntil("the owner's standing", () -> popup() != null
                && popup().findViewById(R.id.iv_popup_garage_info_gono) != null);
        popup().findViewById(R.id.iv_popup_garage_info_gono).performClick();
        return follow(page, OtherGarageActivity.class);
    }

    /** The content of the popup showing last, or null. */
    public static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A dismissed popup stays the latest one, so isShowing filters it out.
        return p == null || !p.isShowing() ? null : p.getContentView();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /** Lays the view out now at this size, so lists and pagers build their rows. */
    public static void layout(View v, int width, int height) {
        // EXACTLY specs force this size whatever the view's layout params ask for.
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, width, height);
    }

    /** Lays the screen out now. */
    public static void layout(Activity a) {
        layout(a.getWindow().getDecorView(), 1080, 1920);
    }

    /** Row i of a list, after laying the list out. */
    public static View row(RecyclerView list, int i) {
        // The list is laid out 4000 px tall so that many rows are built. findViewByPosition gives
        // null for a row that was not laid out.
        layout(list, 480, 4000);
        return list.getLayoutManager() == null ? null : list.getLayoutManager().findViewByPosition(i);
    }

    /** The first view under root (root included) that matches, or null. */
    public static View find(View root, Predicate<View> match) {
        // Depth-first, and the root is tested before its children.
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), match);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    public static <T extends View> T find(View root, Class<T> type) {
        // Casting null gives null, so no match still returns null.
        return type.cast(find(root, type::isInstance));
    }

    /** The first view under root showing exactly this text, or null. */
    public static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The child of parent (a list row, a page) showing this text somewhere, or null. */
    public static View childWithText(ViewGroup parent, String text) {
        // Only direct children are returned, even when the text sits deeper inside one.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (withText(parent.getChildAt(i), text) != null) {
                return parent.getChildAt(i);
            }
        }
        return null;
    }
}
