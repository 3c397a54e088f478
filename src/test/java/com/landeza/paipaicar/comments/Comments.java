package com.landeza.paipaicar.comments;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.been.MemberCar;
import com.landeza.paipaicar.ui.account.OtherGarageActivity;
import com.landeza.paipaicar.ui.main.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.IntPredicate;

import standin.Model;
import standin.StandInServer;

/** Shared by the comment tests: another's garage from the app's start, its scrolling comments, gestures. */
public final class Comments {

    private Comments() {
    }

    /**
     * The app from its start as viewer (a guest when null), then the garage of car as a car's
     * page opens it ("go" of its GarageInfoPopup): extra mTcm, the page's memberCar from
     * app/snsCar/likeIndex.
     */
    static OtherGarageActivity openGarage(Model.Member viewer, Model.Car car) {
        // A null viewer launches the app as a guest.
        MainActivity main = (viewer == null ? TestSupport.launch() : TestSupport.launchAs(viewer)).get();
        // Requested as the car's owner, to get the memberCar a car's page would pass on.
        JSONObject page = TestSupport.post(StandInServer.store().member(car.ownerId), "app/snsCar/likeIndex", "carId", car.id);
        MemberCar memberCar = new Gson().fromJson(page.optJSONObject("result").optJSONObject("carLikeIndexView")
                .optJSONObject("memberCar").toString(), MemberCar.class);
        Intent go = new Intent(main, OtherGarageActivity.class).putExtra("mTcm", memberCar);
        // Builds the garage straight from the extra rather than through a click on a car's page.
        return Robolectric.buildActivity(OtherGarageActivity.class, go).setup().get();
    }

    /**
     * Runs the app for step ms of its clock (the danmaku view moves on) and returns where the
     * scrolling comments show a pixel of this kind, as {x, y} in the view (rightmost), or null.
     */
    static int[] danmakuPixel(OtherGarageActivity g, long step, IntPredicate kind) {
        // Advances the main looper's clock so the danmaku moves by step ms before the snapshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        View v = g.mDanmakuView;
        Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shot));
        // Columns go right to left and rows top to bottom, so the first match is the rightmost
        // column, topmost in it.
        for (int x = shot.getWidth() - 1; x >= 0; x--) {
            for (int y = 0; y < shot.getHeight(); y++) {
                if (kind.test(shot.getPixel(x, y))) {
                    return new int[] {x, y};
                }
            }
        }
        return null;
    }

    /**
     * Colours count as near when the summed red, green and blue differences are under 40, with
     * alpha ignored. For example, 200,100,50 and 210,110,60 differ by 30 and are near.
     */
    static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 40;
    }

    /** A tap on the view at x, y. */
    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, so the view takes it as a tap, not a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A square PNG of one colour. */
    static byte[] png(int color) {
        Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the single colour survives decoding unchanged.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A pull up on the refresh view at the end of its list, past the point that loads more. */
    public static void pullUp(View refresh) {
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        // Starts 20 px above the bottom edge. It moves up 40 px, then 400 px, so the drag passes
        // the load-more point before lifting.
        float y = refresh.getHeight() - 20f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 40, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y - 400, 0));
    }
}
