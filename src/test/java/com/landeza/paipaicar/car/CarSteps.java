package com.landeza.paipaicar.car;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.main.MainActivity;
import com.landeza.paipaicar.ui.main.ScanCarActivity;
import com.landeza.paipaicar.util.FileUploader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;

/**
 * The device side of the car tests: a back camera (sensor turned 90 degrees, as on phones) that
 * sees a picture, its NV21 preview frames, and the platform's JPEG encoder for them.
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
                    // NV21 holds w*h luma bytes, then one V,U pair per 2x2 block, with chroma rows
                    // w bytes wide. For w=h=4, pixel (3,1) reads chroma at 16+0+2=18.
                    int c = w * yuv.getHeight() + (y / 2) * w + (x / 2) * 2;
                    // V comes before U in NV21.
                    int v = (d[c] & 0xff) - 128;
                    int u = (d[c + 1] & 0xff) - 128;
                    // YUV to RGB with the BT.601 factors, the inverse of the ones frame() uses.
                    px[(y - r.top) * r.width() + x - r.left] = Color.rgb(clamp(l + 1.402 * v),
                            clamp(l - 0.344 * u - 0.714 * v), clamp(l + 1.772 * u));
                }
            }
            return Bitmap.createBitmap(px, r.width(), r.height(), Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, quality, out);
        }

        private static int clamp(double v) {
            // Rounded first, then held to 0..255, as the factors can overshoot.
            return (int) Math.max(0, Math.min(255, Math.round(v)));
        }
    }

    /**
     * Home's "take photo", the camera screen with the phone's back camera (id 0, its photos'
     * folder present) and the preview surface up.
     */
    static ScanCarActivity openCamera(MainActivity main) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The back sensor is turned 90 degrees, so frames are landscape while the screen is
        // portrait.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        new File(FileUploader.cameraDir).mkdirs();
        main.findViewById(R.id.main_iv_take_photo).performClick();
        ScanCarActivity scan = Steps.follow(main, ScanCarActivity.class);
        // The preview SurfaceView is the first child of the camera container.
        SurfaceView preview = (SurfaceView) ((ViewGroup) scan.findViewById(R.id.ll_scan_car_camera)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            // The fake holder fires no callbacks itself. Created, then changed at 720x1280, are
            // sent by hand.
            cb.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 720, 1280);
        return scan;
    }

    /** The shutter, while the camera sees this picture in the scan window. */
    static void shoot(ScanCarActivity scan, byte[] photo) {
        Bitmap seen = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        scan.findViewById(R.id.iv_scan_car_take_camera).performClick();
        // The condition is always true: this just idles the main looper once, so the work the
        // click posted runs.
        TestSupport.waitFor("the shutter", () -> true);
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame reaches the activity as its next preview frame, at the preview size it chose.
        shadowOf(camera).invokePreviewCallback(frame(seen, size.width, size.height));
    }

    /**
     * The NV21 frame of a w x h sensor turned 90 degrees: the picture, upright on the portrait
     * screen, fills the scan window (14% to 79% of the frame's width).
     */
    static byte[] frame(Bitmap seen, int w, int h) {
        // For w=1280 this gives x0=179 and sw=832, so the picture spans x 179..1010.
        int x0 = (int) (w * 0.14);
        int sw = (int) (w * 0.65);
        Matrix m = new Matrix();
        m.postRotate(-90);
        // Scaled to h wide and sw tall, then turned -90 degrees, so it becomes sw wide and h tall.
        Bitmap turned = Bitmap.createBitmap(Bitmap.createScaledBitmap(seen, h, sw, true), 0, 0, h, sw, m, true);
        Bitmap full = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(full);
        // Grey is what the camera sees outside the picture.
        c.drawColor(Color.GRAY);
        c.drawBitmap(turned, x0, 0, null);
        // NV21 takes 1.5 bytes per pixel: 1280x720 gives 1382400 bytes.
        byte[] d = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = full.getPixel(x, y);
                double r = Color.red(p);
                double g = Color.green(p);
                double b = Color.blue(p);
                d[y * w + x] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                // One chroma pair per 2x2 block, taken from the block's top-left pixel.
                if (y % 2 == 0 && x % 2 == 0) {
                    // With x even, x equals (x/2)*2, the same offset the encoder reads.
                    int c0 = w * h + (y / 2) * w + x;
                    // V is stored first and U next, as compressToJpeg reads them.
                    d[c0] = (byte) Math.round(0.5 * r - 0.419 * g - 0.081 * b + 128);
                    d[c0 + 1] = (byte) Math.round(-0.169 * r - 0.331 * g + 0.5 * b + 128);
                }
            }
        }
        return d;
    }
}
