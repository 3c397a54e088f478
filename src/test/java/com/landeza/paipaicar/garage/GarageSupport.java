package com.landeza.paipaicar.garage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.account.MyCarGarageActivity;
import com.landeza.paipaicar.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.Model;
import standin.StandInServer;

/** Shared by the garage tests: the garage from home, popups, views by text, another phone. */
final class GarageSupport {

    private GarageSupport() {
    }

    /** The app from its start as this member, then home's garage icon. */
    static MyCarGarageActivity openGarage(Model.Member me) {
        MainActivity main = TestSupport.launchAs(me).get();
        main.findViewById(R.id.main_iv_garage).performClick();
        return Robolectric.buildActivity(MyCarGarageActivity.class, started(main).intent).setup().get();
    }

    /** The next activity the app started (Robolectric keeps one queue for all activities). */
    static ShadowActivity.IntentForResult started(Activity a) {
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** The content of the popup shown last. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The view with this id in the newest window (screen, popup, dialog) that has one. */
    @SuppressWarnings("unchecked")
    static View onTop(int id) {
        try {
            Class<?> c = Class.forName("android.view.WindowManagerGlobal");
            Object global = c.getMethod("getInstance").invoke(null);
            List<View> windows = (List<View>) c.getMethod("getWindowViews").invoke(global);
            for (int i = windows.size() - 1; i >= 0; i--) {
                if (windows.get(i).findViewById(id) != null) {
                    return windows.get(i).findViewById(id);
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static boolean shown(Activity a, int id) {
        return shown(a.getWindow().getDecorView(), id);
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

    /** The child of parent (a list row or a page) that shows this text somewhere. */
    static View childWithText(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (withText(parent.getChildAt(i), text) != null) {
                return parent.getChildAt(i);
            }
        }
        return null;
    }

    /** Lays the screen out now, so lists and pagers build their rows. */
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
