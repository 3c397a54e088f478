package com.landeza.paipaicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.landeza.paipaicar.util.FileUploader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void eachStartCountsAnOpen() {
        // Robolectric has run App.onCreate once, as Android does when the process starts.
        App app = (App) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("paipaicar", 0);
        // After the first start the saved count runs one ahead of openCount. Each further onCreate
        // raises both by one.
        assertEquals(1, App.openCount);
        assertEquals(2, prefs.getInt("App_Open_Times", 0));
        // The image cache and the log have their folders.
        assertTrue(new File(FileUploader.imageDir).isDirectory());
        assertTrue(new File(FileUploader.logDir).isDirectory());

        // A second onCreate here stands for another start of the app in the same process.
        app.onCreate();
        assertEquals(2, App.openCount);
        assertEquals(3, prefs.getInt("App_Open_Times", 0));
    }
}
