/*
 * start renders the launcher's view and the wallpaper's frame to PNGs. drawWallpaper and
 * startEngine are static so that WallpaperTest gets its engines and frames the same way.
 * drawWallpaper connects the engine to an ImageReader surface and makes it visible. It then lets
 * the timed grow-in finish in real time and runs the main looper's queued draws by hand before
 * reading the pixels back.
 */
package com.calrerex.rgbllights;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as its hosts would: the launcher opens MainActivity, and the wallpaper system
 * runs CornerEdgeWallpaperService's engine on a Surface. Saves what each shows as a PNG under
 * target/ and prints the paths. Run alone: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The launcher
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // The xhdpi 360 x 640 dp qualifier gives a 720 x 1280 px decor after setup's layout, the
        // same size the wallpaper is drawn at below.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        save(screen, "start-screen.png");

        // The wallpaper system
        save(drawWallpaper(720, 1280), "wallpaper.png");
    }

    /** Runs the wallpaper's engine on a width x height Surface and returns its last frame. */
    static Bitmap drawWallpaper(int width, int height) throws InterruptedException {
        // RGBA_8888 matches the byte layout of an ARGB_8888 bitmap in memory, so
        // copyPixelsFromBuffer can copy the plane as it is.
        ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return reader.getSurface();
            }
        };
        WallpaperService.Engine engine = startEngine(holder, width, height);
        Image image = reader.acquireNextImage();
        engine.onVisibilityChanged(true);
        // The border grows in over 1 s after a 300 ms delay, timed with System.nanoTime().
        Thread.sleep(1500);
        // The main looper is paused, so posted draw callbacks run only when asked; three tasks let
        // the loop draw a few frames after the sleep.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.runMainLooperOneTask();
        }
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Copies plane 0 as packed rows, which holds only while the row stride is width x 4 bytes.
        frame.copyPixelsFromBuffer(image.getPlanes()[0].getBuffer());
        // Hiding and destroying the engine stops its draw loop, so no callback stays queued.
        engine.onVisibilityChanged(false);
        engine.onDestroy();
        return frame;
    }

    /** As the wallpaper system does: the service, its engine, and the engine's surface. */
    static CornerEdgeWallpaperService.WallpaperEngine startEngine(SurfaceHolder holder, int width, int height) {
        CornerEdgeWallpaperService service = Robolectric.setupService(CornerEdgeWallpaperService.class);
        CornerEdgeWallpaperService.WallpaperEngine engine = (CornerEdgeWallpaperService.WallpaperEngine) service.onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        return engine;
    }

    static void save(Bitmap bitmap, String name) throws IOException {
        // The path is relative to the working directory, which under Maven is the module root, and
        // the target folder must already exist there.
        File file = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file);
    }
}
