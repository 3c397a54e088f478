package com.landeza.paipaicar.comments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.been.MemberCar;
import com.landeza.paipaicar.ui.account.OtherGarageActivity;
import com.landeza.paipaicar.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.IntPredicate;

import standin.Model;
import standin.StandInServer;

/** Shared by the comment tests: another's garage from the app's start, views, another phone. */
final class Comments {

    private Comments() {
    }

    /**
     * The app from its start as viewer (a guest when null), then the garage of car as a car's
     * page opens it ("go" of its GarageInfoPopup): extra mTcm, the page's memberCar from
     * app/snsCar/likeIndex.
     */
    static OtherGarageActivity openGarage(Model.Member viewer, Model.Car car) {
        MainActivity main = (viewer == null ? TestSupport.launch() : TestSupport.launchAs(viewer)).get();
        JsonObject page = send(StandInServer.store().member(car.ownerId), "app/snsCar/likeIndex", "carId", car.id);
        MemberCar memberCar = new Gson().fromJson(
                page.getAsJsonObject("carLikeIndexView").get("memberCar"), MemberCar.class);
        Intent go = new Intent(main, OtherGarageActivity.class).putExtra("mTcm", memberCar);
        return Robolectric.buildActivity(OtherGarageActivity.class, go).setup().get();
    }

    /**
     * Runs the app for step ms of its clock (the danmaku view moves on) and returns where the
     * scrolling comments show a pixel of this kind, as {x, y} in the view (rightmost), or null.
     */
    static int[] danmakuPixel(OtherGarageActivity g, long step, IntPredicate kind) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        View v = g.mDanmakuView;
        Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shot));
        for (int x = shot.getWidth() - 1; x >= 0; x--) {
            for (int y = 0; y < shot.getHeight(); y++) {
                if (kind.test(shot.getPixel(x, y))) {
                    return new int[] {x, y};
                }
            }
        }
        return null;
    }

    static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 40;
    }

    /** A tap on the view at x, y. */
    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A square PNG of one colour. */
    static byte[] png(int color) {
        Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A pull up on the refresh view at the end of its list, past the point that loads more. */
    static void pullUp(View refresh) {
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        float y = refresh.getHeight() - 20f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 40, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

    /** The content of the popup shown last. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /** The first view under root showing exactly this text, or null. */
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

    /** Lays the screen out now, so lists build their rows. */
    static void layout(Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 1920);
    }

    /** What another member's phone sends to the server; returns the answer's result. */
    static JsonObject send(Model.Member who, String path, String... keysAndValues) {
        try {
            StringBuilder body = new StringBuilder("token=").append(StandInServer.store().tokenOf(who.id));
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.append('&').append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://ar.service.example/" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    got.write(buf, 0, n);
                }
            }
            JsonObject o = JsonParser.parseString(got.toString("UTF-8")).getAsJsonObject();
            return o.get("result") != null && o.get("result").isJsonObject() ? o.getAsJsonObject("result") : o;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
