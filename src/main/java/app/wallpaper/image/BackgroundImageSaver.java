/*
 * Turns an image picked by the user into the wallpaper background. It decodes the image from a
 * content Uri, shrinks it to the device's real screen size when it is bigger, and writes it as a
 * PNG to a fixed file in app-private storage. It then raises a preference flag that the wallpaper
 * engine's listener reacts to by reloading that file.
 */
package app.wallpaper.image;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BackgroundImageSaver {

    /**
     * context must be an Activity because of the cast below; FileNotFoundException means the Uri
     * could not be opened or did not decode to an image.
     */
    public void saveImage(final Uri imageUri, final Context context) throws FileNotFoundException {

        // The wallpaper engine and the general settings screen check this same path, so the file
        // name must match in all three places.
        final File bgFile = new File(context.getFilesDir() + File.separator + "bg.png");
        InputStream in = context.getContentResolver().openInputStream(imageUri);
        Bitmap b = BitmapFactory.decodeStream(in);
        try { in.close(); } catch (IOException ignored) { }
        if (b == null)
            throw new FileNotFoundException("Not an image: " + imageUri);
        // Shrink to screen resolution if larger
        Point point = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(point);
        int width = point.x;
        int height = point.y;
        // If either side exceeds the screen, extractThumbnail scales and center-crops the bitmap
        // to exactly the screen size. For example, 4000x3000 on a 1080x2400 screen becomes
        // 1080x2400. An image no larger than the screen on both sides is kept as decoded.
        if (width < b.getWidth() || height < b.getHeight())
            b = ThumbnailUtils.extractThumbnail(b, width, height);
        // Save
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(bgFile);
            b.compress(Bitmap.CompressFormat.PNG, 100,fos);
            SharedPreferences prefs = context.getSharedPreferences("com.calrerex.rgbllights", Context.MODE_PRIVATE);
            // Preference listeners only fire when a value changes. The engine resets this flag to
            // false after reloading, so each save flips it back to true and triggers another
            // reload.
            prefs.edit().putBoolean("has_new_image", true).apply();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

}
