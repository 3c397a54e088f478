package com.landeza.paipaicar.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.main.ScanCarActivity;
import com.landeza.paipaicar.util.FileUploader;
import com.lling.photopicker.PhotoPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import standin.Model;
import standin.StandInServer;
import standin.Store;

/**
 * The gallery way of photographing a car. It runs with Robolectric's default graphics: under
 * NATIVE graphics, BitmapFactory.decodeFile fails on closing its file unless the JVM opens java.io
 * to Robolectric. The default graphics decode, scale and encode this path's pixels for real.
 */
@RunWith(RobolectricTestRunner.class)
public class PickPhotoTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void aPickedPhotoOfNoKnownCarAsksForAnotherShot() throws IOException {
        Model.Member owner = StandInServer.store().createMember("13800000001", "阿杰");
        CarSteps.carWithPhoto(owner, "粤B11111", CarSteps.picture(1));
        Model.Member me = StandInServer.store().createMember("13900000002", "小白");
        ScanCarActivity scan = CarSteps.openCamera(TestSupport.launchAs(me).get());
        File photo = new File(FileUploader.cameraDir, "IMG_0001.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(CarSteps.picture(2));
        }

        scan.findViewById(R.id.iv_scan_car_photos).performClick();
        Intent picker = shadowOf(scan).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(1, picker.getIntExtra("max_num", 0));
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(photo.getPath());
        shadowOf(scan).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", picked));

        TestSupport.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未识别到车牌号，请重新拍摄", ShadowToast.getTextOfLatestToast());
        String scanned = StandInServer.store().lastRequest("snsCar/scanPlate").params.get("carUrl");
        assertNotNull(StandInServer.store().file(scanned.substring(Store.IMAGE_BASE.length())));
        assertNull(shadowOf(scan).getNextStartedActivity());
    }
}
