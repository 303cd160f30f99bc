package com.calrerex.rgbllights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startScreenShowsNextAndWritesDefaults() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gotonext).getVisibility());
        assertEquals("Border Light", activity.getTitle().toString());
        assertTrue(activity.pendingWallpaperCheck);
        SharedPreferences prefs = activity.getSharedPreferences("com.calrerex.rgbllights", 0);
        assertEquals(158, prefs.getInt("notch_width", 0));
        assertEquals(50, prefs.getInt("image_desaturationun_locked", 0));
        assertTrue(prefs.getBoolean("enable_notch", false));
    }
}
