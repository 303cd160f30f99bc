/*
 * Live wallpaper that draws a rotating sweep-gradient border around the screen, with rounded
 * corners and an optional notch outline. The border sits over an optional background image, and
 * everything outside it is painted black. Settings come from a shared preferences file written by
 * the settings screens. A listener rebuilds the border path when geometry keys change and reloads
 * the image when the saver raises its flag. While visible, a Runnable redraws and reposts itself
 * on a Handler. Each frame rereads preferences, checks the keyguard, and blends border thickness
 * and image saturation/opacity between lockscreen and unlocked values. drawFrame depends on the
 * paints, gradient, color matrices and paths that onSurfaceChanged creates.
 */
package com.calrerex.rgbllights;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.WallpaperColors;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.SweepGradient;
import android.os.Build;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import androidx.annotation.Keep;

import java.io.File;

@Keep
public class CornerEdgeWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    public class WallpaperEngine extends Engine {

        /**
         * In landscape these hold the swapped surface sizes, so paths and the gradient are always
         * built in portrait coordinates and rotated only when drawn.
         */
        public int screenWidth;
        public int screenHeight;
        public boolean landscape;
        public Paint maskPaint, strokePaint, imagePaint;
        public Path borderPath, maskPath;
        public SweepGradient sweepGradient;
        public SurfaceHolder surfaceHolder;
        public SharedPreferences prefs;
        public SharedPreferences.OnSharedPreferenceChangeListener prefListener;
        /**
         * Null when no saved file exists or the file fails to decode; drawFrame then skips the
         * image.
         */
        public Bitmap backgroundImage;

        /**
         * Reads the PNG written by BackgroundImageSaver. It runs on every surface change and
         * whenever the saver raises its flag, replacing the previous bitmap.
         */
        public void loadBackground() {
            Context mContext = getApplicationContext();
            final File bgFile = new File(mContext.getFilesDir() + File.separator + "bg.png");
            if (!bgFile.exists()) {
                backgroundImage = null;
                return;
            }                
            backgroundImage = BitmapFactory.decodeFile(mContext.getFilesDir() + File.separator + "bg.png");
        }

        // Drawing (Called on Runnable)

        public final float interpolate(float x, float y, float t){
            // Linear blend: t=0 gives x and t=1 gives y. For example, x=20, y=40, t=0.25 gives 25.
            // Frames use the fade amount as t to move from lockscreen to unlocked settings.
            return (x + (y - x) * t);
        }

        public ColorMatrix scaleMatrix, colorMatrix;
        public ColorMatrixColorFilter colorFilter;

