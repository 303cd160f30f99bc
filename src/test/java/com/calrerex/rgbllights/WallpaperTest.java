/*
 * Robolectric tests of CornerEdgeWallpaperService's engine, with native graphics. Some tests read
 * whole frames from StartApp.drawWallpaper. Others take an engine on an undrawn surface and read
 * or set its package-visible state directly: borderPath, backgroundImage, landscape, locked,
 * unlockTime and visibleStartTime. writeDefaults starts MainActivity first, so every preference
 * has its default. Preference edits are asserted right after apply(), so the engine must react
 * inside its change listener during that call, not later on the looper.
 */
package com.calrerex.rgbllights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void writeDefaults() {
        Robolectric.buildActivity(MainActivity.class).setup();
        prefs = app.getSharedPreferences("com.calrerex.rgbllights", 0);
    }

    private void setLocked(boolean locked) {
        // The engine's lock state follows what this shadow reports for
        // KeyguardManager.inKeyguardRestrictedInputMode.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(locked);
    }

    /** An engine on a 720 x 1280 surface that is never drawn on. */
    private CornerEdgeWallpaperService.WallpaperEngine engine() {
        return StartApp.startEngine(new ShadowSurfaceView.FakeSurfaceHolder(), 720, 1280);
    }

    private static boolean isBorder(int pixel) {
        // Opaque and not black: the frame is transparent inside the border and black outside it,
        // so neither of those counts.
        return Color.alpha(pixel) == 255 && pixel != Color.BLACK;
    }

    private void writeRedImage() throws Exception {
        // Written straight to bg.png, past BackgroundImageSaver, so the image is not cropped and
        // has_new_image stays untouched.
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "bg.png"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void frameShowsTheBorderWithTheNotchAndBlackOutside() throws Exception {
        Bitmap frame = StartApp.drawWallpaper(720, 1280);
        assertEquals(Color.BLACK, frame.getPixel(0, 0)); // outside the rounded corner
        assertTrue(isBorder(frame.getPixel(2, 640)));
        assertTrue(isBorder(frame.getPixel(717, 1000)));
        assertEquals(Color.TRANSPARENT, frame.getPixel(360, 640));
        assertEquals(Color.BLACK, frame.getPixel(360, 40)); // the notch
        // The border runs round the notch: black inside it at y 40, border colour below it at y
        // 79.
        assertTrue(isBorder(frame.getPixel(360, 79)));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeFrameIsRotatedWithoutTheNotch() throws Exception {
        // The land qualifier makes the engine draw rotated on a 1280 x 720 surface, with no notch
        // cut at the top.
        Bitmap frame = StartApp.drawWallpaper(1280, 720);
        assertEquals(Color.BLACK, frame.getPixel(0, 0));
        assertTrue(isBorder(frame.getPixel(2, 360))); // the portrait top, now at the left
        assertEquals(Color.TRANSPARENT, frame.getPixel(40, 360));
        assertEquals(Color.TRANSPARENT, frame.getPixel(640, 40)); // no notch
        assertTrue(isBorder(frame.getPixel(1277, 360)));
        assertTrue(isBorder(frame.getPixel(640, 717)));
    }

    @Test
    public void imageIsCentredWithItsUnlockedOrLockedLook() throws Exception {
        writeRedImage();
        // Unlocked, the engine uses border_size and the image defaults MainActivity wrote; locked,
        // it uses border_size_lockscreen.
        prefs.edit().putBoolean("enable_image", true).putInt("border_size", 10).putInt("border_size_lockscreen", 40).apply();
        // unlocked: saturation 50%, opacity 40%, border 10
        Bitmap frame = StartApp.drawWallpaper(720, 1280);
        int pixel = frame.getPixel(360, 640);
        assertEquals(62, Color.red(pixel), 2);
        assertEquals(11, Color.green(pixel), 2);
        assertEquals(Color.TRANSPARENT, frame.getPixel(360, 300)); // outside the image
        // x 14 lies past a border 10 wide but inside one 40 wide, so it tells which border size is
        // in use.
        assertEquals(Color.TRANSPARENT, frame.getPixel(14, 640));

        // locked: saturation 100%, opacity 100%, border 40
        setLocked(true);
        frame = StartApp.drawWallpaper(720, 1280);
        assertEquals(Color.RED, frame.getPixel(360, 640));
        assertTrue(isBorder(frame.getPixel(14, 640)));
    }

    @Test
    public void visibilityStartsAndStopsTheDrawLoop() {
        CornerEdgeWallpaperService.WallpaperEngine engine = engine();
        engine.onVisibilityChanged(true);
        // isIdle is false only for a message due now, so becoming visible posts the first draw
        // without delay; hiding removes it, and so does onDestroy.
        assertFalse(Looper.getMainLooper().getQueue().isIdle());
        engine.onVisibilityChanged(false);
        assertTrue(Looper.getMainLooper().getQueue().isIdle());
        engine.onVisibilityChanged(true);
        engine.onDestroy();
        assertTrue(Looper.getMainLooper().getQueue().isIdle());
    }

    @Test
    public void settingsReachTheRunningEngine() throws Exception {
        CornerEdgeWallpaperService.WallpaperEngine engine = engine();
        Path path = engine.borderPath;
        prefs.edit().putInt("cycle_speed", 3).apply();
        // A speed change keeps the same Path object; a change to the notch's geometry builds a new
        // one.
        assertSame(path, engine.borderPath);
        prefs.edit().putInt("notch_height", 120).apply();
        assertNotSame(path, engine.borderPath);

        assertNull(engine.backgroundImage);
        writeRedImage();
        // BackgroundImageSaver sets has_new_image; the engine loads bg.png and writes the flag
        // back to false, so each saved image loads once.
        prefs.edit().putBoolean("has_new_image", true).apply();
        assertNotNull(engine.backgroundImage);
        assertFalse(prefs.getBoolean("has_new_image", true));
    }

    @Test
    public void pathHasTheNotchOnlyInPortraitWithEnableNotch() {
        CornerEdgeWallpaperService.WallpaperEngine engine = engine();
        // The clip reaches past the 720 x 1280 surface so nothing of the path is cut off; the
        // bounds show the path sticks out one pixel on each side.
        Region clip = new Region(-10, -10, 730, 1290);
        Region inside = new Region();
        inside.setPath(engine.borderPath, clip);
        // The notch at (360, 40) lies outside the path, while points below it lie inside.
        assertFalse(inside.contains(360, 40));
        assertTrue(inside.contains(360, 100));
        assertFalse(inside.contains(10, 10)); // the rounded corner
        assertEquals(new Rect(-1, -1, 721, 1281), inside.getBounds());

        prefs.edit().putBoolean("enable_notch", false).apply();
        // borderPath is read again because the listener replaced it.
        inside.setPath(engine.borderPath, clip);
        assertTrue(inside.contains(360, 40));

        prefs.edit().putBoolean("enable_notch", true).apply();
        // Set directly and rebuilt by hand; the surface stays 720 x 1280, and in landscape the
        // notch is left out even though enable_notch is true.
        engine.landscape = true;
        engine.rebuildPath();
        inside.setPath(engine.borderPath, clip);
        assertTrue(inside.contains(360, 40));
    }

    @Test
    public void fadeFollowsTheLockState() {
        CornerEdgeWallpaperService.WallpaperEngine engine = engine();
        setLocked(true);
        engine.onVisibilityChanged(true);
        // Shown while locked, the border stays fully faded out.
        assertEquals(0f, engine.getFadeAmount(), 0f);

        setLocked(false);
        engine.updateLockState();
        assertFalse(engine.locked);
        // updateLockState stamps unlockTime with System.nanoTime() when the state changes to
        // unlocked.
        assertTrue(System.nanoTime() - engine.unlockTime < 100_000_000L);
        // unlocked 60 ms ago, soon after becoming visible: a 120 ms fade
        engine.unlockTime = System.nanoTime() - 60_000_000L;
        engine.visibleStartTime = engine.unlockTime - 100_000_000L;
        // 60 ms into a 120 ms fade gives 60 / 120 = 0.5.
        assertEquals(0.5f, engine.getFadeAmount(), 0.1f);
        // long after becoming visible: a 500 ms fade
        engine.visibleStartTime = engine.unlockTime - 5_000_000_000L;
        // 60 / 500 = 0.12.
        assertEquals(0.12f, engine.getFadeAmount(), 0.05f);
        engine.unlockTime = System.nanoTime() - 2_000_000_000L;
        // 2 s after unlocking any fade is over, so the amount stays at exactly 1.
        assertEquals(1f, engine.getFadeAmount(), 0f);

        engine.onVisibilityChanged(true); // already unlocked when it shows
        // Becoming visible while already unlocked shows the border at full strength at once.
        assertEquals(1f, engine.getFadeAmount(), 0f);
        // Stops the draw loop started above.
        engine.onVisibilityChanged(false);
    }

    @Test
    public void colorsComeFromTheLauncherIcon() {
        // Uses an engine whose surface is never drawn on, so the colours need no frame.
        int primary = engine().onComputeColors().getPrimaryColor().toArgb();
        assertEquals(0x20, Color.red(primary), 8);
        assertEquals(0xC0, Color.green(primary), 8);
        assertEquals(0xFF, Color.blue(primary), 8);
    }
}
