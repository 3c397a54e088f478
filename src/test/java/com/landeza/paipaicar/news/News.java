package com.landeza.paipaicar.news;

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

import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import standin.Model;
import standin.StandInServer;

/** The news area's test helpers: another member's requests, list rows, started screens. */
final class News {

    private News() {
    }

    /**
     * TestSupport.freshServer(), then drops the IM message listeners that the App objects of
     * earlier tests left on the one IM client (a process has one App; a test run makes one per test).
     */
    static void fresh() throws Exception {
        TestSupport.freshServer();
        Field f = EMChatManager.class.getDeclaredField("listeners");
        f.setAccessible(true);
        List<?> listeners = (List<?>) f.get(EMClient.getInstance().chatManager());
        for (Object l : listeners) {
            Field app = l.getClass().getDeclaredField("this$0");
            app.setAccessible(true);
            if (app.get(l) != RuntimeEnvironment.getApplication()) {
                listeners.remove(l);
            }
        }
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
        JSONObject r = post(from, "chat/sendMessage", "myselfId", from.id, "anotherId", to.id, "msg", msg, "type", "txt");
        if (!"s_ok".equals(r.getString("code"))) {
            throw new AssertionError("sendMessage: " + r);
        }
    }

    /** Builds the screen the activity started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The class name of the screen the activity started last (and forgets it). */
    static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** Row i of a list, after laying the list out. */
    static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getLayoutManager().findViewByPosition(i);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The first view of this type under root. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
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

    /** Chat row i as the list draws it. */
    static View chatRow(View chatRoot, int i) {
        ListView list = find(chatRoot, ListView.class);
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps the extend-menu item with this name. */
    static void menu(View chatRoot, String name) {
        ((View) withText(chatRoot, name).getParent()).performClick();
    }

    /** The first view under root showing this text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** A finger drag on the view from y0 to y1, as a pull down (y1 > y0) or up. */
    static void drag(View v, int y0, int y1) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y1, 0));
    }
}
