/*
 * Robolectric tests of the screen showing another member's car garage, run against a server that
 * setUp resets and seeds with a viewer, an owner and one car of the owner's. Each test opens the
 * screen through Comments.openGarage and waits until the new-comment count shows a value, which
 * marks the comment index as loaded, before checking anything. The tests then check the header,
 * the scrolling comments found by pixel colour, sending and refusing comments, guests being sent
 * to login, the guide overlay and a car deleted before loading. guideSeen stores the preference
 * that hides the guide; only the guide test leaves it out. Native graphics mode makes views draw
 * real pixels, which the pixel searches depend on.
 */
package com.landeza.paipaicar.comments;

import static com.landeza.paipaicar.Steps.shown;
import static com.landeza.paipaicar.Steps.text;
import static com.landeza.paipaicar.comments.Comments.danmakuPixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.graphics.Color;
import android.widget.EditText;

import com.google.gson.Gson;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.been.MemberCar;
import com.landeza.paipaicar.been.OtherGarageData;
import com.landeza.paipaicar.ui.account.MoreCommentsActivity;
import com.landeza.paipaicar.ui.account.OtherGarageActivity;
import com.landeza.paipaicar.ui.login.LoginActivity;
import com.landeza.paipaicar.ui.main.MainActivity;
import com.landeza.paipaicar.ui.news.HXChatActivity;
import com.landeza.paipaicar.util.PrefsHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.Model;
import standin.StandInServer;

