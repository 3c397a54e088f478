package com.landeza.paipaicar.car;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.account.ScanInfoActivity;
import com.landeza.paipaicar.ui.main.MainActivity;
import com.landeza.paipaicar.ui.main.ScanCarActivity;
import com.landeza.paipaicar.util.FileUploader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.Model;
import standin.StandInServer;

/**
 * The device side of the car tests: a back camera (sensor turned 90 degrees, as on phones) that
 * sees a picture, its NV21 preview frames, and the platform's JPEG encoder for them; then the
 * app's own way from home to a car's page.
 */
final class CarSteps {

    private CarSteps() {
    }

    /** The platform's NV21-to-JPEG encoder, which Robolectric leaves native (it encodes nothing). */
    @Implements(YuvImage.class)
    public static class JpegEncoder {
        @RealObject
        private YuvImage yuv;

        @Implementation
        protected boolean compressToJpeg(Rect r, int quality, OutputStream out) {
            byte[] d = yuv.getYuvData();
            int w = yuv.getWidth();
            int[] px = new int[r.width() * r.height()];
            for (int y = r.top; y < r.bottom; y++) {
                for (int x = r.left; x < r.right; x++) {
                    int l = d[y * w + x] & 0xff;
                    int c = w * yuv.getHeight() + (y / 2) * w + (x / 2) * 2;
                    int v = (d[c] & 0xff) - 128;
                    int u = (d[c + 1] & 0xff) - 128;
                    px[(y - r.top) * r.width() + x - r.left] = Color.rgb(clamp(l + 1.402 * v),
                            clamp(l - 0.344 * u - 0.714 * v), clamp(l + 1.772 * u));
                }
            }
            return Bitmap.createBitmap(px, r.width(), r.height(), Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, quality, out);
        }

        private static int clamp(double v) {
            return (int) Math.max(0, Math.min(255, Math.round(v)));
        }
    }

    /** A photo (PNG): 4x4 blocks, each dark or light at random from the seed. */
    static byte[] picture(long seed) {
        Random rnd = new Random(seed);
        BufferedImage img = new BufferedImage(240, 200, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16; i++) {
            int g = rnd.nextBoolean() ? 40 : 210;
            for (int y = i / 4 * 50; y < i / 4 * 50 + 50; y++) {
                for (int x = i % 4 * 60; x < i % 4 * 60 + 60; x++) {
                    img.setRGB(x, y, g << 16 | g << 8 | g);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A car of owner with this photo on the stand-in. */
    static Model.Car carWithPhoto(Model.Member owner, String plate, byte[] photo) {
        Model.Car car = StandInServer.store().addCar(owner.id, plate, "101", "2018-03-01");
        StandInServer.store().addCarPhoto(car.id, photo);
        return car;
    }

    /**
     * Home's "take photo", the camera screen with the phone's back camera (id 0, its photos'
     * folder present) and the preview surface up.
     */
    static ScanCarActivity openCamera(MainActivity main) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        new File(FileUploader.cameraDir).mkdirs();
        main.findViewById(R.id.main_iv_take_photo).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        ScanCarActivity scan = Robolectric.buildActivity(ScanCarActivity.class, next).setup().get();
        SurfaceView preview = (SurfaceView) ((ViewGroup) scan.findViewById(R.id.ll_scan_car_camera)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 720, 1280);
        return scan;
    }

    /** The shutter, while the camera sees this picture in the scan window. */
    static void shoot(ScanCarActivity scan, byte[] photo) {
        Bitmap seen = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        scan.findViewById(R.id.iv_scan_car_take_camera).performClick();
        TestSupport.waitFor("the shutter", () -> true);
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(seen, size.width, size.height));
    }

    /**
     * The NV21 frame of a w x h sensor turned 90 degrees: the picture, upright on the portrait
     * screen, fills the scan window (14% to 79% of the frame's width).
     */
    static byte[] frame(Bitmap seen, int w, int h) {
        int x0 = (int) (w * 0.14);
        int sw = (int) (w * 0.65);
        Matrix m = new Matrix();
        m.postRotate(-90);
        Bitmap turned = Bitmap.createBitmap(Bitmap.createScaledBitmap(seen, h, sw, true), 0, 0, h, sw, m, true);
        Bitmap full = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(full);
        c.drawColor(Color.GRAY);
        c.drawBitmap(turned, x0, 0, null);
        byte[] d = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = full.getPixel(x, y);
                double r = Color.red(p);
                double g = Color.green(p);
                double b = Color.blue(p);
                d[y * w + x] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                if (y % 2 == 0 && x % 2 == 0) {
                    int c0 = w * h + (y / 2) * w + x;
                    d[c0] = (byte) Math.round(0.5 * r - 0.419 * g - 0.081 * b + 128);
                    d[c0 + 1] = (byte) Math.round(-0.169 * r - 0.331 * g + 0.5 * b + 128);
                }
            }
        }
        return d;
    }

    /** From the app's start as viewer: photograph the car showing this photo, open its page. */
    static ScanInfoActivity openCarPage(Model.Member viewer, byte[] photo) {
        return openCarPage(TestSupport.launchAs(viewer).get(), photo);
    }

    static ScanInfoActivity openCarPage(MainActivity home, byte[] photo) {
        ScanCarActivity scan = openCamera(home);
        shoot(scan, photo);
        TestSupport.waitFor("the car's page", () -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent page = shadowOf(scan).getNextStartedActivity();
        ScanInfoActivity info = Robolectric.buildActivity(ScanInfoActivity.class, page).setup().get();
        TestSupport.waitFor("the car", () -> text(info.findViewById(android.R.id.content), R.id.tv_title_txt).endsWith("的车库"));
        return info;
    }

    /** Like TestSupport.waitFor, but the main looper's clock runs too (animations, timers). */
    static void playUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The content of the popup shown last, or null. */
    static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null || !p.isShowing() ? null : p.getContentView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A like or step member gave a car on another phone: a POST with member's session. */
    static void likeOrStep(Model.Member member, String carId, String animationId) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://ar.service.example/snsCar/likeOrStep").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("token=" + StandInServer.store().tokenOf(member.id) + "&carId=" + carId
                + "&animationId=" + animationId).getBytes(StandardCharsets.US_ASCII));
        c.getInputStream().close();
    }
}
