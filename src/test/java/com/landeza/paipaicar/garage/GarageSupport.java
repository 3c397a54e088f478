package com.landeza.paipaicar.garage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.account.MyCarGarageActivity;
import com.landeza.paipaicar.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.Model;
import standin.StandInServer;

/** Shared by the garage tests: the garage from home, windows, views by text, another phone. */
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

    /** The view with this id in the newest window (screen, popup, dialog) holding one, or null. */
    @SuppressWarnings("unchecked")
    static View onTop(int id) {
        try {
            Class<?> c = Class.forName("android.view.WindowManagerGlobal");
            List<View> windows = (List<View>) c.getMethod("getWindowViews").invoke(c.getMethod("getInstance").invoke(null));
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

    static View root(Object activityOrView) {
        return activityOrView instanceof Activity ? ((Activity) activityOrView).getWindow().getDecorView() : (View) activityOrView;
    }

    static String text(Object in, int id) {
        return ((TextView) root(in).findViewById(id)).getText().toString();
    }

    static boolean shown(Object in, int id) {
        return root(in).findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The first view under root showing exactly this text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The child of parent (a list row, a page) showing this text somewhere. */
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

    /** What one of the member's phones (not the one under test) posts to the server. */
    static void send(Model.Member who, String path, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder("token=" + StandInServer.store().tokenOf(who.id));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://ar.service.example/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        c.getInputStream().close();
    }
}
