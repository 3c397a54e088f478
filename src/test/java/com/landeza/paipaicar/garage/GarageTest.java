package com.landeza.paipaicar.garage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.account.MyCarGarageActivity;
import com.landeza.paipaicar.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Model;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GarageTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void oneCar() {
        Model.Member me = StandInServer.store().createMember("13800000001", "小王");
        StandInServer.store().addCar(me.id, "粤B12345", "101", "2018-01-01");
        MainActivity main = TestSupport.launchAs(me).get();
        main.findViewById(R.id.main_iv_garage).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        MyCarGarageActivity g = Robolectric.buildActivity(MyCarGarageActivity.class, next).setup().get();
        TestSupport.waitFor("card", () -> g.findViewById(R.id.rl_has_one_car).getVisibility() == View.VISIBLE);
        assertEquals("粤B-12345", ((TextView) g.findViewById(R.id.tv_my_garage_car_plantNo)).getText().toString());
    }
}
