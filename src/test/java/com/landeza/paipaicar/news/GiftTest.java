/*
 * Covers gang-up cards bought and received inside an open chat. setUp has the two members swap one
 * message each and opens my chat, waiting until both are drawn. The first test buys cards for
 * myself and for the other side and traces the coin balance. The second has the friend send a
 * card, and checks that only the card's own row claims it. The helpers read popups through the
 * application shadow, and read the chat's last message from the store.
 */
package com.landeza.paipaicar.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.Model;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    private Model.Member me;
    private Model.Member friend;
    private View root;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        me = StandInServer.store().createMember("13800000001", "小明");
        friend = StandInServer.store().createMember("13800000002", "阿强");
        News.say(me, friend, "你好");
        News.say(friend, me, "在吗");
        root = News.openChat(me).getWindow().getDecorView();
        // Waits for both the other side's name and the two history rows, so each test starts with
        // the chat fully drawn.
        TestSupport.waitFor("the chat details", () -> Steps.withText(root, "阿强") != null
                && Steps.find(root, ListView.class).getAdapter().getCount() == 2);
    }

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Test
    public void cardsAreBoughtWithTheCoinsForMyselfOrTheOtherSide() {
        View popup = openCard("勾搭一人卡");
        // A new member's balance as the popup shows it, before any purchase.
        assertEquals("100", Steps.text(popup, R.id.tv_gold_total));
        popup.findViewById(R.id.iv_gift_add).performClick();
        popup.findViewById(R.id.iv_gift_add).performClick();
        // Each add tap raises the count by one, so two taps give "2".
        assertEquals("2", Steps.text(popup, R.id.tv_gift_num));
        popup.findViewById(R.id.tv_for_myself).performClick();
        TestSupport.waitFor("the tip", () -> "购买成功，获得2次勾搭机会".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(latestPopup().isShowing());
        // Two one-person cards take 100 down to 80, so each costs 10. The later single card for
        // the other side takes 80 to 70.
        assertEquals(80, me.coins);
        // Buying for myself sends my own id as anotherId.
        assertEquals(me.id, StandInServer.store().lastRequest("chat/sendGift").params.get("anotherId"));

        // the ten-person card (90) is more than the 80 coins left once they are reloaded
        TestSupport.waitFor("the coins reloaded", () -> "80".equals(Steps.text(openCard("勾搭十人卡"), R.id.tv_gold_total))
                || !dismiss());
        // The popup left open by the poll that succeeded.
        popup = latestPopup().getContentView();
        popup.findViewById(R.id.iv_gift_add).performClick();
        // The add tap cannot raise the count while one card costs more than the balance.
        assertEquals("0", Steps.text(popup, R.id.tv_gift_num));
        latestPopup().dismiss();

        popup = openCard("勾搭一人卡");
        popup.findViewById(R.id.iv_gift_add).performClick();
        popup.findViewById(R.id.tv_send_other).performClick();
        TestSupport.waitFor("the tip", () -> "赠送成功，等待对方领取".equals(ShadowToast.getTextOfLatestToast()));
        // A card sent to the other side is stored as the chat's newest message with kind "send".
        assertEquals("send", last().card.kind);
        assertEquals(70, me.coins);
    }

    @Test
    public void aCardFromTheOtherSideIsTakenByItsLink() throws Exception {
        // My chance count before the card, compared after it is claimed.
        int chances = me.gangUpChances;
        // The friend sends me one card with giftId 1 straight to the server, and it is pushed into
        // the open chat as the third row.
        TestSupport.post(friend, "chat/sendGift", "myselfId", friend.id, "anotherId", me.id, "giftId", "1", "giftNum", "1");
        ListView list = Steps.find(root, ListView.class);
        TestSupport.waitFor("the pushed card", () -> list.getAdapter().getCount() == 3);
        View card = News.chatRow(root, 2);
        assertEquals("送了您1张勾搭一人卡，点击领取", Steps.text(card, R.id.tv_adapter_chat_other_ctx));
        // the card's row reused for the plain "在吗" takes no card when tapped
        View text = list.getAdapter().getView(1, News.chatRow(root, 2), list);
        assertEquals("在吗", Steps.text(text, R.id.tv_adapter_chat_other_ctx));
        text.findViewById(R.id.tv_adapter_chat_other_ctx).performClick();
        // Lets any request the tap might send finish before checking that none was made.
        TestSupport.settle();
        assertTrue(StandInServer.store().requests("chat/receiveGift").isEmpty());
        card.findViewById(R.id.tv_adapter_chat_other_ctx).performClick();
        TestSupport.waitFor("the card taken", () -> last().card.kind.equals("receive"));
        // Index 2 of the conversation is the card, and claiming it sets its received flag in the
        // store.
        assertTrue(StandInServer.store().chatBetween(me.id, friend.id).get(2).card.received);
        assertEquals(chances + 1, me.gangUpChances);
        // A freshly drawn row 2 must show the claimed wording once the update arrives.
        TestSupport.waitFor("the card shown as taken", () -> "送了您1张勾搭一人卡，已领取".equals(
                Steps.text(News.chatRow(root, 2), R.id.tv_adapter_chat_other_ctx)));
    }

    /**
     * Taps the menu item named name, requires its popup to be showing, and returns the popup's
     * content view.
     */
    private View openCard(String name) {
        News.menu(root, name);
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /**
     * Always returns true, so it can sit inside a boolean condition as !dismiss() to close the
     * popup and keep polling.
     */
    private static boolean dismiss() {
        latestPopup().dismiss();
        return true;
    }

    /**
     * The latest popup the whole application showed, whichever window opened it.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * The newest message between me and the friend in the store. It fails if they have none.
     */
    private Model.ChatMsg last() {
        List<Model.ChatMsg> all = StandInServer.store().chatBetween(me.id, friend.id);
        return all.get(all.size() - 1);
    }
}
