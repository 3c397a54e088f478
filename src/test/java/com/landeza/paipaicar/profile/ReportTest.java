package com.landeza.paipaicar.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.account.MyCarGarageActivity;
import com.landeza.paipaicar.ui.account.ReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Model;
import standin.StandInServer;
import standin.Store;

/** Job 4: reporting a comment from the comment's action sheet. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void reportNeedsAReasonThenSendsReasonAndText() throws Exception {
        Store s = StandInServer.store();
        Model.Member me = s.createMember("13800000001", "某人");
        Model.Car car = s.addCar(me.id, "粤B12345", "101", "2018-01-01");
        Model.Member other = s.createMember("13800000002", "路人甲");
        Steps.post(other, "snsCar/addComment", "carId", car.id, "commenerCtx", "买不起吧");

        MyCarGarageActivity g = Steps.garage(Steps.home(me));
        Steps.firstComment(g).performClick();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.tv_popup_comment_report).performClick();
        ReportActivity r = Steps.follow(g, ReportActivity.class);

        r.findViewById(R.id.tv_identify_car_btn).performClick();
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        assertTrue(s.requests("snsCar/reportComment").isEmpty());

        r.findViewById(R.id.cb_check_1).performClick();
        r.findViewById(R.id.cb_check_2).performClick();
        Steps.type(r, R.id.editText, " 人身攻击 ");
        r.findViewById(R.id.tv_identify_car_btn).performClick();
        TestSupport.waitFor("the report", r::isFinishing);

        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, s.reports().size());
        Model.Report rep = s.reports().get(0);
        assertEquals(s.commentsOn(car.id).get(0).id, rep.commentId);
        assertEquals(r.getString(R.string.report_reason_item2), rep.reason);
        assertEquals("人身攻击", rep.ctx);
    }
}