        /**
         * Draws one frame and queues the next. When not visible it does nothing, and since the
         * repost happens only in the visible branch, that ends the loop. lockHardwareCanvas needs
         * API 23.
         */
        @TargetApi(Build.VERSION_CODES.M)
        public void drawFrame() {
            if (visible) {
                updateLockState();

                // get canvas
                Canvas canvas = surfaceHolder.getSurface().lockHardwareCanvas();
                // check if landscape, then adjust for landscape
                if (landscape) {
                    // Maps a portrait point (x, y) to (y, screenWidth - x): rotating by -90 gives
                    // (y, -x), and the translate shifts it down by the portrait width, which is
                    // the landscape surface height.
                    Matrix m = new Matrix();
                    m.preRotate(-90);
                    m.postTranslate(0, screenWidth);
                    canvas.setMatrix(m);
                }
                // time animation
                int time = (int)((System.nanoTime() - (visibleStartTime + 300000000L)) / 1000000);

                // thickness animation
                float thickness = interpolate(prefs.getInt("border_size_lockscreen", 20), prefs.getInt("border_size", 20), getFadeAmount());
                // time counts milliseconds from 300 ms after becoming visible, so it is negative
                // at first. Clamped to 0..1000, it drives an overshoot curve: thickness starts at
                // 0, passes its full value and settles there after one second. At 0 the border is
                // not drawn at all.
                OvershootInterpolator interpolator = new OvershootInterpolator();
                thickness *= interpolator.getInterpolation(Math.max(Math.min(time, 1000), 0) / 1000f);

                // clear canvas
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                // draw background image if specified
                if (backgroundImage != null && prefs.getBoolean("enable_image", false)) {
                    // get position (centered to screen)
                    float xPos = (screenWidth - backgroundImage.getWidth()) / 2;
                    // Centers the bitmap. The subtraction is divided as an int before becoming a
                    // float, and a bitmap larger than the screen gets negative offsets.
                    float yPos = (screenHeight - backgroundImage.getHeight()) / 2;

                    // saturation
                    float lockDesaturate = 1.f - (prefs.getInt("image_desaturation_on_locked", 50) / 100.f);
                    float unlockDesaturate = 1.f - (prefs.getInt("image_desaturationun_locked", 50) / 100.f);
                    // Stored values are desaturation percentages, so 50 gives saturation 0.5 and
                    // 100 gives grayscale.
                    float saturation = interpolate(lockDesaturate, unlockDesaturate, getFadeAmount());

                    // opacity
                    float lockOpacity = prefs.getInt("image_visibility_locked", 50) / 100.f;
                    float unlockOpacity = prefs.getInt("image_visibility_unlocked", 50) / 100.f;
                    // Percent to factor: 50 becomes 0.5.
                    float opacity = interpolate(lockOpacity, unlockOpacity, getFadeAmount());

                    // apply
                    colorMatrix.setSaturation(saturation);
                    // setSaturation resets the whole color matrix before filling it, so the
                    // opacity scale concatenated next is applied once per frame instead of piling
                    // up. Red, green and blue are scaled with alpha left at 1, which darkens the
                    // image toward black rather than making it see-through.
                    scaleMatrix.setScale(opacity, opacity, opacity, 1f);
                    colorMatrix.postConcat(new ColorMatrix(scaleMatrix));
                    // A new filter is built each frame because a ColorMatrixColorFilter keeps the
                    // matrix values it was created with.
                    imagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                    canvas.drawBitmap(backgroundImage, xPos, yPos, imagePaint);
                }

                // animate our rotation
                // set rotation as float on sweep gradiant
                double cycleSpeed = Math.pow(21 - prefs.getInt("cycle_speed", 10), 1.3);
                // cycleSpeed is milliseconds per degree. With cycle_speed 10 it is 11^1.3, about
                // 22.6, so one full turn takes about 8.1 s; with 20 it is 1, so a turn takes 0.36
                // s.
                float sweepRotation = (float)((double)time / cycleSpeed);

                // center rotation to middle of canvas
                Matrix matrix = new Matrix();
                // Rotates around the same point the gradient was centered on in onSurfaceChanged,
                // so the colors spin in place.
                matrix.preRotate(sweepRotation, screenWidth / 2, screenHeight / 2);
                sweepGradient.setLocalMatrix(matrix);

                // set stroke width for above
                strokePaint.setStrokeWidth(thickness);
                // draw our path
                if (thickness > 0.001f) 
                    canvas.drawPath(borderPath, strokePaint);

                // cover everything outside the border
                canvas.drawPath(maskPath, maskPaint);
                // The mask drawn just before this fills everything outside the path with black.
                // Because the stroke is centered on the path, that hides the outer half of the
                // border, so the visible width is half the stroke width.
                surfaceHolder.getSurface().unlockCanvasAndPost(canvas);
                // Posting again at once keeps frames coming as fast as the looper and surface
                // allow, until visibility turns off.
                handler.post(drawLoop);
            }
        }

        /**
         * A frame that throws shows a toast and logs the error. Since the repost sits inside
         * drawFrame, the loop then stops until the next visibility change posts it again.
         */
        public Runnable drawLoop = new Runnable() {
            public void run() {
                try {
                    drawFrame();
                } catch (Exception e) {    
                    Toast.makeText(CornerEdgeWallpaperService.this, "Error on Draw", Toast.LENGTH_SHORT).show();             
                    e.printStackTrace();
                }
            }
        };
        /**
         * Bound to the looper of the thread that constructs the engine; every frame runs there.
         */
        public Handler handler = new Handler();
        public boolean visible;

        // Path Creation (Called when changing setting)

