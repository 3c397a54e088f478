package com.landeza.paipaicar.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.main.MainActivity;
import com.landeza.paipaicar.ui.news.HXChatActivity;
import com.landeza.paipaicar.ui.news.NewsActivity;

import standin.Model;

/** The news area's test helpers: messages between members, the chat screen, gestures. */
final class News {

    private News() {
    }

    /** A text message from one member to another through the server's chat/sendMessage. */
    static void say(Model.Member from, Model.Member to, String msg) {
        // "type" is "txt" for text; with "img" the msg is an image URL instead.
        TestSupport.post(from, "chat/sendMessage", "myselfId", from.id, "anotherId", to.id, "msg", msg, "type", "txt");
    }

    /** The simple class name of the screen the activity started last. */
    static String started(Activity from) {
        // getNextStartedActivity removes the intent it returns. The package prefix is cut:
        // ".ui.news.NewsActivity" becomes "NewsActivity". This throws if no screen was started.
        return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** From home through the message centre into the chat with the last friend row. */
    static HXChatActivity openChat(Model.Member me) {
        MainActivity main = TestSupport.launchAs(me).get();
        main.findViewById(R.id.main_iv_news).performClick();
        NewsActivity news = Steps.follow(main, NewsActivity.class);
        RecyclerView list = news.findViewById(R.id.news_recyclerview);
        // More than two rows means at least one friend row after the two system rows.
        TestSupport.waitFor("a friend row", () -> list.getAdapter().getItemCount() > 2);
        Steps.row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.adapter_news_rl).performClick();
        return Steps.follow(news, HXChatActivity.class);
    }

    /** Chat row i as the list draws it. */
    static View chatRow(View chatRoot, int i) {
        ListView list = Steps.find(chatRoot, ListView.class);
        // A null convertView makes the adapter build a new row from the current data, not a reused
        // one.
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps the extend-menu item with this name. */
    static void menu(View chatRoot, String name) {
        ((View) Steps.withText(chatRoot, name).getParent()).performClick();
    }

    /** A finger drag on the view from y0 to y1: a pull down (y1 > y0) or up. */
    static void drag(View v, int y0, int y1) {
        // The view gets its 480×800 size first, so the touch points land inside it.
        Steps.layout(v, 480, 800);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        // Ten moves 10 ms apart. From 100 to 700 each step is (600) * i / 10, which is 60 px.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
        }
        // The finger lifts 20 ms after the last move, at the end point.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y1, 0));
    }
}
