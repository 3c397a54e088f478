package com.landeza.paipaicar.garage;

import static com.landeza.paipaicar.garage.GarageSupport.onTop;
import static com.landeza.paipaicar.garage.GarageSupport.shown;
import static com.landeza.paipaicar.garage.GarageSupport.started;
import static com.landeza.paipaicar.garage.GarageSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.been.CarBrand;
import com.landeza.paipaicar.ui.account.AddCarActivity;
import com.landeza.paipaicar.ui.account.MyCarGarageActivity;
import com.landeza.paipaicar.ui.account.UpdateCarSeriesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.Model;
import standin.StandInServer;

/** Job 2: adding a car from the garage. */
@RunWith(RobolectricTestRunner.class)
public class AddCarTest {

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
        addIntent = started(garage);
        AddCarActivity a = Robolectric.buildActivity(AddCarActivity.class, addIntent.intent).setup().get();
        TestSupport.waitFor("the prefilled plate", () -> "B·".equals(text(a, R.id.tv_add_car_plantno_unfirst_all)));
        assertEquals("粤", text(a, R.id.tv_add_car_plantno));
        a.findViewById(R.id.tv_add_car_plantno_unfirst_all).performClick();
        return a;
    }

    /** Taps the keys with these texts on the keyboard shown ("" is backspace). */
    static void keys(String... texts) {
        for (String t : texts) {
            AdapterView<?> grid = (AdapterView<?>) onTop(R.id.gv_keyword);
            int pos = 0;
            while (!t.equals(grid.getAdapter().getItem(pos))) {
                pos++;
            }
            grid.performItemClick(null, pos, pos);
        }
    }

    static void submit(Activity a, String expectedToast) {
        a.findViewById(R.id.tv_identify_car_btn).performClick();
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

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
        submit(a, "请输入正确的车牌");
        keys("", "", "");
        assertEquals("", text(a, R.id.tv_add_car_plantno));
        keys("京", "A", "1", "2", "3", "4", "5");
        assertEquals("A·12345", text(a, R.id.tv_add_car_plantno_unfirst_all));
        TestSupport.waitFor("the lookup", () -> StandInServer.store().lastRequest("app/snsCar/matchPlatNo") != null);
        assertEquals("京A-12345", StandInServer.store().lastRequest("app/snsCar/matchPlatNo").params.get("platNo"));
        submit(a, "请选择爱车车型");

        a.findViewById(R.id.rl_add_car_series_name).performClick();
        ShadowActivity.IntentForResult pick = started(a);
        UpdateCarSeriesActivity s = Robolectric.buildActivity(UpdateCarSeriesActivity.class, pick.intent).setup().get();
        ListView brands = (ListView) s.findViewById(R.id.country_lvcountry);
        TestSupport.waitFor("the brands", () -> brands.getAdapter() != null);
        assertEquals("0", StandInServer.store().lastRequest("snsCar/getCarBrandAndSey").params.get("index"));
        clickBrand(brands, "本田");
        ListView series = (ListView) onTop(R.id.lv_car_series_info);
        TestSupport.waitFor("the series", () -> series.getAdapter().getCount() > 0);
        assertEquals("1", StandInServer.store().lastRequest("snsCar/getCarBrandAndSey").params.get("index"));
        clickBrand(series, "雅阁");
        assertTrue(s.isFinishing());
        shadowOf(a).receiveResult(pick.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("雅阁", text(a, R.id.tv_add_car_series_name));
        submit(a, "请选择购车日期");

        a.findViewById(R.id.tv_add_car_buy_time).performClick();
        GarageSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals(today, text(a, R.id.tv_add_car_buy_time));

        a.findViewById(R.id.tv_identify_car_btn).performClick();
        TestSupport.waitFor("the car added", a::isFinishing);
        Model.Request r = StandInServer.store().lastRequest("app/snsCar/matchPlatNo");
        assertEquals("201", r.params.get("seryId"));
        assertEquals(today, r.params.get("buyTime"));
        shadowOf(garage).receiveResult(addIntent.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        TestSupport.waitFor("the new car", () -> shown(garage, R.id.rl_has_one_car));
        assertEquals("京A-12345", text(garage, R.id.tv_my_garage_car_plantNo));
        assertEquals("雅阁", text(garage, R.id.tv_my_garage_car_name));
    }

    @Test
    public void aCarRegisteredToAnotherPhoneIsClaimedWithItsMiddleDigits() {
        StandInServer.store().addPartnerCar("13912345678", "粤B88888", "101", "2019-05-01", "1000");
        AddCarActivity a = openAddCar();
        keys("8", "8", "8", "8", "8");
        TestSupport.waitFor("the phone check", () -> onTop(R.id.et_identify_mobile_start1) != null);
        assertEquals("139", text(onTop(R.id.tv_identify_mobile_start), R.id.tv_identify_mobile_start));
        assertEquals("5678", text(onTop(R.id.tv_identify_mobile_end), R.id.tv_identify_mobile_end));

        EditText digits = (EditText) onTop(R.id.et_identify_mobile_start1);
        String[] typed = {"", "12", "0000", "1234"};
        String[] told = {a.getString(R.string.error_identify_mobile_msg), a.getString(R.string.error_mobile_wrong_msg),
                "手机号验证失败，请重新输入", "添加成功"};
        for (int i = 0; i < typed.length; i++) {
            digits.setText(typed[i]);
            onTop(R.id.tv_popup_prompt_left).performClick();
            String expected = told[i];
            TestSupport.waitFor(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertTrue(a.isFinishing());
        assertEquals("13912345678", StandInServer.store().lastRequest("app/snsCar/verifyPhone").params.get("phone"));

        shadowOf(garage).receiveResult(addIntent.intent, Activity.RESULT_CANCELED, null);
        TestSupport.waitFor("the claimed car", () -> shown(garage, R.id.rl_has_one_car));
        assertEquals("粤B-88888", text(garage, R.id.tv_my_garage_car_plantNo));
    }
}