/** Another user's garage: its card, its scrolling comments, commenting, chat and the guide. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherGarageTest {

    /**
     * Pure green, used both to paint the commenting member's logo and to find that logo among the
     * scrolling comments through Comments.near.
     */
    static final int AVATAR = Color.rgb(0, 200, 0);

    /**
     * Rebuilt by setUp before every test, together with owner and car.
     */
    Model.Member me;
    Model.Member owner;
    Model.Car car;

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        TestSupport.freshServer();
        me = StandInServer.store().createMember("13800000001", "小王");
        owner = StandInServer.store().createMember("13800000002", "小李");
        // The owner's car with series id 101; the series name asserted in the first test is the
        // one the server gives for this id.
        car = StandInServer.store().addCar(owner.id, "粤B11111", "101", "2018-01-01");
    }

    /**
     * Stores the key with itself as the value, which the screen reads as the guide already seen.
     * This keeps the guide masks from covering the views that the tests tap.
     */
    static void guideSeen() {
        PrefsHelper.getPrefs().edit().putString("Other_Garage_Danmu_Mask", "Other_Garage_Danmu_Mask").commit();
    }

    @Test
    public void theGarageShowsOwnerCarCountAndScrollsTheCommentsWithAvatars() {
        // A third member with a logo comments through the server before the screen opens, so the
        // index returns one comment and the count reads "1".
        Model.Member fan = StandInServer.store().createMember("13800000003", "小张");
        fan.logo = StandInServer.store().putImage("logo/fan.png", Comments.png(AVATAR));
        TestSupport.post(fan, "snsCar/addComment", "carId", car.id, "commenerCtx", "好车");
        guideSeen();
        OtherGarageActivity g = Comments.openGarage(me, car);

        TestSupport.waitFor("the garage", () -> "1".equals(text(g, R.id.tv_other_garage_new_num)));
        assertEquals("小李的车库", text(g, R.id.tv_title_txt));
        assertEquals("奥迪A4L", text(g, R.id.tv_other_garage_car_seris_name));
        // The comment index is requested with the owner's member id, not the car id.
        assertEquals(owner.id, StandInServer.store().lastRequest("app/snsCar/commentIndex").params.get("carMemberExtraId"));

        // The fan's comment enters from the right with the fan's avatar; a tap opens all comments.
        int[][] at = new int[1][];
        TestSupport.waitFor("the avatar scrolling in", () -> {
            at[0] = danmakuPixel(g, 100, p -> Comments.near(p, AVATAR));
            // Comments enter from the right edge, so a match in the right half shows the avatar is
            // still early in its scroll rather than anywhere on screen.
            return at[0] != null && at[0][0] > g.mDanmakuView.getWidth() / 2;
        });
        Comments.tap(g.mDanmakuView, at[0][0], at[0][1]);
        Intent more = shadowOf(g).getNextStartedActivity();
        assertEquals(MoreCommentsActivity.class.getName(), more.getComponent().getClassName());
        // The comments screen gets the whole garage data as a Serializable extra, and its car id
        // must match the opened car.
        assertEquals(car.id, ((OtherGarageData) more.getSerializableExtra("otherGarage"))
                .getCarCommentIndexView().getMemberCar().getCarId());
    }

    @Test
    public void aSentCommentIsPostedScrollsInAndRaisesTheCount() {
        guideSeen();
        OtherGarageActivity g = Comments.openGarage(me, car);
        TestSupport.waitFor("the garage", () -> "0".equals(text(g, R.id.tv_other_garage_new_num)));

        EditText input = g.findViewById(R.id.tv_ohter_garage_input);
        // The padding spaces check that the text is trimmed: the request below carries the word
        // without them, and the box is cleared after a successful send.
        input.setText(" 漂亮 ");
        g.findViewById(R.id.tv_send_comment).performClick();
        TestSupport.waitFor("the new count", () -> "1".equals(text(g, R.id.tv_other_garage_new_num)));
        assertEquals("漂亮", StandInServer.store().lastRequest("snsCar/addComment").params.get("commenerCtx"));
        assertEquals(car.id, StandInServer.store().lastRequest("snsCar/addComment").params.get("carId"));
        assertEquals("漂亮", StandInServer.store().commentsOn(car.id).get(0).ctx);
        assertEquals("", input.getText().toString());
        // One's own comment scrolls in from the right in the accent colour.
        TestSupport.waitFor("the comment scrolling in", () -> {
            // Matches a cyan-like accent: green and blue must each exceed red by more than 80 and
            // stay within 60 of each other. For example (20, 180, 200) passes with 160, 180 and a
            // gap of 20, while the green avatar (0, 200, 0) fails because blue minus red is 0.
            int[] at = danmakuPixel(g, 100, p -> Color.green(p) - Color.red(p) > 80 && Color.blue(p) - Color.red(p) > 80
                    && Math.abs(Color.green(p) - Color.blue(p)) < 60);
            return at != null && at[0] > g.mDanmakuView.getWidth() / 2;
        });
    }

    @Test
    public void anEmptyCommentIsRefused() {
        guideSeen();
        OtherGarageActivity g = Comments.openGarage(me, car);
        TestSupport.waitFor("the garage", () -> "0".equals(text(g, R.id.tv_other_garage_new_num)));
        ((EditText) g.findViewById(R.id.tv_ohter_garage_input)).setText("  ");
        g.findViewById(R.id.tv_send_comment).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        // An empty request log proves that the refusal happened before any network call.
        assertTrue(StandInServer.store().requests("snsCar/addComment").isEmpty());
    }

    @Test
    public void aGuestIsSentToLoginToCommentOrChat() {
        guideSeen();
        // A null member opens the screen with no signed-in user.
        OtherGarageActivity g = Comments.openGarage(null, car);
        TestSupport.waitFor("the garage", () -> "0".equals(text(g, R.id.tv_other_garage_new_num)));
        ((EditText) g.findViewById(R.id.tv_ohter_garage_input)).setText("漂亮");
        g.findViewById(R.id.tv_send_comment).performClick();
        // getNextStartedActivity removes the intent from the queue, so the next check sees only
        // the launch caused by the chat tap.
        assertEquals(LoginActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
        g.findViewById(R.id.iv_other_garage_gouda_icon).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
        assertTrue(StandInServer.store().requests("snsCar/addComment").isEmpty());
    }

    @Test
    public void theGuideStepsThroughOnceAndGoudaOpensAChatWithTheOwner() {
        // guideSeen is not called here, so the guide overlay shows on the first visit.
        OtherGarageActivity g = Comments.openGarage(me, car);
        TestSupport.waitFor("the garage", () -> "0".equals(text(g, R.id.tv_other_garage_new_num)));
        assertTrue(shown(g.findViewById(R.id.rl_other_garage_mask)));
        assertTrue(shown(g.findViewById(R.id.ll_other_garage_danmu_mask)));
        // Tapping the outer mask moves the guide from its comments step to its chat step.
        g.findViewById(R.id.rl_other_garage_mask).performClick();
        assertFalse(shown(g.findViewById(R.id.ll_other_garage_danmu_mask)));
        assertTrue(shown(g.findViewById(R.id.rl_other_garage_gouda_mask)));
        // The chat step's own mask advances to the left-menu step, and a further tap on the outer
        // mask closes the whole overlay.
        g.findViewById(R.id.rl_other_garage_gouda_mask).performClick();
        assertFalse(shown(g.findViewById(R.id.rl_other_garage_gouda_mask)));
        assertTrue(shown(g.findViewById(R.id.iv_other_garage_menu_left_mask)));
        g.findViewById(R.id.rl_other_garage_mask).performClick();
        assertFalse(shown(g.findViewById(R.id.rl_other_garage_mask)));

        g.findViewById(R.id.iv_other_garage_gouda_icon).performClick();
        Intent chat = shadowOf(g).getNextStartedActivity();
        assertEquals(HXChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(owner.id, chat.getStringExtra("userId"));
        assertEquals("小李", chat.getStringExtra("userName"));
        // The chat opens with the owner's id and name and a chat type of "1".
        assertEquals("1", chat.getStringExtra("chatType"));

        // The next visit shows no guide.
        OtherGarageActivity again = Comments.openGarage(me, car);
        assertFalse(shown(again.findViewById(R.id.rl_other_garage_mask)));
    }

    @Test
    public void aGarageThatFailedToLoadLeavesTheOwnerAndChatAlone() {
        guideSeen();
        // The home screen only provides a context for building the garage intent.
        MainActivity main = TestSupport.launchAs(me).get();
        // The owner's like index supplies the car's JSON, which Gson turns into the MemberCar
        // object the screen expects in "mTcm".
        JSONObject page = TestSupport.post(owner, "app/snsCar/likeIndex", "carId", car.id);
        MemberCar memberCar = new Gson().fromJson(page.optJSONObject("result").optJSONObject("carLikeIndexView")
                .optJSONObject("memberCar").toString(), MemberCar.class);
        // Deleting the car before the screen opens makes its comment index request fail.
        TestSupport.post(owner, "snsCar/deleteCar", "carId", car.id);
        OtherGarageActivity g = Robolectric.buildActivity(OtherGarageActivity.class,
                new Intent(main, OtherGarageActivity.class).putExtra("mTcm", memberCar)).setup().get();
        TestSupport.waitFor("the refusal", () -> StandInServer.store().lastRequest("app/snsCar/commentIndex") != null);
        // Runs the main-thread callbacks that the failed response posted, so the asserts see their
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
        // The title still comes from the MemberCar in the intent, even without loaded data.
        assertEquals("小李的车库", text(g, R.id.tv_title_txt));

        g.findViewById(R.id.rl_other_garage_user_info_item).performClick();
        g.findViewById(R.id.iv_other_garage_accout_icon).performClick();
        g.findViewById(R.id.iv_other_garage_gouda_icon).performClick();
        g.findViewById(R.id.view_other_garage_gouda).performClick();
        // None of the four taps on the owner area or the chat controls starts any screen when the
        // data did not load.
        assertNull(shadowOf(g).getNextStartedActivity());
    }
}
