/*
 * Checks the interaction list as likes, comments and car notices reach it. One member owns a car,
 * and another member likes it and then comments on it while the list is open. The two rows must
 * arrive with the comment first, and a pull up must ask for page 2 without changing the rows. A
 * comment row opens the comment screen for that car and comment, and a like row opens the garage.
 * An approved car auth then adds a notice row that starts nothing when tapped.
 */
package com.landeza.paipaicar.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.main.MainActivity;
import com.landeza.paipaicar.ui.news.InteractionNewsActivity;
import com.landeza.paipaicar.ui.news.NewsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Model;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InteractionNewsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
    }

    @Test
    public void listsLikesAndCommentsAndOpensTheirTargets() throws Exception {
        Model.Member me = StandInServer.store().createMember("13800000001", "小明");
        Model.Member fan = StandInServer.store().createMember("13800000002", "阿强");
        // The car belongs to me, so the likes and comments on it come to my interaction list.
        Model.Car car = StandInServer.store().addCar(me.id, "粤B12345", "101", "2018-01-01");
        MainActivity main = TestSupport.launchAs(me).get();
        main.findViewById(R.id.main_iv_news).performClick();
        NewsActivity news = Steps.follow(main, NewsActivity.class);
        RecyclerView newsList = news.findViewById(R.id.news_recyclerview);
        TestSupport.waitFor("the system rows", () -> newsList.getAdapter().getItemCount() == 2);
        // Row 1 of the two system rows is the interaction entry.
        Steps.row(newsList, 1).findViewById(R.id.adapter_news_rl).performClick();
        InteractionNewsActivity inter = Steps.follow(news, InteractionNewsActivity.class);
        View noData = inter.findViewById(R.id.rl_no_data);
        TestSupport.waitFor("the empty list", () -> noData.getVisibility() == View.VISIBLE);

        // The like is sent before the comment, yet the comment is expected at row 0, so the newest
        // interaction comes first.
        TestSupport.post(fan, "snsCar/likeOrStep", "carId", car.id, "animationId", "3");
        TestSupport.post(fan, "snsCar/addComment", "carId", car.id, "commenerCtx", "好车");
        RecyclerView list = inter.findViewById(R.id.interaction_news_recyclerview);
        TestSupport.waitFor("the pushed rows", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, noData.getVisibility());
        View comment = Steps.row(list, 0);
        assertEquals("收到评论", Steps.text(comment, R.id.tv_interaction_news_title));
        assertEquals("阿强 评论了你的爱车：好车 查看", Steps.text(comment, R.id.tv_interaction_news_ctx));

        // Only a pull up, from 700 to 100, which loads the next page without a refresh first.
        News.drag(inter.findViewById(R.id.xrefreshview), 700, 100);
        TestSupport.waitFor("page 2", () -> Steps.withText(inter.findViewById(R.id.xrefreshview), "正在加载...") == null);
        // The pull up asks for page number 2.
        assertEquals("2", StandInServer.store().lastRequest("interactiveMessage/getMsgList4App").params.get("pageNumber"));
        // The second page adds no rows.
        assertEquals(2, list.getAdapter().getItemCount());

        comment.findViewById(R.id.ll_item).performClick();
        Intent more = shadowOf(inter).getNextStartedActivity();
        // The regex strips everything up to the last dot, leaving the simple class name.
        assertEquals("MoreCommentsActivity", more.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals(car.id, more.getStringExtra("carId"));
        // commentID is the id of the only comment on the car.
        assertEquals(StandInServer.store().commentsOn(car.id).get(0).id, more.getStringExtra("commentID"));
        Steps.row(list, 1).findViewById(R.id.ll_item).performClick();
        Intent garage = shadowOf(inter).getNextStartedActivity();
        assertEquals("MyCarGarageActivity", garage.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // The like row passes position 2 to the garage, and the test reads it with a default of 0.
        assertEquals(2, garage.getIntExtra("position", 0));

        // A notice with nothing to tap is drawn in a row that showed a comment or a like.
        Model.Member rival = StandInServer.store().createMember("13800000005", "车主");
        // Another member applies for auth on my car and the review approves it, which pushes a car
        // notice to my list.
        StandInServer.store().applyAuth(rival.id, car.id, Steps.picture(1), Steps.picture(2));
        StandInServer.store().reviewAuth(car.id, true, "");
        TestSupport.waitFor("the notice", () -> list.getAdapter().getItemCount() == 3);
        View notice = Steps.row(list, 0);
        assertEquals("车辆通知", Steps.text(notice, R.id.tv_interaction_news_title));
        notice.findViewById(R.id.ll_item).performClick();
        notice.findViewById(R.id.tv_interaction_news_ctx).performClick();
        // Null means neither the row tap nor the text tap started an activity.
        assertNull(shadowOf(inter).getNextStartedActivity());
    }
}
