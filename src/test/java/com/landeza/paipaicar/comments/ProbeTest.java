package com.landeza.paipaicar.comments;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.account.OtherGarageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Model;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void probe() {
        Model.Member me = StandInServer.store().createMember("13800000001", "小王");
        Model.Member owner = StandInServer.store().createMember("13800000002", "小李");
        Model.Car car = StandInServer.store().addCar(owner.id, "粤B11111", "101", "2018-01-01");
        Comments.send(owner, "snsCar/addComment", "carId", car.id, "commenerCtx", "好车");
        OtherGarageActivity g = Comments.openGarage(me, car);
        TestSupport.waitFor("count", () -> "1".equals(Comments.text(g, R.id.tv_other_garage_new_num)));
        System.out.println("TITLE " + Comments.text(g, R.id.tv_title_txt));
        System.out.println("DV " + g.mDanmakuView.getWidth() + "x" + g.mDanmakuView.getHeight());
    }
}
