/*
 * Robolectric tests of the user's own garage opened from home, with a server seeded per test with
 * this member's one car and another member who leaves comments and likes. They cover the pager
 * shown for several cars and the delete confirmation down to the add prompt, and the three tabs,
 * each loaded through getMyCarLikes with the tab index as its type. They also check paging of
 * fifty rows on a pull-up, tabs reloading for the remaining car after a delete, and a comment
 * row's like toggle and popup. visibleList finds the recycler of the tab currently on screen, and
 * most waits poll it until the rows arrive.
 */
package com.landeza.paipaicar.garage;

import static com.landeza.paipaicar.Steps.childWithText;
import static com.landeza.paipaicar.Steps.layout;
import static com.landeza.paipaicar.Steps.shown;
import static com.landeza.paipaicar.Steps.text;
import static com.landeza.paipaicar.Steps.withText;
import static com.landeza.paipaicar.garage.GarageSupport.onTop;
import static com.landeza.paipaicar.garage.GarageSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.comments.Comments;
import com.landeza.paipaicar.been.CarCommentsBean;
import com.landeza.paipaicar.ui.account.MyCarGarageActivity;
import com.landeza.paipaicar.ui.account.ReportActivity;
import com.landeza.paipaicar.ui.news.HXChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Model;
import standin.StandInServer;

/** Job 1: my garage from home. */
@RunWith(RobolectricTestRunner.class)
public class GarageTest {

