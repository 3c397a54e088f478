package com.landeza.paipaicar.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.account.MyCarGarageActivity;
import com.landeza.paipaicar.ui.account.ScanInfoActivity;
import com.landeza.paipaicar.ui.account.SetActivity;
import com.landeza.paipaicar.ui.account.fragment.ThreeFragment;
import com.landeza.paipaicar.ui.main.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.Predicate;

import standin.Model;
import standin.StandInServer;

/** The profile area's steps: another member's requests, started screens, texts. */
final class Steps {

    private Steps() {
    }

    /** Posts to the app's API as this member (with their session token); fails unless s_ok. */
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
        JSONObject r = new JSONObject(body.toString("UTF-8"));
        assertEquals(path + ": " + r, "s_ok", r.getString("code"));
        return r;
    }

    /** Builds the activity of the given class that the screen started last. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        return open(from, type).get();
    }

    /** The same, kept as a controller (to pause it while a later screen runs). */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The app started as this member, on home. */
    static MainActivity home(Model.Member me) {
        return TestSupport.launchAs(me).get();
    }

    /**
     * The settings screen as the app reaches it: home's garage, its "被赞" tab, a like's row
     * (that liker's car page), then the car page's left menu item. The car must have a like.
     */
    static SetActivity settings(Model.Member me) {
        MainActivity main = home(me);
        main.findViewById(R.id.main_iv_garage).performClick();
        MyCarGarageActivity g = follow(main, MyCarGarageActivity.class);
        ((ViewPager) g.findViewById(R.id.viewpager)).setCurrentItem(2);
        ThreeFragment likes = null;
        for (Fragment f : g.getSupportFragmentManager().getFragments()) {
            likes = f instanceof ThreeFragment ? (ThreeFragment) f : likes;
        }
        RecyclerView list = (RecyclerView) likes.getView().findViewById(R.id.recyclerView);
        TestSupport.waitFor("a like in the garage", () -> row(list, 0) != null);
        row(list, 0).performClick();
        ScanInfoActivity car = follow(g, ScanInfoActivity.class);
        car.findViewById(R.id.ll_left_menu_set).performClick();
        return follow(car, SetActivity.class);
    }

    /** Home's garage icon: the member's garage once its first tab lists a comment. */
    static MyCarGarageActivity garage(MainActivity main) {
        main.findViewById(R.id.main_iv_garage).performClick();
        MyCarGarageActivity g = follow(main, MyCarGarageActivity.class);
        TestSupport.waitFor("a comment in the garage", () -> firstComment(g) != null);
        return g;
    }

    /** The first row of the garage's comment list (its first tab). */
    static View firstComment(MyCarGarageActivity g) {
        return row((RecyclerView) g.findViewById(R.id.recyclerView), 0);
    }

    /** Row i of a list, after laying the list out. */
    static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getLayoutManager() == null ? null : list.getLayoutManager().findViewByPosition(i);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The first view under root that matches. */
    static View find(View root, Predicate<View> p) {
        for (int i = 0; !p.test(root) && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), p);
            if (v != null) {
                return v;
            }
        }
        return p.test(root) ? root : null;
    }
}
