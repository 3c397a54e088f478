package com.landeza.paipaicar.garage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.account.MyCarGarageActivity;
import com.landeza.paipaicar.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Model;

/** Shared by the garage tests: the garage from home, started screens for results, windows. */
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
        // Null when nothing was started since the last call.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** The view with this id in the newest window (screen, popup, dialog) holding one, or null. */
    @SuppressWarnings("unchecked")
    static View onTop(int id) {
        try {
            // WindowManagerGlobal is reached by reflection. Windows are searched newest first, so
            // a popup wins over the screen under it.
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

    /**
     * What the app's own threads died of (each would end the app on a phone) during the step and
     * the half second after it.
     */
    static List<Throwable> crashesDuring(Runnable step) {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            step.run();
            // The extra 500 ms lets background threads started by the step fail before the handler
            // is restored.
            long end = System.currentTimeMillis() + 500;
            TestSupport.waitFor("the app's threads", () -> System.currentTimeMillis() > end);
        } finally {
            // The previous handler is restored even when the step throws.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return crashes;
    }
}
