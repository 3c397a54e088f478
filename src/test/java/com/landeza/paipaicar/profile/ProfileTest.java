package com.landeza.paipaicar.profile;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.account.PersonalCenterActivity;
import com.landeza.paipaicar.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import standin.Model;
import standin.StandInServer;
import standin.Store;

/** Job 1: a member's profile page, one's own and another's. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void ownProfileFromHomeShowsTheMembersData() throws Exception {
        Store s = StandInServer.store();
        Model.Member me = s.createMember("13800000001", "某人");
        me.sex = "男";
        me.birthday = "1990-03-25";
        me.city = "深圳";
        me.vocation = "金融";
        me.income = "5000-10000";
        me.haunt = "海岸城";
        me.signature = "开心就好";
        s.setCoins(me.id, 30);
        Model.Car car = s.addCar(me.id, "粤B12345", "101", "2018-01-01");
        Model.Member a = s.createMember("13800000002", "甲");
        Model.Member b = s.createMember("13800000003", "乙");
        Model.Member c = s.createMember("13800000004", "丙");
        // Three other members each rate the car with a different animationId; the rating bar
        // checked at the end is built from these three.
        TestSupport.post(a, "snsCar/likeOrStep", "carId", car.id, "animationId", "3");
        TestSupport.post(b, "snsCar/likeOrStep", "carId", car.id, "animationId", "1");
        TestSupport.post(c, "snsCar/likeOrStep", "carId", car.id, "animationId", "2");
        // One chat message from a to me; the charisma line below expects a count of 1.
        TestSupport.post(a, "chat/sendMessage", "myselfId", a.id, "anotherId", me.id, "msg", "你好", "type", "txt");

        MainActivity main = TestSupport.launchAs(me).get();
        main.findViewById(R.id.main_iv_user_icon).performClick();
        PersonalCenterActivity p = Steps.follow(main, PersonalCenterActivity.class);
        // The profile loads asynchronously, so the test waits for the nickname before reading any
        // other field.
        TestSupport.waitFor("the profile", () -> Steps.text(p, R.id.tv_personal_center_nickname).equals("某人"));

        Calendar now = Calendar.getInstance();
        // Age is the year difference, minus one if today falls before 25 March. Calendar.MONTH
        // counts from 0, so March is 2 and the cut-off key is 2*100+25 = 225. For month index 1,
        // day 10, the key is 110 < 225, so one year is taken off.
        int age = now.get(Calendar.YEAR) - 1990
                - (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH) < 2 * 100 + 25 ? 1 : 0);
        assertEquals(age + "岁", Steps.text(p, R.id.tv_personal_center_account_age));
        assertEquals("深圳", Steps.text(p, R.id.tv_personal_center_account_add));
        assertEquals("30", Steps.text(p, R.id.tv_personal_center_account_gold));
        assertEquals("被1人勾搭过", Steps.text(p, R.id.tv_personal_center_account_charisma));
        // The expected sign follows from the birthday 03-25.
        assertEquals("星座：白羊座", Steps.text(p, R.id.tv_personal_center_constellation));
        assertEquals("行业：金融", Steps.text(p, R.id.tv_personal_center_profession));
        assertEquals("收入：5000-10000", Steps.text(p, R.id.tv_personal_center_income));
        assertEquals("常出没地：海岸城", Steps.text(p, R.id.tv_personal_center_goto));
        assertEquals("个性签名：开心就好", Steps.text(p, R.id.tv_personal_center_sign));
        // two steps of three ratings: the bad part of the bar takes 2/3
        LinearLayout.LayoutParams bar = (LinearLayout.LayoutParams) p.findViewById(R.id.view_personal_center_bed).getLayoutParams();
        assertEquals(2f / 3, bar.weight, 0.001);
        // The edit button and the gold row both show because this is the member's own profile.
        assertEquals(View.VISIBLE, p.findViewById(R.id.iv_personal_center_edit_btn).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.ll_personal_center_gold).getVisibility());
    }
}
