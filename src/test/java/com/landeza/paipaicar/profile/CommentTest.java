/*
 * Sets up a comment on my car from another member with 50 coins, then opens my garage through
 * ProfileSteps. One test taps the commenter's icon and checks that the author's page shows neither
 * the edit button nor the coin section, shows placeholder age and address, and loads with the
 * car's id. The other opens the comment's popup, goes to the report screen, and checks that no
 * reason means no request. A reason and text must then be stored against that comment.
 */
package com.landeza.paipaicar.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.account.MyCarGarageActivity;
import com.landeza.paipaicar.ui.account.PersonalCenterActivity;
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

/** From a comment on one's car in the garage: the author's page (job 1) and a report (job 4). */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    private Store s;
    private Model.Car car;
    private MyCarGarageActivity garage;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        s = StandInServer.store();
        Model.Member me = s.createMember("13800000001", "某人");
        car = s.addCar(me.id, "粤B12345", "101", "2018-01-01");
        Model.Member other = s.createMember("13800000002", "路人甲");
        // The commenter has coins, yet the page is still expected to hide the coin section.
        s.setCoins(other.id, 50);
        TestSupport.post(other, "snsCar/addComment", "carId", car.id, "commenerCtx", "买不起吧");
        garage = ProfileSteps.garage(TestSupport.launchAs(me).get());
    }

    @Test
    public void authorsPageHidesEditAndCoins() {
        ProfileSteps.firstComment(garage).findViewById(R.id.iv_adapter_more_comments_icon).performClick();
        PersonalCenterActivity p = Steps.follow(garage, PersonalCenterActivity.class);
        TestSupport.waitFor("the profile", () -> Steps.text(p, R.id.tv_personal_center_nickname).equals("路人甲"));

        assertEquals(View.INVISIBLE, p.findViewById(R.id.iv_personal_center_edit_btn).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.ll_personal_center_gold).getVisibility());
        // A member with no age or address set gets the placeholder text.
        assertEquals("神秘年龄", Steps.text(p, R.id.tv_personal_center_account_age));
        assertEquals("隐居地球", Steps.text(p, R.id.tv_personal_center_account_add));
        // The profile is requested with the id of the car that was commented on.
        assertEquals(car.id, s.lastRequest("app/snsMember/getInfo").params.get("carId"));
    }

    @Test
    public void reportNeedsAReasonThenSendsReasonAndText() {
        // Tapping the row itself, not the icon, opens the popup sheet that offers the report.
        ProfileSteps.firstComment(garage).performClick();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.tv_popup_comment_report).performClick();
        ReportActivity r = Steps.follow(garage, ReportActivity.class);

        r.findViewById(R.id.tv_identify_car_btn).performClick();
        // Without a reason the screen only shows a toast and sends nothing.
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        assertTrue(s.requests("snsCar/reportComment").isEmpty());

        // Boxes 1 and 2 are both tapped, yet only item 2's text is stored as the reason.
        r.findViewById(R.id.cb_check_1).performClick();
        r.findViewById(R.id.cb_check_2).performClick();
        // The padded text is expected back trimmed.
        Steps.type(r, R.id.editText, " 人身攻击 ");
        r.findViewById(R.id.tv_identify_car_btn).performClick();
        // The screen finishes once the report is sent.
        TestSupport.waitFor("the report", r::isFinishing);

        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        Model.Report rep = s.reports().get(0);
        assertEquals(s.commentsOn(car.id).get(0).id, rep.commentId);
        assertEquals(r.getString(R.string.report_reason_item2), rep.reason);
        assertEquals("人身攻击", rep.ctx);
    }
}
