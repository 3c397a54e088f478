package com.landeza.paipaicar.car;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.been.ScanCarPlantNo;
import com.landeza.paipaicar.ui.account.ScanInfoActivity;
import com.landeza.paipaicar.ui.main.ScanCarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Model;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CarSteps.JpegEncoder.class)
public class PhotographCarTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void photographingACarOpensThePageOfTheCarItShows() {
        Model.Member owner = StandInServer.store().createMember("13800000001", "阿杰");
        CarSteps.carWithPhoto(owner, "粤B11111", CarSteps.picture(1));
        Model.Car shown = CarSteps.carWithPhoto(owner, "粤B22222", CarSteps.picture(2));
        Model.Member me = StandInServer.store().createMember("13900000002", "小白");

        ScanCarActivity scan = CarSteps.openCamera(TestSupport.launchAs(me).get());
        CarSteps.shoot(scan, CarSteps.picture(2));

        TestSupport.waitFor("the car's page", () -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent page = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanInfoActivity.class.getName(), page.getComponent().getClassName());
        ScanCarPlantNo scanInfo = (ScanCarPlantNo) page.getSerializableExtra("scanInfo");
        assertEquals(shown.id, scanInfo.getCarId());
        assertEquals(owner.id, scanInfo.getMemberExtraId());
    }
}
