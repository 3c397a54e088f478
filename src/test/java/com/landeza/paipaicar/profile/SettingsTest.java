package com.landeza.paipaicar.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.WeChatApp;
import com.landeza.paipaicar.ui.account.AboutUsActivity;
import com.landeza.paipaicar.ui.account.BandMobileOrAccountActivity;
import com.landeza.paipaicar.ui.account.ChangeBandMobileActivity;
import com.landeza.paipaicar.ui.account.ChangeBandMobileNextStepActivity;
import com.landeza.paipaicar.ui.account.OpinionAdviceActivity;
import com.landeza.paipaicar.ui.account.SetActivity;
import com.landeza.paipaicar.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Model;
import standin.StandInServer;
import standin.Store;

/** Job 3: the settings screen and its pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Store s;
    /**
     * The member every test logs in as; its fields are read after requests to see server-side
     * changes.
     */
    private Model.Member me;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        s = StandInServer.store();
        me = s.createMember("13800000001", "某人");
        Model.Car car = s.addCar(me.id, "粤B12345", "101", "2018-01-01");
        // This like is required: ProfileSteps.settings waits for the first row of the likes tab
        // and clicks it to reach settings.
        TestSupport.post(s.createMember("13800000002", "甲"), "snsCar/likeOrStep", "carId", car.id, "animationId", "3");
    }

    /** Settings, then the account and bindings page once it shows the bound mobile. */
    private ActivityController<BandMobileOrAccountActivity> bindings() {
        SetActivity set = ProfileSteps.settings(me);
        set.findViewById(R.id.rl_set_item1_band_info).performClick();
        // A controller rather than the activity is returned, so tests can pause, stop and restart
        // the page around screens opened on top of it.
        ActivityController<BandMobileOrAccountActivity> page = Steps.open(set, BandMobileOrAccountActivity.class);
        // Waiting on the mobile number ensures bind info has loaded before any row is clicked.
        // Without it the rows do nothing, as the unload test shows.
        TestSupport.waitFor("the bindings", () -> Steps.text(page.get(), R.id.tv_band_mobile_account_mobile).equals("13800000001"));
        return page;
    }

    private static int icon(BandMobileOrAccountActivity b, int id) {
        // Reads which resource the row's icon drawable was created from, through Robolectric's
        // shadow, so the binding state is compared as mipmap ids.
        return shadowOf(((ImageView) b.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bindingsUnbindAndBindWeChatThroughTheSdk() throws Exception {
        // Set before the page loads, so the member starts bound to WeChat and the row offers
        // unbinding.
        me.wxOpenid = "wx-1";
        WeChatApp.install();
        ActivityController<BandMobileOrAccountActivity> page = bindings();
        BandMobileOrAccountActivity b = page.get();
        assertEquals(R.mipmap.set_wechat_relieve_icon, icon(b, R.id.iv_band_mobile_account_wechat));

        b.findViewById(R.id.rl_band_mobile_account_wechat).performClick();
        // Unbinding is asynchronous; the icon switching to the bundling one marks the reply. Only
        // then are the store and the recorded request checked.
        TestSupport.waitFor("the unbinding", () -> icon(b, R.id.iv_band_mobile_account_wechat) == R.mipmap.set_wechat_bundling_icon);
        assertNull(me.wxOpenid);
        assertEquals("1", s.lastRequest("app/snsMember/unBind").params.get("type"));

        // Clicking again, now unbound, starts WeChat sign-in. The page is paused and stopped as if
        // another app came to the front.
        b.findViewById(R.id.rl_band_mobile_account_wechat).performClick();
        page.pause().stop();
        // The store issues an authorization code for a new WeChat user, wx-2. WeChatApp.agree
        // wraps it in the intent that WXEntryActivity is built with.
        String code = s.wxAuthorize("wx-2", "阿文", 1, "广东", "深圳", "", "u-2");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.agree(code)).setup().get();
        // WXEntryActivity finishes once it has handled the answer; only after that is the bindings
        // page brought back.
        TestSupport.waitFor("WeChat's answer", entry::isFinishing);
        page.restart().start().resume();
        TestSupport.waitFor("the binding", () -> icon(b, R.id.iv_band_mobile_account_wechat) == R.mipmap.set_wechat_relieve_icon);
        assertEquals("wx-2", me.wxOpenid);
    }

    @Test
    public void bindingRowsDoNothingWhileTheBindInfoCannotLoad() {
        SetActivity set = ProfileSteps.settings(me);
        set.findViewById(R.id.rl_set_item1_band_info).performClick();
        // The server stops after the click but before the page is followed, so the page's request
        // for bind info fails.
        StandInServer.stop();
        try {
            BandMobileOrAccountActivity b = Steps.follow(set, BandMobileOrAccountActivity.class);
            b.findViewById(R.id.rl_band_mobile_account_mobile).performClick();
            b.findViewById(R.id.rl_band_mobile_account_wechat).performClick();
            // With no bind info, neither row opens a screen or closes the page.
            assertNull(shadowOf(b).getNextStartedActivity());
            assertFalse(b.isFinishing());
        } finally {
            // Restarted in finally, so a failed assertion does not leave the server down.
            StandInServer.start();
        }
    }

    @Test
    public void changeMobileProvesTheOldNumberThenBindsTheNew() {
        ActivityController<BandMobileOrAccountActivity> page = bindings();
        BandMobileOrAccountActivity b = page.get();
        b.findViewById(R.id.rl_band_mobile_account_mobile).performClick();
        // Paused and stopped while the change screens cover it; it is restarted at the end to show
        // the new number.
        page.pause().stop();
        ChangeBandMobileActivity one = Steps.follow(b, ChangeBandMobileActivity.class);
        // The old number is shown masked: 13800000001 keeps its first three and last four digits,
        // giving 138****0001.
        assertEquals("138****0001", Steps.text(one, R.id.tv_chang_band_mobile_num));

        one.findViewById(R.id.tv_chang_band_mobile_next_step).performClick();
        // The toast is read without waiting, so this check is synchronous.
        assertEquals(one.getString(R.string.error_verification_code_msg), ShadowToast.getTextOfLatestToast());
        one.findViewById(R.id.tv_change_band_mobile_get_verification_code).performClick();
        TestSupport.waitFor("the code to the old number", () -> s.lastSmsCode("13800000001") != null);
        // A wrong code is refused by the server and reported by toast, and the screen stays open.
        Steps.type(one, R.id.et_chang_band_mobile_input_verification_code, "0");
        one.findViewById(R.id.tv_chang_band_mobile_next_step).performClick();
        TestSupport.waitFor("the refusal", () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        Steps.type(one, R.id.et_chang_band_mobile_input_verification_code, s.lastSmsCode("13800000001"));
        one.findViewById(R.id.tv_chang_band_mobile_next_step).performClick();
        // Only the code last sent to the old number lets step 1 finish and open step 2.
        TestSupport.waitFor("step 1", one::isFinishing);

        ChangeBandMobileNextStepActivity two = Steps.follow(one, ChangeBandMobileNextStepActivity.class);
        Steps.type(two, R.id.et_chang_mobile_next_step, "13900000009");
        two.findViewById(R.id.tv_change_band_mobile_next_step_get_verification_code).performClick();
        TestSupport.waitFor("the code to the new number", () -> s.lastSmsCode("13900000009") != null);
        Steps.type(two, R.id.et_chang_mobile_verification_next_step, s.lastSmsCode("13900000009"));
        two.findViewById(R.id.tv_chang_band_mobile_next_step).performClick();
        TestSupport.waitFor("step 2", two::isFinishing);

        // The store's member already holds the new number before the bindings page resumes.
        assertEquals("13900000009", me.mobile);
        page.restart().start().resume();
        TestSupport.waitFor("the new number", () -> Steps.text(b, R.id.tv_band_mobile_account_mobile).equals("13900000009"));
    }

    @Test
    public void aboutUsRatesCopiesAndDials() {
        SetActivity set = ProfileSteps.settings(me);
        set.findViewById(R.id.rl_set_item3_about_us).performClick();
        AboutUsActivity a = Steps.follow(set, AboutUsActivity.class);
        // Items 1 to 3 start a market view for the app's package, copy an account name to the
        // clipboard, and start a dial. Each is checked right after its click.
        a.findViewById(R.id.rl_about_us_item1).performClick();
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.landeza.paipaicar", market.getDataString());
        a.findViewById(R.id.rl_about_us_item2).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("example_account", clip.getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.rl_about_us_item3).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000-00000000", dial.getDataString());
    }

    @Test
    public void feedbackNeedsBothFields() {
        SetActivity set = ProfileSteps.settings(me);
        set.findViewById(R.id.rl_set_item2_opinion_advice).performClick();
        OpinionAdviceActivity o = Steps.follow(set, OpinionAdviceActivity.class);
        // With both fields empty, the advice toast comes first; with advice but no mobile, the
        // mobile toast comes. Neither attempt reaches the store.
        o.findViewById(R.id.rl_bottom_btn).performClick();
        assertEquals("请留下您的宝贵意见", ShadowToast.getTextOfLatestToast());
        Steps.type(o, R.id.et_opinion_advice, "希望加夜间模式");
        o.findViewById(R.id.rl_bottom_btn).performClick();
        assertEquals("请留下您的联系号码", ShadowToast.getTextOfLatestToast());
        assertTrue(s.suggestions().isEmpty());

        // blank feedback is refused by the server: the screen stays for another try
        Steps.type(o, R.id.et_opinion_advice, "   ");
        Steps.type(o, R.id.et_opinion_advice_mobile, "13800000001");
        o.findViewById(R.id.rl_bottom_btn).performClick();
        // Before this click the latest toast is the mobile one. The wait ends only when the
        // refusal arrives, which uses the same text as the empty-advice check.
        TestSupport.waitFor("the refusal", () -> "请留下您的宝贵意见".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(o.isFinishing());
        assertTrue(s.suggestions().isEmpty());
        // Real text is typed again for the retry, since the screen stayed open.
        Steps.type(o, R.id.et_opinion_advice, "希望加夜间模式");

        Steps.type(o, R.id.et_opinion_advice_mobile, "13800000001");
        o.findViewById(R.id.rl_bottom_btn).performClick();
        // Success closes the screen; the first stored suggestion then carries the text and the
        // member's id.
        TestSupport.waitFor("the feedback", o::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("希望加夜间模式", s.suggestions().get(0).content);
        assertEquals(me.id, s.suggestions().get(0).memberId);
    }
}
