package com.landeza.paipaicar.garage;

import static com.landeza.paipaicar.garage.GarageSupport.childWithText;
import static com.landeza.paipaicar.garage.GarageSupport.layout;
import static com.landeza.paipaicar.garage.GarageSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.account.AddCarActivity;
import com.landeza.paipaicar.ui.account.AddCarScanActivity;
import com.landeza.paipaicar.ui.account.MyCarGarageActivity;
import com.landeza.paipaicar.ui.account.ScanCarResultActivity;
import com.landeza.paipaicar.util.FileUploader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.Model;
import standin.StandInServer;

/** Job 3: scanning a car while adding it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddCarScanTest {

    Model.Member me;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        me = StandInServer.store().createMember("13800000001", "小王");
        new File(FileUploader.cameraDir).mkdirs();
    }

    /** A photo of a car, as the phone's gallery holds it. */
    static File photo() throws IOException {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(Color.DKGRAY);
        c.drawRect(0, 150, 200, 300, p);
        c.drawRect(250, 0, 400, 100, p);
        File f = new File(Environment.getExternalStorageDirectory(), "Pictures/car.jpg");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    @Test
    public void aPhotoMatchingSeveralModelsIsChosenFromAndFillsSeriesAndPlate() throws IOException {
        File photo = photo();
        // Another member's two cars of different models were photographed alike.
        Model.Member other = StandInServer.store().createMember("13800000002", "小李");
        for (String[] c : new String[][] {{"粤B66666", "101"}, {"粤B77777", "201"}}) {
            Model.Car car = StandInServer.store().addCar(other.id, c[0], c[1], "2018-01-01");
            StandInServer.store().addCarPhoto(car.id, Files.readAllBytes(photo.toPath()));
        }

        MyCarGarageActivity garage = GarageSupport.openGarage(me);
        garage.findViewById(R.id.rl_my_car_garage_add_car).performClick();
        AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class,
                GarageSupport.started(garage).intent).setup().get();
        add.findViewById(R.id.ll_scan).performClick();
        ShadowActivity.IntentForResult scanIntent = GarageSupport.started(add);
        AddCarScanActivity scan = Robolectric.buildActivity(AddCarScanActivity.class, scanIntent.intent).setup().get();

        scan.findViewById(R.id.tv_title_right).performClick();
        ShadowActivity.IntentForResult pick = GarageSupport.started(scan);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", picked));
        ShadowActivity.IntentForResult[] chooser = new ShadowActivity.IntentForResult[1];
        TestSupport.waitFor("the models", () -> (chooser[0] = GarageSupport.started(scan)) != null);
        assertTrue(StandInServer.store().lastRequest("app/snsCar/scanCar").params.get("carUrl")
                .startsWith("http://image.uploads.example/"));

        ScanCarResultActivity result = Robolectric.buildActivity(ScanCarResultActivity.class, chooser[0].intent).setup().get();
        assertNotNull("the scanned photo is shown",
                ((ImageView) result.findViewById(R.id.iv_scan_car_result_camera_pic)).getDrawable());
        assertEquals("识别到2个相似车款，请手动选择", text(result, R.id.tv_scan_car_result_num));
        layout(result);
        childWithText((ViewGroup) result.findViewById(R.id.recyclerView_scan_car_result), "雅阁").performClick();
        shadowOf(scan).receiveResult(chooser[0].intent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        assertTrue(scan.isFinishing());
        shadowOf(add).receiveResult(scanIntent.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());

        assertEquals("雅阁", text(add, R.id.tv_add_car_series_name));
        assertEquals("粤", text(add, R.id.tv_add_car_plantno));
        assertEquals("B·66666", text(add, R.id.tv_add_car_plantno_unfirst_all));
    }
}