        public void rebuildPath() {
            // Builds a closed outline lying one pixel outside each screen edge, with x from -1 to
            // screenWidth+1 and y likewise. It starts on the right edge and runs leftward along
            // the top, down the left side, along the bottom and back up. Corner radii come from
            // radius_top and radius_bottom.
            float top = prefs.getInt("radius_top", 0);
            float bottom = prefs.getInt("radius_bottom", 0);

            float notchHeight = prefs.getInt("notch_height", 0);
            // The stored notch width is half the notch, so it is doubled here.
            float notchWidth = prefs.getInt("notch_width", 0) * 2f;
            float outerRounding = prefs.getInt("notch_radius_top", 0);
            float innerRounding = prefs.getInt("notch_radius_bottom", 0);
            
            float screenX = screenWidth + 2;
            float screenY = screenHeight + 2;

            float topLength = screenX - (2 * top);

            // Straight top length on each side of the notch. For example, screenWidth 1080,
            // radius_top 40 and notch_width 100 give topLength 1002, notchWidth 200 and notchStart
            // 401.
            float notchStart = (topLength - notchWidth) / 2;

            // With notch_fullness_bottom at 100, fullness is 0 and the inner corner's control
            // point sits at the corner, giving an ordinary rounded corner. With 0 it moves to
            // (-innerRounding, 0), bowing the curve the other way. For example, innerRounding 30
            // at 50% puts the control point at (-15, 15).
            float fullness = (1.f - (prefs.getInt("notch_fullness_bottom", 0) / 100.f)) * innerRounding;
            
            borderPath = new Path();

            borderPath.moveTo(screenX - 1.0f, top - 1.0f);

            borderPath.rQuadTo(0.f, -(top), -top, -(top));
            // The notch segments add up to exactly -topLength horizontally and 0 vertically, so
            // the rest of the outline lines up either way. Landscape never gets a notch.
            if (!landscape && prefs.getBoolean("enable_notch", false)) {
                borderPath.rLineTo(-notchStart + outerRounding, 0.f);
                borderPath.rQuadTo(-outerRounding, 0.f, -outerRounding, outerRounding);
                borderPath.rLineTo(0.f, notchHeight - outerRounding - innerRounding);
                borderPath.rQuadTo(-fullness, innerRounding - fullness, -innerRounding, innerRounding);
                borderPath.rLineTo(-notchWidth + innerRounding + innerRounding, 0.f);
                borderPath.rQuadTo(fullness + (-innerRounding), -fullness, -innerRounding, -innerRounding);
                borderPath.rLineTo(0.f, -notchHeight + outerRounding + innerRounding);
                borderPath.rQuadTo(0.f, -outerRounding, -outerRounding, -outerRounding);
                borderPath.rLineTo(-notchStart + outerRounding, 0.f);
            } else {
                borderPath.rLineTo(-topLength, 0.f);
            }
            borderPath.rQuadTo(-top, 0.f, -top, top);
            borderPath.rLineTo(0.f, screenY - (top + bottom));
            borderPath.rQuadTo(0.f, bottom, bottom, bottom);
            borderPath.rLineTo(screenX - (bottom + bottom), 0.f);
            borderPath.rQuadTo(bottom, 0.f, bottom, -bottom);
            borderPath.rLineTo(0.f, -(screenY - (top + bottom)));
            borderPath.close();

            // Inverse even-odd fill turns the outline into a mask covering everything outside it.
            maskPath = new Path(borderPath);
            maskPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        }

        // Locking Functionality (checking / dealing with the current state)

        public boolean locked, unlocked;
        /**
         * locked holds the keyguard state from the last check. unlocked means the wallpaper became
         * visible while already unlocked. Both timestamps come from System.nanoTime.
         */
        public long visibleStartTime = 0L;
        public long unlockTime = 0L;

        /**
         * Returns 0 while locked and 1 if visibility began unlocked. Otherwise it ramps from 0 to
         * 1 after the unlock: if the unlock came within 200 ms of becoming visible, it takes 120
         * ms, else 500 ms. For example, 60 ms after a quick unlock gives 0.5.
         */
        public final float getFadeAmount() {
            if (locked)
                return 0.f;
            if (unlocked)
                return 1.f;

            // time between becoming visible and unlocking
            long unlockDuration = unlockTime - visibleStartTime;
            // time since unlock in milliseconds
            long animTime = (System.nanoTime() - unlockTime) / 1000000;

            // faster fade when unlocked shortly after becoming visible
            float value = animTime / ((unlockDuration < 200000000L) ? 120.f : 500.f);

            return Math.min(1.f, value);
        }

