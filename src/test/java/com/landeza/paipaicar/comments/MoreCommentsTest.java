/*
 * Robolectric tests of MoreCommentsActivity, the full list of a car's comments. It is reached
 * either from another member's garage or straight from an intent carrying carId and commentID.
 * Each test starts with a fresh store holding a viewer, a commenter and the car's owner. Comments
 * are posted through snsCar/addComment before the list opens, so the list shows them from its
 * first load. The tests cover paging getMoreComments by fifty, the per-row like count and the
 * popup for chat, report or delete, sending a comment, and opening with a given comment first.
 */
package com.landeza.paipaicar.comments;

import static com.landeza.paipaicar.Steps.shown;
import static com.landeza.paipaicar.Steps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.been.CarCommentsBean;
import com.landeza.paipaicar.ui.account.MoreCommentsActivity;
import com.landeza.paipaicar.ui.account.OtherGarageActivity;
import com.landeza.paipaicar.ui.account.ReportActivity;
import com.landeza.paipaicar.ui.main.MainActivity;
import com.landeza.paipaicar.ui.news.HXChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Model;
import standin.StandInServer;

/** All comments on a car: pages, like, chat, report, delete one's own, send. */
@RunWith(RobolectricTestRunner.class)
public class MoreCommentsTest {

    /**
     * Member who views the list; every activity here is opened as this member.
     */
    Model.Member me;
    /**
     * Member who writes most comments, so their rows offer chat and report but no delete to the
     * viewer.
     */
    Model.Member fan;
    /**
     * Car whose comments are listed; its owner is local to setUp because no test needs them again.
     */
    Model.Car car;

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        TestSupport.freshServer();
        me = StandInServer.store().createMember("13800000001", "小王");
        fan = StandInServer.store().createMember("13800000003", "小张");
        Model.Member owner = StandInServer.store().createMember("13800000002", "小李");
        car = StandInServer.store().addCar(owner.id, "粤B11111", "101", "2018-01-01");
        // Called during setup, before any garage these tests open.
        OtherGarageTest.guideSeen();
    }

    /** The garage's more-comments icon, once the garage has loaded. */
    MoreCommentsActivity openFromGarage() {
        OtherGarageActivity g = Comments.openGarage(me, car);
        // The garage has loaded once commentIndex was requested and its new-comment count text is
        // non-empty; only then is the more-comments icon tapped.
        TestSupport.waitFor("the garage", () -> StandInServer.store().lastRequest("app/snsCar/commentIndex") != null
                && !Steps.text(g, R.id.tv_other_garage_new_num).isEmpty());
        g.findViewById(R.id.iv_other_garage_more_comments).performClick();
        return Steps.follow(g, MoreCommentsActivity.class);
    }

    static RecyclerView list(MoreCommentsActivity m) {
        return m.findViewById(R.id.recyclerView_more_comments);
    }

    /** The row showing this comment, after laying the screen out. */
    static View row(MoreCommentsActivity m, String ctx) {
        // Laying out first creates the row views, so the search by text can find them among the
        // list's children.
        Steps.layout(m);
        return Steps.childWithText(list(m), ctx);
    }

    @Test
    public void theListPagesByFiftyUntilNoMore() {
        // Fifty-one comments, one more than a page, so page 1 holds 50 and page 2 the one left.
        for (int i = 1; i <= 51; i++) {
            TestSupport.post(fan, "snsCar/addComment", "carId", car.id, "commenerCtx", "评论" + i);
        }
        MoreCommentsActivity m = openFromGarage();
        TestSupport.waitFor("page 1", () -> list(m).getAdapter().getItemCount() == 50);
        // The last comment posted is on page 1, so the list does not start from the oldest.
        assertNotNull(row(m, "评论51"));
        assertEquals(car.id, StandInServer.store().lastRequest("snsCar/getMoreComments").params.get("carId"));

        // Scrolling to the last loaded row makes the pull up count as one at the list's end.
        list(m).scrollToPosition(49);
        Steps.layout(m);
        Comments.pullUp(m.findViewById(R.id.xrefreshview));
        TestSupport.waitFor("page 2", () -> list(m).getAdapter().getItemCount() == 51);
        // The second load asked for pageNumber 2.
        assertEquals("2", StandInServer.store().lastRequest("snsCar/getMoreComments").params.get("pageNumber"));

        // Lets a second of main-looper time pass between the two pulls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list(m).scrollToPosition(50);
        Steps.layout(m);
        Comments.pullUp(m.findViewById(R.id.xrefreshview));
        // A third pull finds nothing more: the no_more toast appears and the count stays at 51.
        TestSupport.waitFor("no more", () -> m.getString(R.string.no_more).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(51, list(m).getAdapter().getItemCount());
    }

    @Test
    public void aRowIsLikedChattedReportedOrDeletedWhenOwn() {
        TestSupport.post(fan, "snsCar/addComment", "carId", car.id, "commenerCtx", "好车");
        TestSupport.post(me, "snsCar/addComment", "carId", car.id, "commenerCtx", "谢谢");
        MoreCommentsActivity m = openFromGarage();
        TestSupport.waitFor("the comments", () -> list(m).getAdapter().getItemCount() == 2);

        // Liking another member's comment raises its count to 1 and records the viewer among its
        // likers in the store.
        row(m, "好车").findViewById(R.id.iv_adapter_more_comments_like).performClick();
        TestSupport.waitFor("the like", () -> "1".equals(((TextView) row(m, "好车")
                .findViewById(R.id.tv_adapter_more_comments_num)).getText().toString()));
        assertTrue(StandInServer.store().commentsOn(car.id).get(0).likers.contains(me.id));

        // On someone else's row the popup hides delete, and chat opens HXChatActivity with the
        // commenter's id.
        row(m, "好车").performClick();
        View popup = Steps.popup();
        assertFalse(shown(popup.findViewById(R.id.tv_popup_comment_delete)));
        popup.findViewById(R.id.tv_popup_comment_gouda).performClick();
        Intent chat = shadowOf(m).getNextStartedActivity();
        assertEquals(HXChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(fan.id, chat.getStringExtra("userId"));
        // The popup closes after chat, so the row is tapped again to reach report. Report carries
        // the comment in the commentItem extra.
        row(m, "好车").performClick();
        Steps.popup().findViewById(R.id.tv_popup_comment_report).performClick();
        Intent report = shadowOf(m).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("好车", ((CarCommentsBean) report.getSerializableExtra("commentItem")).getCommentCtx());

        // On one's own row the popup hides ll_popup_comment_item and offers delete. Deleting
        // removes the row and the stored comment, leaving one of two.
        row(m, "谢谢").performClick();
        popup = Steps.popup();
        assertFalse(shown(popup.findViewById(R.id.ll_popup_comment_item)));
        popup.findViewById(R.id.tv_popup_comment_delete).performClick();
        TestSupport.waitFor("the list without it", () -> list(m).getAdapter().getItemCount() == 1);
        assertNull(row(m, "谢谢"));
        assertEquals(1, StandInServer.store().commentsOn(car.id).size());
    }

    @Test
    public void aSentCommentGoesOnTopAndAnEmptyOneIsRefused() {
        TestSupport.post(fan, "snsCar/addComment", "carId", car.id, "commenerCtx", "好车");
        MoreCommentsActivity m = openFromGarage();
        TestSupport.waitFor("the comments", () -> list(m).getAdapter().getItemCount() == 1);
        EditText input = m.findViewById(R.id.et_more_comments);
        // An empty send is refused with a toast, and the only addComment request remains the one
        // from setup.
        m.findViewById(R.id.btn_more_comments_send).performClick();
        assertEquals(m.getString(R.string.error_comment_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(StandInServer.store().requests("snsCar/addComment").size() == 1);

        input.setText("我也觉得");
        m.findViewById(R.id.btn_more_comments_send).performClick();
        TestSupport.waitFor("the new comment", () -> list(m).getAdapter().getItemCount() == 2);
        Steps.layout(m);
        // After a send, the new comment is the first child of the list and the input is cleared.
        assertNotNull(withText(list(m).getChildAt(0), "我也觉得"));
        assertEquals("", input.getText().toString());
        assertEquals(2, StandInServer.store().commentsOn(car.id).size());
    }

    @Test
    public void anInteractionMessageOpensTheListWithItsCommentFirst() {
        TestSupport.post(fan, "snsCar/addComment", "carId", car.id, "commenerCtx", "第一条");
        TestSupport.post(fan, "snsCar/addComment", "carId", car.id, "commenerCtx", "第二条");
        // The id of the comment at index 0 of the store's list is the one the message below points
        // to.
        String first = StandInServer.store().commentsOn(car.id).get(0).id;
        MainActivity main = TestSupport.launchAs(me).get();
        // As InteractionNewsAdapter opens a comment message.
        Intent open = new Intent(main, MoreCommentsActivity.class).putExtra("carId", car.id).putExtra("commentID", first);
        MoreCommentsActivity m = Robolectric.buildActivity(MoreCommentsActivity.class, open).setup().get();
        TestSupport.waitFor("the comments", () -> list(m).getAdapter().getItemCount() == 2);
        Steps.layout(m);
        // With commentID given, that comment shows first and its id is sent to getMoreComments as
        // commentId.
        assertNotNull(withText(list(m).getChildAt(0), "第一条"));
        assertEquals(first, StandInServer.store().lastRequest("snsCar/getMoreComments").params.get("commentId"));
    }
}
