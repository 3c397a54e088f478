package com.landeza.paipaicar.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.main.MainActivity;
import com.landeza.paipaicar.ui.news.HXChatActivity;
import com.landeza.paipaicar.ui.news.NewsActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.Predicate;

import standin.Model;
import standin.StandInServer;

/** The news area's test helpers: another member's requests, list rows, started screens. */
final class News {

    private News() {
    }

    /** Posts to the app's API as this member (with their session token); the JSON answer. */
    static JSONObject post(Model.Member as, String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder("token=").append(StandInServer.store().tokenOf(as.id));
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://ar.service.example/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                body.write(b, 0, n);
            }
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /** A text message from one member to another through the server's chat/sendMessage. */
    static void say(Model.Member from, Model.Member to, String msg) throws Exception {
        assertEquals("s_ok", post(from, "chat/sendMessage", "myselfId", from.id, "anotherId", to.id, "msg", msg, "type", "txt").getString("code"));
    }

    /** Builds the screen the activity started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The simple class name of the screen the activity started last. */
    static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** From home through the message centre into the chat with the last friend row. */
    static HXChatActivity openChat(Model.Member me) {
        MainActivity main = TestSupport.launchAs(me).get();
        main.findViewById(R.id.main_iv_news).performClick();
        NewsActivity news = next(main, NewsActivity.class);
        RecyclerView list = news.findViewById(R.id.news_recyclerview);
        TestSupport.waitFor("a friend row", () -> list.getAdapter().getItemCount() > 2);
        row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.adapter_news_rl).performClick();
        return next(news, HXChatActivity.class);
    }

    private static void layOut(View v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, height);
    }

    /** Row i of a list, after laying the list out. */
    static View row(RecyclerView list, int i) {
        layOut(list, 4000);
        return list.getLayoutManager().findViewByPosition(i);
    }

    /** Chat row i as the list draws it. */
    static View chatRow(View chatRoot, int i) {
        ListView list = find(chatRoot, ListView.class);
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps the extend-menu item with this name. */
    static void menu(View chatRoot, String name) {
        ((View) withText(chatRoot, name).getParent()).performClick();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static View withText(View root, String text) {
        return first(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    static <T extends View> T find(View root, Class<T> type) {
        return type.cast(first(root, type::isInstance));
    }

    /** The first view under root (root included) that matches. */
    private static View first(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = first(((ViewGroup) root).getChildAt(i), match);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** A finger drag on the view from y0 to y1: a pull down (y1 > y0) or up. */
    static void drag(View v, int y0, int y1) {
        layOut(v, 800);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y1, 0));
    }
}
