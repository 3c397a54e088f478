package com.landeza.paipaicar.car;

import android.graphics.*;
import java.io.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class J10ProbeTest {
    void probe(String tag) {
        int w = 64, h = 48;
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) nv21[y * w + x] = (byte) (x < w / 2 ? 30 : 220);
        for (int i = w * h; i < nv21.length; i++) nv21[i] = (byte) 128;
        try {
            YuvImage img = new YuvImage(nv21, ImageFormat.NV21, w, h, null);
            ByteArrayOutputStream s = new ByteArrayOutputStream();
            boolean ok = img.compressToJpeg(new Rect(0, 0, w, h), 100, s);
            System.out.println(tag + " compress ok=" + ok + " size=" + s.size());
            Bitmap b = BitmapFactory.decodeByteArray(s.toByteArray(), 0, s.size());
            System.out.println(tag + " decoded=" + (b == null ? null : b.getWidth() + "x" + b.getHeight() + " px0=" + Integer.toHexString(b.getPixel(2, 2)) + " px1=" + Integer.toHexString(b.getPixel(w - 2, 2))));
        } catch (Throwable t) {
            System.out.println(tag + " threw " + t);
        }
    }

    @Test
    public void legacy() { probe("LEGACY"); }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nativeMode() { probe("NATIVE"); }
}
