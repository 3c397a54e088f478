/*
 * Walks one member from home through the message centre into the gang-up list and checks that list
 * against server pushes, paging and taps. The list starts empty, then two other members each write
 * first, and the two rows reach the already open screen. A pull down and a pull up must each send
 * exactly one more getListByToId request and leave the two rows as they were. Tapping a row must
 * start the chat with that writer's id and name. The server store is rebuilt before each test, so
 * members, messages and the request log belong to this test alone.
 */
package com.landeza.paipaicar.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.main.MainActivity;
import com.landeza.paipaicar.ui.news.GangUpNewsActivity;
import com.landeza.paipaicar.ui.news.NewsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Model;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GangUpNewsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
    }

    @Test
    public void listsWhoWroteFirstRefreshesAndOpensTheChat() throws Exception {
        Model.Member me = StandInServer.store().createMember("13800000001", "小明");
        Model.Member stranger = StandInServer.store().createMember("13800000003", "路人");
        Model.Member other = StandInServer.store().createMember("13800000004", "车友");
        MainActivity main = TestSupport.launchAs(me).get();
        main.findViewById(R.id.main_iv_news).performClick();
        NewsActivity news = Steps.follow(main, NewsActivity.class);
        RecyclerView newsList = news.findViewById(R.id.news_recyclerview);
        // With no conversations yet the centre holds exactly two system rows, and row 0 is the
        // gang-up entry tapped next.
        TestSupport.waitFor("the system rows", () -> newsList.getAdapter().getItemCount() == 2);
        Steps.row(newsList, 0).findViewById(R.id.adapter_news_rl).performClick();
        GangUpNewsActivity gangUp = Steps.follow(news, GangUpNewsActivity.class);
        View noData = gangUp.findViewById(R.id.rl_no_data);
        TestSupport.waitFor("the empty list", () -> noData.getVisibility() == View.VISIBLE);

        // Both members write to me and get no reply, so they are the rows expected in the gang-up
        // list.
        News.say(stranger, me, "认识一下");
        News.say(other, me, "你好");
        RecyclerView list = gangUp.findViewById(R.id.gang_up_news_recyclerview);
        TestSupport.waitFor("the pushed rows", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, noData.getVisibility());
        // The earlier writer is expected at index 1, so the list puts the later writer first.
        View row = Steps.row(list, 1);
        assertEquals("路人", Steps.text(row, R.id.tv_adapter_gang_up_news_name));
        assertEquals("认识一下", Steps.text(row, R.id.tv_adapter_gang_up_news_ctx));
        // One message from this writer gives an unread count of "1".
        assertEquals("1", Steps.text(row, R.id.tv_adapter_gang_up_new_msg_num));

        View refresh = gangUp.findViewById(R.id.xrefreshview);
        // The request count before the gestures. The two drags below must add exactly one request
        // each, one for the refresh and one for the next page.
        int asked = StandInServer.store().requests("snsNewChat/getListByToId").size();
        // y grows from 100 to 700, so this is a pull down that refreshes the list.
        News.drag(refresh, 100, 700);
        TestSupport.waitFor("the refresh", () -> Steps.withText(refresh, "刷新完成") != null);
        News.drag(refresh, 700, 100);
        // The pull up counts as done once the loading label is gone from the refresh view.
        TestSupport.waitFor("the next page", () -> Steps.withText(refresh, "正在加载...") == null);
        assertEquals(asked + 2, StandInServer.store().requests("snsNewChat/getListByToId").size());
        // Neither the refresh nor the next page may add or duplicate rows.
        assertEquals(2, list.getAdapter().getItemCount());

        Steps.row(list, 1).performClick();
        Intent chat = shadowOf(gangUp).getNextStartedActivity();
        assertEquals(stranger.id, chat.getStringExtra("userId"));
        assertEquals("路人", chat.getStringExtra("userName"));
    }
}
