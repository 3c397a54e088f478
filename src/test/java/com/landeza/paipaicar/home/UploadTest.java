/*
 * Drives the photo upload end to end. A 3000-byte file is written to the app cache and passed to
 * FileUploader.requestUploadToken. The message that call sends back is fed into
 * FileUploader.uploadFile, and the URL in the second reply is fetched so its bytes can be
 * compared. One main-looper Handler copies every message it receives into a list, and
 * TestSupport.waitFor polls that list, so the token reply must arrive before the upload starts.
 */
package com.landeza.paipaicar.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.been.GetFileName;
import com.landeza.paipaicar.util.FileUploader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** FileUploader: upload token, upload to the storage, the image host serving the bytes. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Before
    public void setUp() {
        // Gives each test its own fresh server state.
        TestSupport.freshServer();
    }

    @Test
    public void aPhotoGoesUpAndTheImageHostServesIt() throws Exception {
        TestSupport.launch();
        byte[] photo = new byte[3000];
        for (int i = 0; i < photo.length; i++) {
            // The cast keeps the low eight bits, so values wrap: i = 40 gives 280, which is stored
            // as 24, and the content varies across the whole byte range.
            photo[i] = (byte) (i * 7);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "car.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photo);
        }
        List<Message> heard = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message because the looper recycles the original
                // once handleMessage returns.
                heard.add(Message.obtain(msg));
            }
        };

        FileUploader.requestUploadToken(file.getPath(), handler);
        TestSupport.waitFor("the upload token", () -> !heard.isEmpty());
        assertEquals(50, heard.get(0).what);
        // The token reply's obj is passed straight back into uploadFile, and its key also names
        // the stored file in the URL checked below.
        GetFileName upload = (GetFileName) heard.get(0).obj;
        FileUploader.uploadFile(upload, handler);
        TestSupport.waitFor("the upload", () -> heard.size() > 1);

        assertEquals(51, heard.get(1).what);
        String url = (String) heard.get(1).obj;
        assertEquals("http://image.uploads.example/" + upload.key, url);
        assertNotEquals("", upload.key);
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns -1 at the end of the stream, collecting every chunk in
            // order.
            for (int n; (n = in.read(buf)) > 0; ) {
                got.write(buf, 0, n);
            }
            assertArrayEquals(photo, got.toByteArray());
        }
    }
}
