package com.landeza.paipaicar.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.main.MainActivity;
import com.landeza.paipaicar.ui.news.NewsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Images;
import standin.Model;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Model.Member me;
    private Model.Member friend;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        me = StandInServer.store().createMember("13800000001", "小明");
        friend = StandInServer.store().createMember("13800000002", "阿强");
        // This one message makes the friend row and the one-row chat history that both tests start
        // from.
        News.say(me, friend, "你好");
    }

    @Test
    public void theOtherSidesTextAndPictureReachTheOpenChat() throws Exception {
        // Opened before the friend writes, so the next two messages can only arrive by push.
        View root = News.openChat(me).getWindow().getDecorView();
        ListView list = Steps.find(root, ListView.class);
        TestSupport.waitFor("the history", () -> list.getAdapter().getCount() == 1);
        News.say(friend, me, "出来玩");
        // The stored image's URL is sent as the message body with type img.
        String url = StandInServer.store().putImage("chat/beach.png", Images.codePng("7", 3));
        TestSupport.post(friend, "chat/sendMessage", "myselfId", friend.id, "anotherId", me.id, "msg", url, "type", "img");
        // Three rows: the one history message, the text and the picture.
        TestSupport.waitFor("the pushed messages", () -> list.getAdapter().getCount() == 3);
        assertEquals("出来玩", Steps.text(News.chatRow(root, 1), R.id.tv_adapter_chat_other_ctx));
        View picture = News.chatRow(root, 2);
        ImageView other = picture.findViewById(R.id.iv_adapter_chat_other_img);
        TestSupport.waitFor("the picture", () -> other.getDrawable() != null);
        assertEquals(View.VISIBLE, picture.findViewById(R.id.ll_adpater_chart_other_img).getVisibility());
        // My own image in the picture row stays empty.
        assertNull(((ImageView) picture.findViewById(R.id.iv_adapter_chat_me_img)).getDrawable());
    }

    @Test
    public void newMessagesRefreshTheMessageCentreAndHomeNewsLightsTheHomeDot() throws Exception {
        MainActivity main = TestSupport.launchAs(me).get();
        // what home's news dot hears: one from the interaction push (3), one from the home push (7)
        int[] shows = new int[1];
        // Adds up the "show" extra of each refresh broadcast, counting 0 when the extra is absent.
        // The wait below expects a total of 2.
        main.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shows[0] += intent.getIntExtra("show", 0);
            }
        }, new IntentFilter("com_landeza_paipaicar_refresh_mainactivitynewpointdata"));
        Model.Car car = StandInServer.store().addCar(me.id, "粤B12345", "101", "2018-01-01");
        // Applying for and approving auth on my own car triggers the pushes that home listens for.
        StandInServer.store().applyAuth(me.id, car.id, Images.codePng("1", 1), Images.codePng("2", 2));
        StandInServer.store().reviewAuth(car.id, true, "");
        View homeDot = main.findViewById(R.id.tv_main_news_red_point);
        TestSupport.waitFor("the home dot", () -> homeDot.getVisibility() == View.VISIBLE && shows[0] == 2);

        main.findViewById(R.id.main_iv_news).performClick();
        NewsActivity news = Steps.follow(main, NewsActivity.class);
        RecyclerView rows = news.findViewById(R.id.news_recyclerview);
        // Two system rows plus the friend row that setUp's message created.
        TestSupport.waitFor("the friend row", () -> rows.getAdapter().getItemCount() == 3);
        News.say(friend, me, "明天见");
        // The friend row's last text must change to the new message without leaving the screen.
        TestSupport.waitFor("the new last message", () -> "明天见".equals(Steps.text(Steps.row(rows, 2), R.id.tv_adapter_news_ctx)));
    }
}