        /**
         * Records unlockTime only on a locked-to-unlocked change. drawFrame calls this first so
         * getFadeAmount sees the new time in the same frame.
         */
        public final void updateLockState() {
            Context mContext = getApplicationContext();
            KeyguardManager keyguardManager = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);

            if (keyguardManager.inKeyguardRestrictedInputMode()) {
                locked = true;
            } else if (locked) {
                locked = false;
                unlockTime = System.nanoTime();
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.O_MR1)
        public WallpaperColors onComputeColors() {
            // Reports colors taken from the launcher icon, not from what is drawn. The icon is
            // decoded on each call, and this callback needs API 27.
            return WallpaperColors.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        }
        
        // Class Setup (initial creation)

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Kept so drawFrame can lock and post canvases on this surface.
            this.surfaceHolder = surfaceHolder;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops any queued frame. prefs is still null if no surface change ever happened.
            handler.removeCallbacks(drawLoop);
            if (prefs != null)
                prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Runs again on every size or rotation change. It recreates the paints and gradient,
            // replaces the listener, rebuilds the path and reloads the image for the new sizes.
            super.onSurfaceChanged(holder, format, width, height);

            // check if landscape
            Configuration configuration = CornerEdgeWallpaperService.this.getResources().getConfiguration();

            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenWidth = height;
                screenHeight = width;
                landscape = true;
            } else {
                screenWidth = width;
                screenHeight = height;
                landscape = false;
            }      

            // mask - hides everything outside the border
            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setStyle(Paint.Style.FILL);
            // Opaque black, so nothing shows outside the border.
            maskPaint.setColor(0xFF000000);

            // border
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.WHITE);

            // backgroundImage
            imagePaint = new Paint();
            imagePaint.setColor(Color.WHITE);
            colorMatrix = new ColorMatrix();
            scaleMatrix = new ColorMatrix();
            // Both matrices start as identity. drawFrame replaces the filter whenever it draws the
            // image.
            colorMatrix.postConcat(scaleMatrix);
            colorFilter = new ColorMatrixColorFilter(colorMatrix);
            imagePaint.setColorFilter(colorFilter);

            // (Border)
            sweepGradient = new SweepGradient((screenWidth / 2), (screenHeight / 2), new int[] { 0xFF0000FF, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF }, null);
            // The color list begins and ends with the same color, so there is no visible seam
            // where the sweep wraps from 360 to 0 degrees.
            strokePaint.setShader(sweepGradient);

            // prep prefs
            prefs = CornerEdgeWallpaperService.this.getSharedPreferences("com.calrerex.rgbllights", Context.MODE_PRIVATE);
            // The listener of an earlier surface change is replaced, not added to.
            prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
            prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Only geometry keys rebuild the path; other keys are read fresh each frame.
                    if (key.equals("enable_notch") ||key.equals("radius_top") || key.equals("radius_bottom") ||
                        key.equals("notch_width") || key.equals("notch_height") || key.equals("notch_radius_top") || key.equals("notch_radius_bottom") || key.equals("notch_fullness_bottom")) {
                        synchronized (this) {
                            rebuildPath();
                        }
                    }
                    
                    // Resetting the flag to false fires this listener again for the same key.
                    // Checking for true keeps that second call from reloading again.
                    if (key.equals("has_new_image") && prefs.getBoolean("has_new_image", false)) {
                        prefs.edit().putBoolean("has_new_image", false).apply();
                        loadBackground();
                    }
                }
            };
            prefs.registerOnSharedPreferenceChangeListener(prefListener);

            // Builds the path and loads the image for the new size before the next frame.
            rebuildPath();
            loadBackground();

        }

        // Draw Trigger (only when actually needed)

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;

            if (visible) {
                // Start point for the grow-in animation and for judging how quickly an unlock
                // followed.
                visibleStartTime = System.nanoTime();
                updateLockState();
                // unlocked is set only here and stays fixed for the whole visible period. Locking
                // shows lockscreen values, but unlocking again jumps straight back to a fade of 1.
                unlocked = !locked;

                if (unlocked)
                    unlockTime = 0L;

                // Starts the draw loop; later frames are queued by drawFrame itself.
                handler.post(drawLoop);
            } else {
                handler.removeCallbacks(drawLoop);
            }
        }

    }

}
