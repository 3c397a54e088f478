/*
 * Stores verification results before home starts, then checks home shows them as popup prompts one
 * at a time: a pass in the prompt_2 layout with a confirm button, a rejection in the prompt_1
 * layout with a reverify button. Prompts are found by polling the application's latest popup
 * window, and every result must end up marked read in the store. The second test checks that a
 * result decided while home is paused appears when it resumes.
 */
package com.landeza.paipaicar.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.account.IdentifyCarActivity;
import com.landeza.paipaicar.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;

import standin.Model;
import standin.StandInServer;
import standin.Store;

/** Car-verification results in the home data: one prompt after another, each reported read. */
@RunWith(RobolectricTestRunner.class)
public class AuthResultTest {

    private Store store;
    private Model.Member member;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        store = StandInServer.store();
        member = store.createMember("13900139000", null);
    }

    /** The member asks to verify a new car with photos, and the back office decides. */
    private Model.Car reviewedCar(String plate, String seryId, String buyTime, boolean pass, String reason) {
        // Car, application (the same bytes for both images) and review all happen in the store, so
        // home learns the outcome only from its own data load.
        Model.Car car = store.addCar(member.id, plate, seryId, buyTime);
        byte[] photo = ("photo of " + plate).getBytes(StandardCharsets.UTF_8);
        store.applyAuth(member.id, car.id, photo, photo);
        store.reviewAuth(car.id, pass, reason);
        return car;
    }

    /** Waits for the prompt whose title view shows this title. */
    private static PopupWindow prompt(int titleId, String title) {
        // The lambda can only write to an array element, so the window from the last poll is kept
        // here.
        PopupWindow[] shown = new PopupWindow[1];
        TestSupport.waitFor("the prompt " + title, () -> {
            shown[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // A window counts only when showing with this exact title, so an earlier prompt still
            // on top is not taken for the next.
            return shown[0] != null && shown[0].isShowing() && title.equals(text(shown[0], titleId));
        });
        return shown[0];
    }

    private static String text(PopupWindow popup, int id) {
        TextView view = popup.getContentView().findViewById(id);
        // Null when the layout has no such view, so prompt() skips windows of the other layout.
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void passedThenRejectedPromptsFollowAndReverifyOpensTheCar() {
        reviewedCar("粤B12345", "101", "2018-05", true, "恭喜，奥迪A4L已通过认证");
        Model.Car rejected = reviewedCar("粤B54321", "201", "2017-03", false, "行驶证照片不清晰");
        MainActivity main = TestSupport.launchAs(member).get();

        // The pass prompts first; the rejection appears only after it is confirmed.
        PopupWindow passed = prompt(R.id.tv_popup_prompt_2_title, "车辆认证成功");
        assertEquals("恭喜，奥迪A4L已通过认证", text(passed, R.id.tv_popup_prompt_2_ctx));
        passed.getContentView().findViewById(R.id.tv_popup_prompt_confirm).performClick();
        assertFalse(passed.isShowing());

        PopupWindow failed = prompt(R.id.tv_popup_prompt_1_title, "车辆认证失败");
        assertEquals("行驶证照片不清晰", text(failed, R.id.tv_popup_prompt_1_ctx));
        assertEquals("重新验证", text(failed, R.id.tv_popup_prompt_left));
        failed.getContentView().findViewById(R.id.tv_popup_prompt_left).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IdentifyCarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(rejected.id, next.getStringExtra("carId"));
        assertEquals("201", next.getStringExtra("serisId"));
        assertEquals("2011", next.getStringExtra("modleId"));
        assertEquals("2017-03", next.getStringExtra("buyTime"));
        // The plate gains a hyphen after its two-character prefix: 粤B54321 becomes 粤B-54321.
        assertEquals("粤B-54321", next.getStringExtra("plateNo"));
        assertFalse(failed.isShowing());
        // Reporting happens in the background, so this waits until every stored application has
        // read set.
        TestSupport.waitFor("both results reported read",
                () -> store.authApps().stream().allMatch(a -> a.read));
    }

    @Test
    public void aResultDecidedWhileAwayShowsOnReturn() {
        reviewedCar("粤B12345", "101", "2018-05", true, "已通过");
        ActivityController<MainActivity> main = TestSupport.launchAs(member);
        PopupWindow passed = prompt(R.id.tv_popup_prompt_2_title, "车辆认证成功");
        passed.getContentView().findViewById(R.id.tv_popup_prompt_confirm).performClick();
        // Waiting for read before the pause keeps the first result from prompting again on resume.
        TestSupport.waitFor("the result reported read", () -> store.authApps().get(0).read);

        // The second result is decided while paused; resume alone must fetch and prompt it.
        main.pause();
        reviewedCar("粤B54321", "201", "2017-03", false, "车辆照片不清晰");
        main.resume();

        PopupWindow failed = prompt(R.id.tv_popup_prompt_1_title, "车辆认证失败");
        assertEquals("车辆照片不清晰", text(failed, R.id.tv_popup_prompt_1_ctx));
    }
}
