/*
 * Robolectric tests of adding a car from the user's own garage, with the plate typed on the app's
 * key grid or taken from a scanned gallery photo. openAddCar goes from home to the garage, taps
 * its add prompt, builds the add screen from the captured intent and opens its plate keyboard.
 * keys, submit and clickBrand drive the key grid, the confirm button's toast checks and the brand
 * and series lists. Every screen is built separately, so each result is read from the finished
 * screen and handed to its starter with receiveResult, following the chain back to the garage.
 * Other tests cover claiming a car registered to another phone, brands that cannot load and a
 * picked file that is not a picture.
 */
package com.landeza.paipaicar.garage;

import static com.landeza.paipaicar.Steps.childWithText;
import static com.landeza.paipaicar.Steps.layout;
import static com.landeza.paipaicar.Steps.shown;
import static com.landeza.paipaicar.Steps.text;
import static com.landeza.paipaicar.Steps.withText;
import static com.landeza.paipaicar.garage.GarageSupport.onTop;
import static com.landeza.paipaicar.garage.GarageSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.been.CarBrand;
import com.landeza.paipaicar.ui.account.AddCarActivity;
import com.landeza.paipaicar.ui.account.AddCarScanActivity;
import com.landeza.paipaicar.ui.account.MyCarGarageActivity;
import com.landeza.paipaicar.ui.account.ScanCarResultActivity;
import com.landeza.paipaicar.ui.account.UpdateCarSeriesActivity;
import com.landeza.paipaicar.util.FileUploader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import standin.Model;
import standin.StandInServer;

/** Jobs 2 and 3: adding a car from the garage, typed or scanned. */
@RunWith(RobolectricTestRunner.class)
public class AddCarTest {

