/*
 * Robolectric tests of the three settings screens and of BackgroundImageSaver. They run with
 * native graphics, so bitmaps really decode, draw and compress, on a 320 x 470 dp mdpi display
 * where one dp is one pixel. Each test first starts MainActivity so the default preferences exist,
 * then moves seek bars, switches and buttons and reads the same SharedPreferences file. Image
 * picking goes through a fake content URI: pickable registers PNG bytes for PICKED, and
 * answerPicker takes the picker request from the shadow and returns PICKED as the result. That
 * result makes the activity decode the image and write bg.png into the files directory.
 */
package com.calrerex.rgbllights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import app.wallpaper.image.BackgroundImageSaver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class SettingsTest {

    /**
     * Only a key for the shadow content resolver; no provider backs it, so a test must register
     * bytes for it before the activity opens it.
     */
    private static final Uri PICKED = Uri.parse("content://media/picked/1");

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    private File bgFile;

    @Before
    public void writeDefaults() {
        // Starting MainActivity writes the default preferences, so seek bars and switches begin
        // from known stored values.
        Robolectric.buildActivity(MainActivity.class).setup();
        prefs = app.getSharedPreferences("com.calrerex.rgbllights", 0);
        bgFile = new File(app.getFilesDir(), "bg.png");
    }

    /** The picker's image: width x height, red left quarter, blue right quarter, green between. */
    private void pickable(int width, int height) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.GREEN);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // For pickable(640, 470): red covers x 0 to 160, green 160 to 480 and blue 480 to 640, so
        // a centred crop 320 wide holds only green.
        canvas.drawRect(0, 0, width / 4f, height, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(width * 3 / 4f, 0, width, height, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The supplier makes a fresh stream for each open, so the image can be opened more than
        // once and is always read from its first byte.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(PICKED, () -> new ByteArrayInputStream(png.toByteArray()));
    }

    /** Checks that the picker was opened for request 1 and answers it as the system picker. */
    private static void answerPicker(Activity activity, int resultCode) {
        // Takes the activity's next start-for-result; the picker must be a chooser wrapping a
        // GET_CONTENT request for images, under request code 1.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        Intent get = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // Delivers the result to the activity's onActivityResult. A cancelled result still carries
        // PICKED, so the activity must go by the result code, not by the data.
        shadowOf(activity).receiveResult(request.intent, resultCode, new Intent().setData(PICKED));
    }

    /** Each seek bar starts at its key's stored value and writes the key as it moves. */
    private void assertSeekBars(Activity activity, int[] ids, String[] keys) {
        for (int i = 0; i < ids.length; i++) {
            SeekBar bar = activity.findViewById(ids[i]);
            // The key serves as the failure message; -1 marks a key that was never written.
            assertEquals(keys[i], prefs.getInt(keys[i], -1), bar.getProgress());
            // Moves the bar to 3, or to 4 when it already sits at 3, so the value always changes.
            // setProgress calls the listener with fromUser false, so the screens must store
            // changes whatever their source.
            bar.setProgress(bar.getProgress() == 3 ? 4 : 3);
            assertEquals(keys[i], bar.getProgress(), prefs.getInt(keys[i], -1));
        }
    }

    private static void assertOpens(Activity activity, int button, Class<?> screen) {
        activity.findViewById(button).performClick();
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void generalSettingsEditTheBorder() {
        GeneralSettingsActivity activity = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        assertSeekBars(activity,
                new int[]{R.id.seekBarSpeed, R.id.seekBarBorderSize, R.id.seekBarBorderSizeLockscreen, R.id.seekBarRadiusBottom, R.id.seekBarRadiusTop},
                new String[]{"cycle_speed", "border_size", "border_size_lockscreen", "radius_bottom", "radius_top"});
        Switch notch = activity.findViewById(R.id.switchNotch);
        assertTrue(notch.isChecked());
        notch.setChecked(false);
        // Unchecking the switch writes enable_notch at once, with no save step.
        assertFalse(prefs.getBoolean("enable_notch", true));
        assertOpens(activity, R.id.showNotchSettings, NotchSettingsActivity.class);
        assertOpens(activity, R.id.showImageSettings, ImageSettingsActivity.class);
    }

    @Test
    public void upAndBackCloseTheSettingsScreens() {
        // Each screen must finish both on the action bar's Up item and on Back; a fresh activity
        // is built for the second case because the first is already finishing.
        for (Class<? extends Activity> screen : Arrays.asList(GeneralSettingsActivity.class, NotchSettingsActivity.class, ImageSettingsActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // onMenuItemSelected with the options panel feature reaches onOptionsItemSelected, as
            // a tap on Up does.
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
            assertTrue(screen.getName(), activity.isFinishing());
            activity = Robolectric.buildActivity(screen).setup().get();
            activity.onBackPressed();
            assertTrue(screen.getName(), activity.isFinishing());
        }
    }

    @Test
    public void imageSwitchWithoutAnImageAsksForOne() {
        GeneralSettingsActivity activity = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        Switch image = activity.findViewById(R.id.switchImage);
        // With no bg.png, turning the switch on shows a toast, leaves enable_image false and opens
        // the picker; a good pick then saves the file and sets the flag.
        image.setChecked(true);
        assertEquals("Select an Image First.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("enable_image", true));
        pickable(100, 80);
        answerPicker(activity, Activity.RESULT_OK);
        assertTrue(bgFile.exists());
        assertTrue(prefs.getBoolean("enable_image", false));

        // with bg.png there the switch writes at once, and a cancelled pick turns the image off
        image.setChecked(false);
        assertFalse(prefs.getBoolean("enable_image", true));
        image.setChecked(true);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(prefs.getBoolean("enable_image", false));
        // A cancel with null data turns the image off, so the activity must not read the data on a
        // cancel.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertFalse(prefs.getBoolean("enable_image", true));
    }

    @Test
    public void imageSwitchShowsTheStoredValueOnResume() {
        ActivityController<GeneralSettingsActivity> controller = Robolectric.buildActivity(GeneralSettingsActivity.class).setup();
        controller.pause();
        prefs.edit().putBoolean("enable_image", true).apply();
        // The value changes while the screen is paused, so the checked switch shows that
        // enable_image is read again in onResume, not only in onCreate.
        controller.resume();
        assertTrue(((Switch) controller.get().findViewById(R.id.switchImage)).isChecked());
    }

    @Test
    public void notchSettingsEditTheNotch() {
        NotchSettingsActivity activity = Robolectric.buildActivity(NotchSettingsActivity.class).setup().get();
        assertSeekBars(activity,
                new int[]{R.id.seekBarNotchWidth, R.id.seekBarNotchHeight, R.id.seekBarNotchRadiusTop, R.id.seekBarNotchRadiusBottom, R.id.seekBarNotchFullness},
                new String[]{"notch_width", "notch_height", "notch_radius_top", "notch_radius_bottom", "notch_fullness_bottom"});
    }

    @Test
    public void imageSettingsPickAnImageAndEditItsLook() {
        ImageSettingsActivity activity = Robolectric.buildActivity(ImageSettingsActivity.class).setup().get();
        assertSeekBars(activity,
                new int[]{R.id.seekBarDesaturationLocked, R.id.seekBarDesaturationUnlocked, R.id.seekBarVisibilityLocked, R.id.seekBarVisibilityUnlocked},
                new String[]{"image_desaturation_on_locked", "image_desaturationun_locked", "image_visibility_locked", "image_visibility_unlocked"});

        activity.findViewById(R.id.setBgImage).performClick();
        // A cancelled pick saves nothing and leaves the image off.
        answerPicker(activity, Activity.RESULT_CANCELED);
        assertFalse(bgFile.exists());
        assertFalse(prefs.getBoolean("enable_image", true));

        // a file that is no image is not saved
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(PICKED, () -> new ByteArrayInputStream(new byte[]{1, 2, 3}));
        activity.findViewById(R.id.setBgImage).performClick();
        answerPicker(activity, Activity.RESULT_OK);
        assertFalse(bgFile.exists());
        assertFalse(prefs.getBoolean("enable_image", true));

        pickable(100, 80);
        activity.findViewById(R.id.setBgImage).performClick();
        answerPicker(activity, Activity.RESULT_OK);
        assertTrue(bgFile.exists());
        assertTrue(prefs.getBoolean("enable_image", false));
    }

    @Test
    public void savedImageIsCroppedToTheDisplayWhenLarger() throws Exception {
        Activity activity = Robolectric.buildActivity(ImageSettingsActivity.class).setup().get();
        // The display is 320 x 470 px. A 640 x 470 image is wider, so it is cut to 320 x 470
        // around its centre (x 160 to 480, all green), and has_new_image is set for the running
        // engine to reload.
        pickable(640, 470);
        new BackgroundImageSaver().saveImage(PICKED, activity);
        Bitmap saved = BitmapFactory.decodeFile(bgFile.getPath());
        assertEquals(320, saved.getWidth());
        assertEquals(470, saved.getHeight());
        // the red and blue quarters at the sides are cropped away
        assertEquals(Color.GREEN, saved.getPixel(0, 0));
        assertEquals(Color.GREEN, saved.getPixel(319, 469));
        assertTrue(prefs.getBoolean("has_new_image", false));

        // A 100 x 80 image fits the display, so it is saved uncropped and unscaled, with red still
        // at its left edge.
        pickable(100, 80);
        new BackgroundImageSaver().saveImage(PICKED, activity);
        saved = BitmapFactory.decodeFile(bgFile.getPath());
        assertEquals(100, saved.getWidth());
        assertEquals(80, saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(0, 0));
    }
}
