/*
 * Inflates each XML file in the source layout folder, found through its generated R.layout
 * constant, with a themed inflater, and fails naming the layout that threw.
 */
package com.landeza.paipaicar;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Every layout the screens and popups use inflates with the app's theme and views. */
    @Test
    public void everyLayoutInflates() throws Exception {
        // Wrapping the application in AppTheme lets theme attributes the layouts refer to resolve
        // during inflation.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        for (String file : new File("src/main/res/layout").list()) {
            // The file name minus ".xml" is the R.layout field name; for example "main.xml" maps
            // to R.layout.main.
            String name = file.replace(".xml", "");
            try {
                assertNotNull(inflater.inflate(R.layout.class.getField(name).getInt(null), null));
            } catch (RuntimeException e) {
                // Only runtime failures are wrapped here, so the message names the layout; a
                // missing field escapes as a checked exception.
                throw new AssertionError("layout " + name, e);
            }
        }
    }
}