    /**
     * openAddCar sets garage and addIntent, so that tests can deliver the add screen's result back
     * to the garage.
     */
    Model.Member me;
    MyCarGarageActivity garage;
    ShadowActivity.IntentForResult addIntent;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        me = StandInServer.store().createMember("13800000001", "小王");
    }

    /** The garage's add prompt, then the add screen with its plate prefilled and its keyboard up. */
    AddCarActivity openAddCar() {
        garage = GarageSupport.openGarage(me);
        garage.findViewById(R.id.rl_my_car_garage_add_car).performClick();
        // started returns the next intent queued by startActivityForResult, here the one the add
        // prompt queued.
        addIntent = started(garage);
        AddCarActivity a = Robolectric.buildActivity(AddCarActivity.class, addIntent.intent).setup().get();
        // The plate letters show a prefilled "B·" and the province field shows its default
        // character once the screen has loaded.
        TestSupport.waitFor("the prefilled plate", () -> "B·".equals(text(a, R.id.tv_add_car_plantno_unfirst_all)));
        assertEquals("粤", text(a, R.id.tv_add_car_plantno));
        // Tapping the letters part raises the key grid that keys() types on.
        a.findViewById(R.id.tv_add_car_plantno_unfirst_all).performClick();
        return a;
    }

    /** Taps the keys with these texts on the keyboard shown ("" is backspace). */
    static void keys(String... texts) {
        for (String t : texts) {
            // The grid is looked up again for every key because typing can replace the keyboard on
            // top, as after a province key, where the letter and digit grid follows.
            AdapterView<?> grid = (AdapterView<?>) onTop(R.id.gv_keyword);
            int pos = 0;
            // Searches items one by one for an equal text, so the key must be on the grid shown.
            while (!t.equals(grid.getAdapter().getItem(pos))) {
                pos++;
            }
            // Passes a null view and uses the position as the id, as a row tap would.
            grid.performItemClick(null, pos, pos);
        }
    }

    /**
     * Used only for refusals. The one successful confirm is tapped directly, because it ends with
     * the screen finishing instead of a known toast.
     */
    static void submit(Activity a, String expectedToast) {
        a.findViewById(R.id.tv_identify_car_btn).performClick();
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Skips rows that are not CarBrand, so other adapter items are passed over. If no row has the
     * name, the test fails with an AssertionError.
     */
    static void clickBrand(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CarBrand && name.equals(((CarBrand) item).name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void typedPlateChosenSeriesAndBuyDateAddTheCarToTheGarage() {
        AddCarActivity a = openAddCar();
        // With only the prefilled letter and no digits, the confirm button refuses the plate.
        submit(a, "请输入正确的车牌");
        // Three backspaces leave the province field empty, so deleting runs back past the letters
        // into the province.
        keys("", "", "");
        assertEquals("", text(a, R.id.tv_add_car_plantno));
        // A province, then a letter, then five digits. The letters field shows them as "A·12345",
        // while the lookup below sends "京A-12345".
        keys("京", "A", "1", "2", "3", "4", "5");
        assertEquals("A·12345", text(a, R.id.tv_add_car_plantno_unfirst_all));
        // A complete plate sends the matchPlatNo lookup by itself, before any confirm.
        TestSupport.waitFor("the lookup", () -> StandInServer.store().lastRequest("app/snsCar/matchPlatNo") != null);
        assertEquals("京A-12345", StandInServer.store().lastRequest("app/snsCar/matchPlatNo").params.get("platNo"));
        submit(a, "请选择爱车车型");

        a.findViewById(R.id.rl_add_car_series_name).performClick();
        ShadowActivity.IntentForResult pick = started(a);
        // The series picker is built from the intent queued by the series row tap.
        UpdateCarSeriesActivity s = Robolectric.buildActivity(UpdateCarSeriesActivity.class, pick.intent).setup().get();
        ListView brands = (ListView) s.findViewById(R.id.country_lvcountry);
        TestSupport.waitFor("the brands", () -> brands.getAdapter() != null);
        // index "0" asks for brands, and "1" below asks for the series of the chosen brand.
        assertEquals("0", StandInServer.store().lastRequest("snsCar/getCarBrandAndSey").params.get("index"));
        clickBrand(brands, "本田");
        // The series list lies in the newest window that holds it, which is why onTop is used
        // instead of the picker's own views.
        ListView series = (ListView) onTop(R.id.lv_car_series_info);
        TestSupport.waitFor("the series", () -> series.getAdapter().getCount() > 0);
        assertEquals("1", StandInServer.store().lastRequest("snsCar/getCarBrandAndSey").params.get("index"));
        clickBrand(series, "雅阁");
        // Choosing a series finishes the picker, and its result is then copied back to the add
        // screen by hand.
        assertTrue(s.isFinishing());
        shadowOf(a).receiveResult(pick.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("雅阁", text(a, R.id.tv_add_car_series_name));
        submit(a, "请选择购车日期");

        a.findViewById(R.id.tv_add_car_buy_time).performClick();
        // Confirming the date dialog unchanged keeps its default date, which the next lines expect
        // to be today.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // Locale.US keeps the digits in the same form as the app's yyyy-MM-dd text.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals(today, text(a, R.id.tv_add_car_buy_time));

        a.findViewById(R.id.tv_identify_car_btn).performClick();
        TestSupport.waitFor("the car added", a::isFinishing);
        // The final save goes through matchPlatNo again, now with the chosen series' id 201 and
        // the buy date.
        Model.Request r = StandInServer.store().lastRequest("app/snsCar/matchPlatNo");
        assertEquals("201", r.params.get("seryId"));
        assertEquals(today, r.params.get("buyTime"));
        // Handing the add screen's result to the garage makes it reload, and it then shows the
        // single-car card with the hyphenated plate.
        shadowOf(garage).receiveResult(addIntent.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        TestSupport.waitFor("the new car", () -> shown(garage.findViewById(R.id.rl_has_one_car)));
        assertEquals("京A-12345", text(garage, R.id.tv_my_garage_car_plantNo));
        assertEquals("雅阁", text(garage, R.id.tv_my_garage_car_name));
    }

    @Test
    public void theProvinceKeyboardOpenedAgainTypesTheEmbassyCharacter() {
        AddCarActivity a = openAddCar();
        // Tapping the province field after a province is already typed reopens the province
        // keyboard.
        a.findViewById(R.id.tv_add_car_plantno).performClick();
        keys("京");
        a.findViewById(R.id.tv_add_car_plantno).performClick();
        keys("使");
        // The embassy key replaces the province typed before instead of being appended.
        assertEquals("使", text(a, R.id.tv_add_car_plantno));
    }

    @Test
    public void aCarRegisteredToAnotherPhoneIsClaimedWithItsMiddleDigits() {
        // The car is registered under another phone number, so adding its plate asks the user to
        // prove they own that number.
        StandInServer.store().addPartnerCar("13912345678", "粤B88888", "101", "2019-05-01", "1000");
        AddCarActivity a = openAddCar();
        // Five digits complete the plate with the prefilled province and letter.
        keys("8", "8", "8", "8", "8");
        // The popup shows the number's first three and last four digits and asks for the four in
        // between.
        TestSupport.waitFor("the phone check", () -> onTop(R.id.et_identify_mobile_start1) != null);
        assertEquals("139", text(onTop(R.id.tv_identify_mobile_start), R.id.tv_identify_mobile_start));
        assertEquals("5678", text(onTop(R.id.tv_identify_mobile_end), R.id.tv_identify_mobile_end));

        EditText digits = (EditText) onTop(R.id.et_identify_mobile_start1);
        // Each input is paired with the toast it must produce. Empty and two digits are refused
        // locally, a wrong four-digit code is refused by the server, and the right middle four
        // digits succeed.
        String[] typed = {"", "12", "0000", "1234"};
        String[] told = {a.getString(R.string.error_identify_mobile_msg), a.getString(R.string.error_mobile_wrong_msg),
                "手机号验证失败，请重新输入", "添加成功"};
        for (int i = 0; i < typed.length; i++) {
            digits.setText(typed[i]);
            onTop(R.id.tv_popup_prompt_left).performClick();
            // A final local copy lets the lambda use the current expected text. The wait matters
            // because the last two toasts arrive only after a server reply.
            String expected = told[i];
            TestSupport.waitFor(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertTrue(a.isFinishing());
        assertEquals("13912345678", StandInServer.store().lastRequest("app/snsCar/verifyPhone").params.get("phone"));

        // Even a cancelled, empty result leaves the garage showing the claimed car.
        shadowOf(garage).receiveResult(addIntent.intent, Activity.RESULT_CANCELED, null);
        TestSupport.waitFor("the claimed car", () -> shown(garage.findViewById(R.id.rl_has_one_car)));
        assertEquals("粤B-88888", text(garage, R.id.tv_my_garage_car_plantNo));
    }

    /** Job 3: a photo from the gallery matching several models; the user picks one. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScannedPhotoMatchingSeveralModelsFillsTheChosenSeriesAndThePlate() throws IOException {
        // A white 400×300 image with a black rectangle over its lower-left quarter, drawn with the
        // default black Paint.
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        new Canvas(b).drawRect(0, 150, 200, 300, new Paint());
        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/car.jpg");
        photo.getParentFile().mkdirs();
        new File(FileUploader.cameraDir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Another member's two cars of different models were photographed alike.
        Model.Member other = StandInServer.store().createMember("13800000002", "小李");
        // Both cars get the very same photo bytes but different series ids, so the scan finds two
        // similar models.
        for (String[] c : new String[][] {{"粤B66666", "101"}, {"粤B77777", "201"}}) {
            Model.Car car = StandInServer.store().addCar(other.id, c[0], c[1], "2018-01-01");
            StandInServer.store().addCarPhoto(car.id, Files.readAllBytes(photo.toPath()));
        }

        AddCarActivity a = openAddCar();
        a.findViewById(R.id.ll_scan).performClick();
        ShadowActivity.IntentForResult scanIntent = started(a);
        AddCarScanActivity scan = Robolectric.buildActivity(AddCarScanActivity.class, scanIntent.intent).setup().get();
        // The title's right button opens the gallery picker, whose result is faked with the
        // photo's path under "picker_result".
        scan.findViewById(R.id.tv_title_right).performClick();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        shadowOf(scan).receiveResult(started(scan).intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("picker_result", picked));
        ShadowActivity.IntentForResult[] chooser = new ShadowActivity.IntentForResult[1];
        // The assignment inside the lambda both records the chooser intent and ends the wait once
        // the scan screen starts one.
        TestSupport.waitFor("the models", () -> (chooser[0] = started(scan)) != null);
        // scanCar receives the address of the uploaded photo, not the local file path.
        assertTrue(StandInServer.store().lastRequest("app/snsCar/scanCar").params.get("carUrl")
                .startsWith("http://image.uploads.example/"));

        ScanCarResultActivity result = Robolectric.buildActivity(ScanCarResultActivity.class, chooser[0].intent).setup().get();
        assertNotNull("the scanned photo", ((ImageView) result.findViewById(R.id.iv_scan_car_result_camera_pic)).getDrawable());
        assertEquals("识别到2个相似车款，请手动选择", text(result, R.id.tv_scan_car_result_num));
        // Lays out the result screen so the recycler has child rows to search by text.
        layout(result);
        childWithText((ViewGroup) result.findViewById(R.id.recyclerView_scan_car_result), "雅阁").performClick();
        // The chooser's result goes to the scan screen, which finishes, and the scan screen's
        // result goes to the add screen, which fills the series and both plate fields.
        shadowOf(scan).receiveResult(chooser[0].intent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        assertTrue(scan.isFinishing());
        shadowOf(a).receiveResult(scanIntent.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("雅阁", text(a, R.id.tv_add_car_series_name));
        assertEquals("粤", text(a, R.id.tv_add_car_plantno));
        assertEquals("B·66666", text(a, R.id.tv_add_car_plantno_unfirst_all));
    }

    /** The models' letter bar while the brands cannot load leaves the list as it is. */
    @Test
    public void theLetterBarWithoutBrandsIsNoCrash() {
        AddCarActivity a = openAddCar();
        a.findViewById(R.id.rl_add_car_series_name).performClick();
        // Stopping the server makes the brand list fail to load. The finally block restarts it
        // whether or not the asserts pass.
        StandInServer.stop();
        try {
            UpdateCarSeriesActivity s = Robolectric.buildActivity(UpdateCarSeriesActivity.class, started(a).intent).setup().get();
            layout(s);
            View bar = s.findViewById(R.id.sidrbar);
            // A touch down at the centre of the letter bar while no brands are loaded must leave
            // the picker open.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
            assertFalse(s.isFinishing());
        } finally {
            StandInServer.start();
        }
    }

    /** Job 3: a gallery file that is no picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUnreadablePickedFileIsNoCrash() throws IOException {
        File broken = new File(Environment.getExternalStorageDirectory(), "Pictures/broken.jpg");
        broken.getParentFile().mkdirs();
        // Text bytes in a .jpg file, so decoding the picked file fails.
        Files.write(broken.toPath(), "not a picture".getBytes("UTF-8"));
        new File(FileUploader.cameraDir).mkdirs();
        AddCarActivity a = openAddCar();
        a.findViewById(R.id.ll_scan).performClick();
        AddCarScanActivity scan = Robolectric.buildActivity(AddCarScanActivity.class, started(a).intent).setup().get();
        scan.findViewById(R.id.tv_title_right).performClick();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(broken.getPath());
        // crashesDuring gathers exceptions that escape any thread during the picker result and the
        // half second after it; an empty list means none escaped.
        assertTrue(GarageSupport.crashesDuring(() -> shadowOf(scan).receiveResult(started(scan).intent,
                Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", picked))).isEmpty());
        assertFalse(scan.isFinishing());
        // No scan request is sent, and the scan screen stays open, when the file cannot be read.
        assertTrue(StandInServer.store().requests("app/snsCar/scanCar").isEmpty());
    }
}