    Model.Member me;
    Model.Member other;
    Model.Car car;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        me = StandInServer.store().createMember("13800000001", "小王");
        other = StandInServer.store().createMember("13800000002", "小李");
        car = StandInServer.store().addCar(me.id, "粤B11111", "101", "2018-01-01");
    }

    /** The list of the tab on screen. */
    static RecyclerView visibleList(MyCarGarageActivity g) {
        layout(g);
        for (Fragment f : g.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getUserVisibleHint()) {
                return (RecyclerView) f.getView().findViewById(R.id.recyclerView);
            }
        }
        return null;
    }

    @Test
    public void severalCarsShowAPagerAndDeletingAsksFirstDownToTheAddPrompt() {
        // A second car with series 201 makes the garage use the pager instead of the single-car
        // card.
        StandInServer.store().addCar(me.id, "粤B22222", "201", "2018-01-01");
        MyCarGarageActivity g = GarageSupport.openGarage(me);
        TestSupport.waitFor("the pager", () -> shown(g.findViewById(R.id.ll_hasmore_car)));
        // imageview1 is shown and imageview2 hidden for two cars.
        assertTrue(shown(g.findViewById(R.id.imageview1)));
        assertFalse(shown(g.findViewById(R.id.imageview2)));
        assertFalse(shown(g.findViewById(R.id.rl_has_one_car)));

        layout(g);
        // The pager page is found by its plate in hyphen form, and its own delete icon is tapped.
        childWithText((ViewGroup) g.findViewById(R.id.viewpager_car_list), "粤B-11111")
                .findViewById(R.id.iv_adapter_my_car_garage_del).performClick();
        assertEquals(g.getString(R.string.delete_prompt_msg_1), text(onTop(R.id.tv_popup_prompt_1_ctx), R.id.tv_popup_prompt_1_ctx));
        // The left popup button confirms the delete, leaving the other car on the single-car card.
        onTop(R.id.tv_popup_prompt_left).performClick();
        TestSupport.waitFor("the one card", () -> shown(g.findViewById(R.id.rl_has_one_car)));
        assertFalse(shown(g.findViewById(R.id.ll_hasmore_car)));
        assertEquals("粤B-22222", text(g, R.id.tv_my_garage_car_plantNo));
        assertEquals("雅阁", text(g, R.id.tv_my_garage_car_name));

        // "不删了" keeps the car; "执意删除" deletes the last one and the add prompt shows.
        View card = g.findViewById(R.id.rl_has_one_car);
        card.findViewById(R.id.iv_adapter_my_car_garage_del).performClick();
        // The right button cancels, so the delete count stays at the single earlier delete.
        onTop(R.id.tv_popup_prompt_right).performClick();
        assertEquals(1, StandInServer.store().requests("snsCar/deleteCar").size());
        card.findViewById(R.id.iv_adapter_my_car_garage_del).performClick();
        onTop(R.id.tv_popup_prompt_left).performClick();
        // Deleting the last car brings back the add prompt and empties the member's cars on the
        // server.
        TestSupport.waitFor("the add prompt", () -> shown(g.findViewById(R.id.rl_my_car_garage_add_car)));
        assertFalse(shown(g.findViewById(R.id.rl_has_one_car)));
        assertTrue(StandInServer.store().carsOf(me.id).isEmpty());
    }

    @Test
    public void theTabsListTheCommentsStepsAndLikesOnTheCar() throws Exception {
        // One comment and two likeOrStep posts with animation ids 1 and 3 give each of the three
        // tabs exactly one row.
        TestSupport.post(other, "snsCar/addComment", "carId", car.id, "commenerCtx", "好车");
        TestSupport.post(other, "snsCar/likeOrStep", "carId", car.id, "animationId", "1");
        TestSupport.post(other, "snsCar/likeOrStep", "carId", car.id, "animationId", "3");
        MyCarGarageActivity g = GarageSupport.openGarage(me);
        // Expected text per tab: the comment for tab 0 and the other member's name for tabs 1 and
        // 2.
        String[] shows = {"好车", "小李", "小李"};
        for (int tab = 0; tab < 3; tab++) {
            ((TabLayout) g.findViewById(R.id.tabs)).getTabAt(tab).select();
            // A final copy of the loop index for the lambda.
            int t = tab;
            TestSupport.waitFor("tab " + tab, () -> visibleList(g) != null && visibleList(g).getChildCount() == 1
                    && withText(visibleList(g), shows[t]) != null);
            // Selecting a tab sends getMyCarLikes with type equal to the tab index and the current
            // car's id.
            Model.Request r = StandInServer.store().lastRequest("snsCar/getMyCarLikes");
            assertEquals(String.valueOf(tab), r.params.get("type"));
            assertEquals(car.id, r.params.get("carId"));
        }
    }

    @Test
    public void eachTabLoadsItsNextFiftyOnAPullUp() throws Exception {
        // Fifty-one of each kind, one more than a page, so the first load shows 50 rows and a
        // pull-up adds the last one.
        for (int i = 0; i < 51; i++) {
            TestSupport.post(other, "snsCar/addComment", "carId", car.id, "commenerCtx", "评论" + i);
            TestSupport.post(other, "snsCar/likeOrStep", "carId", car.id, "animationId", "1");
            TestSupport.post(other, "snsCar/likeOrStep", "carId", car.id, "animationId", "3");
        }
        MyCarGarageActivity g = GarageSupport.openGarage(me);
        for (int tab = 0; tab < 3; tab++) {
            ((TabLayout) g.findViewById(R.id.tabs)).getTabAt(tab).select();
            TestSupport.waitFor("page 1 of tab " + tab, () -> visibleList(g) != null && visibleList(g).getAdapter().getItemCount() == 50);
            // Scrolls to the last row of page one and lays out, so the pull-up on the list's
            // parent view starts at the bottom.
            visibleList(g).scrollToPosition(49);
            layout(g);
            Comments.pullUp((View) visibleList(g).getParent());
            TestSupport.waitFor("page 2 of tab " + tab, () -> visibleList(g).getAdapter().getItemCount() == 51);
            // The second load asks for pageNumber "2".
            assertEquals("2", StandInServer.store().lastRequest("snsCar/getMyCarLikes").params.get("pageNumber"));
        }
    }

    @Test
    public void aDeletedCarsRowsLeaveTheOtherTabsForTheNextCar() throws Exception {
        StandInServer.store().addCar(me.id, "粤B22222", "201", "2018-01-01");
        TestSupport.post(other, "snsCar/addComment", "carId", car.id, "commenerCtx", "好车");
        TestSupport.post(other, "snsCar/likeOrStep", "carId", car.id, "animationId", "1");
        TestSupport.post(other, "snsCar/likeOrStep", "carId", car.id, "animationId", "3");
        MyCarGarageActivity g = GarageSupport.openGarage(me);
        // Visiting all three tabs loads rows for the first car into each of them before it is
        // deleted.
        for (int tab : new int[] {0, 2, 1}) {
            ((TabLayout) g.findViewById(R.id.tabs)).getTabAt(tab).select();
            TestSupport.waitFor("tab " + tab, () -> visibleList(g) != null && visibleList(g).getChildCount() == 1);
        }
        layout(g);
        childWithText((ViewGroup) g.findViewById(R.id.viewpager_car_list), "粤B-11111")
                .findViewById(R.id.iv_adapter_my_car_garage_del).performClick();
        onTop(R.id.tv_popup_prompt_left).performClick();
        TestSupport.waitFor("the one card", () -> shown(g.findViewById(R.id.rl_has_one_car)));
        // After the delete, tabs 0 and 2 reload for the remaining car. They show no rows and the
        // no-data view, which sits two parents above the list.
        for (int tab : new int[] {0, 2}) {
            ((TabLayout) g.findViewById(R.id.tabs)).getTabAt(tab).select();
            TestSupport.waitFor("no data on tab " + tab, () -> visibleList(g).getAdapter().getItemCount() == 0
                    && shown(((View) visibleList(g).getParent().getParent()).findViewById(R.id.rl_no_data)));
            assertEquals(StandInServer.store().carsOf(me.id).get(0).id,
                    StandInServer.store().lastRequest("snsCar/getMyCarLikes").params.get("carId"));
        }
    }

    @Test
    public void likingACommentFlipsItsCountAndItsPopupOffersChatReportOrDelete() throws Exception {
        // One comment by the other member and one by this member, so the popup can be checked for
        // both.
        TestSupport.post(other, "snsCar/addComment", "carId", car.id, "commenerCtx", "好车");
        TestSupport.post(me, "snsCar/addComment", "carId", car.id, "commenerCtx", "谢谢");
        MyCarGarageActivity g = GarageSupport.openGarage(me);
        TestSupport.waitFor("the comments", () -> visibleList(g) != null && visibleList(g).getChildCount() == 2);
        RecyclerView list = visibleList(g);

        // The like icon sends type "0" and raises the count to 1.
        childWithText(list, "好车").findViewById(R.id.iv_adapter_more_comments_like).performClick();
        TestSupport.waitFor("the like", () -> "1".equals(text(childWithText(list, "好车"), R.id.tv_adapter_more_comments_num)));
        assertEquals("0", StandInServer.store().lastRequest("snsCar/likeComment").params.get("type"));
        // A tap on the like area around the icon sends type "1" and sets the count back to 0.
        childWithText(list, "好车").findViewById(R.id.ll_adapter_more_comments_like).performClick();
        TestSupport.waitFor("the like taken back", () -> "0".equals(text(childWithText(list, "好车"), R.id.tv_adapter_more_comments_num)));
        assertEquals("1", StandInServer.store().lastRequest("snsCar/likeComment").params.get("type"));

        // Another's comment: chat and report, no delete; one's own: delete only.
        childWithText(list, "好车").performClick();
        assertTrue(shown(onTop(R.id.ll_popup_comment_item)));
        assertFalse(shown(onTop(R.id.tv_popup_comment_delete)));
        onTop(R.id.tv_popup_comment_gouda).performClick();
        Intent chat = started(g).intent;
        assertEquals(HXChatActivity.class.getName(), chat.getComponent().getClassName());
        // Chat opens with the comment author's id, not the car owner's.
        assertEquals(other.id, chat.getStringExtra("userId"));
        childWithText(list, "好车").performClick();
        onTop(R.id.tv_popup_comment_report).performClick();
        Intent report = started(g).intent;
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // Report receives the whole comment bean, and its text must match.
        assertEquals("好车", ((CarCommentsBean) report.getSerializableExtra("commentItem")).getCommentCtx());
        childWithText(list, "谢谢").performClick();
        // On one's own comment the chat and report item is hidden and only delete is shown.
        assertFalse(shown(onTop(R.id.ll_popup_comment_item)));
        assertTrue(shown(onTop(R.id.tv_popup_comment_delete)));
    }
}
