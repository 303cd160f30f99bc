/*
 * Start screen that leads the user to apply this package's CornerEdgeWallpaperService through the
 * system live-wallpaper chooser, then opens GeneralSettingsActivity. On create it checks the
 * active wallpaper. If the wallpaper belongs to another package, or is not a live one, it writes
 * default preferences and arms pendingWallpaperCheck. If this package's wallpaper is already
 * active, it opens settings at once. The Next button launches the chooser only when three
 * permissions are granted; otherwise a dialog leads to a request whose result handler launches the
 * same chooser. Regaining window focus after the chooser is what triggers the settings screen.
 */
package com.calrerex.rgbllights;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

public class MainActivity extends AppCompatActivity {

    // Set once defaults are written, so the settings screen opens once after the live wallpaper is applied
    public boolean pendingWallpaperCheck;

    /**
     * Negative button of the rating dialog; it cancels the dialog and closes the activity.
     */
    public class NoThanksListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.cancel();
            MainActivity.this.finish();
        }
    }

    public class RateNowListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
            try {
                // Tries the store app's market: URI first; if no activity can handle it, the catch
                // opens the web store page instead, and either path then finishes the activity.
                MainActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + MainActivity.this.getPackageName())));
                MainActivity.this.finish();
            } catch (ActivityNotFoundException unused) {
                MainActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName())));
                MainActivity.this.finish();
            }
        }
    }

    public class NextButtonListener implements View.OnClickListener {
        /**
         * Negative button of the permission dialog: nothing is requested, so the next tap on Next
         * shows the dialog again.
         */
        public class RejectListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                Toast.makeText(MainActivity.this, "Permission must be Require", Toast.LENGTH_SHORT).show();
            }
        }

        public class AllowListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                // Request code 101 is matched in onRequestPermissionsResult, which reads grant
                // results at indices 0, 1 and 2 in this exact order: write, read, wallpaper.
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.SET_WALLPAPER"}, 101);
            }
        }

        @Override
        public void onClick(View view) {
            view.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.buttonclick));
            // All three checks must return PERMISSION_GRANTED before the chooser opens. Any other
            // result shows the explanation dialog instead.
            if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.SET_WALLPAPER") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                // Below API 23 only the toast is shown and the chooser is never opened.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Toast.makeText(MainActivity.this, "This OS Version not Supported", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                        // Naming this package's service makes the chooser open with it preselected
                        // instead of the full list.
                        intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(MainActivity.this, CornerEdgeWallpaperService.class));
                        MainActivity.this.startActivity(intent);
                        MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, "Error", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Permissions");
                builder.setMessage("We Require Storage Permission for store your data into your internal/external storage.");
                builder.setNegativeButton("Reject", new RejectListener());
                builder.setPositiveButton("Allow", new AllowListener());
                builder.create().show();
            }
        }
    }

    /**
     * Does not call super, so back never closes this screen directly; it only opens the rating
     * dialog, whose buttons decide whether to finish.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rate this app");
        builder.setMessage("If you enjoy using this app, would you mind taking a moment to rate it? It won't take more than a minute. Thank you for your support!");
        builder.setPositiveButton("Rate Now", new RateNowListener());
        builder.setNegativeButton("No, Thanks", new NoThanksListener());
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ui_main_start);
        setTitle("Border Light");
        this.pendingWallpaperCheck = false;
        findViewById(R.id.gotonext).setOnClickListener(new NextButtonListener());
        WallpaperManager instance = WallpaperManager.getInstance(this);
        // getWallpaperInfo returns null unless a live wallpaper is set; in that case, or when
        // another package's wallpaper is active, the defaults below overwrite any values the user
        // saved before.
        if (instance.getWallpaperInfo() == null || !instance.getWallpaperInfo().getPackageName().equals(getPackageName())) {
            // Same file name and mode as NotchSettingsActivity uses, so the five notch_ values
            // written here become that screen's initial seek bar positions.
            SharedPreferences.Editor edit = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
            edit.putInt("notch_width", 158);
            edit.putInt("notch_height", 80);
            edit.putInt("notch_radius_top", 28);
            edit.putInt("notch_radius_bottom", 50);
            edit.putInt("notch_fullness_bottom", 82);
            edit.putInt("cycle_speed", 15);
            edit.putInt("border_size", 15);
            edit.putInt("border_size_lockscreen", 15);
            edit.putInt("radius_bottom", 75);
            edit.putInt("radius_top", 90);
            edit.putBoolean("enable_notch", true);
            edit.putBoolean("enable_image", false);
            edit.putInt("image_visibility_locked", 100);
            edit.putInt("image_visibility_unlocked", 40);
            edit.putInt("image_desaturation_on_locked", 0);
            edit.putInt("image_desaturationun_locked", 50);
            edit.apply();
            this.pendingWallpaperCheck = true;
        } else {
            startActivity(new Intent(this, GeneralSettingsActivity.class));
        }
        new LinearLayoutManager(this).setOrientation(LinearLayoutManager.HORIZONTAL);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored.
        if (requestCode == 101) {
            // A shorter or empty result array, as when the request is interrupted, counts as not
            // granted for each missing index.
            boolean writeGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean readGranted = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean wallpaperGranted = grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED;
            // A null toast is the only case that opens the chooser: all three granted on API 23 or
            // later. For example, results {0, 0, -1} give wallpaperGranted false and the long
            // denial toast.
            Toast toast = writeGranted && readGranted && wallpaperGranted ? Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? null : Toast.makeText(this, "This OS Version not Supported", Toast.LENGTH_SHORT) : Toast.makeText(this, "Permission must be Required", Toast.LENGTH_LONG);
            if (toast != null) {
                toast.show();
            } else {
                // Same chooser launch as the Next button performs once permissions are already
                // held.
                Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(this, CornerEdgeWallpaperService.class));
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns here after the chooser closes. The settings screen opens only if the
        // applied wallpaper now belongs to this package, and only once.
        if (hasFocus && this.pendingWallpaperCheck) {
            WallpaperManager instance = WallpaperManager.getInstance(this);
            // If the user left the chooser without applying, the flag stays set, so a later focus
            // gain checks again.
            if (instance.getWallpaperInfo() != null && instance.getWallpaperInfo().getPackageName().equals(getPackageName())) {
                this.pendingWallpaperCheck = false;
                startActivity(new Intent(this, GeneralSettingsActivity.class));
            }
        }
    }
}
