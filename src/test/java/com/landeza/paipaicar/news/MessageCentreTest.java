/*
 * Checks what the message centre lists and where each row leads. Three conversations are seeded:
 * one exchange each way with a friend, and one unanswered message from a stranger. Home must light
 * its news dot and set App.hasRedDot from the push, and opening the centre must clear that flag.
 * The centre then shows two system rows followed by the friend's row. Each row must start its own
 * screen, and the friend row must pass the friend's id.
 */
package com.landeza.paipaicar.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.landeza.paipaicar.App;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.main.MainActivity;
import com.landeza.paipaicar.ui.news.NewsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Model;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
    }

    @Test
    public void listsSystemRowsThenFriendsAndOpensEach() throws Exception {
        Model.Member me = StandInServer.store().createMember("13800000001", "小明");
        Model.Member friend = StandInServer.store().createMember("13800000002", "阿强");
        Model.Member stranger = StandInServer.store().createMember("13800000003", "路人");
        // The friend conversation goes both ways. The stranger only writes to me, and that lights
        // the gang-up row instead of adding a friend row.
        News.say(me, friend, "你好");
        News.say(friend, me, "在吗");
        News.say(stranger, me, "认识一下");
        MainActivity main = TestSupport.launchAs(me).get();
        View homeDot = main.findViewById(R.id.tv_main_news_red_point);
        // Waits for both the visible dot on home and the App.hasRedDot flag.
        TestSupport.waitFor("the pushed red dot", () -> homeDot.getVisibility() == View.VISIBLE && App.hasRedDot);

        main.findViewById(R.id.main_iv_news).performClick();
        NewsActivity news = Steps.follow(main, NewsActivity.class);
        // Opening the message centre clears the flag.
        assertFalse(App.hasRedDot);
        RecyclerView list = news.findViewById(R.id.news_recyclerview);
        // Three rows: the two system rows, then the friend.
        TestSupport.waitFor("the rows", () -> list.getAdapter().getItemCount() == 3);
        View gangUp = Steps.row(list, 0);
        View interaction = Steps.row(list, 1);
        View chat = Steps.row(list, 2);
        assertEquals("勾搭消息", Steps.text(gangUp, R.id.tv_adapter_news_name));
        assertEquals(View.VISIBLE, gangUp.findViewById(R.id.tv_adapter_news_red_point).getVisibility());
        // The interaction row stays unlit because nobody liked or commented.
        assertEquals(View.GONE, interaction.findViewById(R.id.tv_adapter_news_red_point).getVisibility());
        assertEquals("阿强", Steps.text(chat, R.id.tv_adapter_news_name));
        assertEquals("在吗", Steps.text(chat, R.id.tv_adapter_news_ctx));
        assertEquals("1", Steps.text(chat, R.id.tv_adapter_news_num));

        gangUp.findViewById(R.id.adapter_news_rl).performClick();
        assertEquals("GangUpNewsActivity", News.started(news));
        interaction.findViewById(R.id.adapter_news_rl).performClick();
        assertEquals("InteractionNewsActivity", News.started(news));
        chat.findViewById(R.id.adapter_news_rl).performClick();
        // The friend row starts the chat with the friend's id as userId.
        assertEquals(friend.id, shadowOf(news).getNextStartedActivity().getStringExtra("userId"));
    }
}
