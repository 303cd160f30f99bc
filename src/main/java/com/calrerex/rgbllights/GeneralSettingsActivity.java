/*
 * Settings screen for border speed, thickness, corner radii and the notch and image toggles. Each
 * control writes straight into shared preferences, which the wallpaper service watches. Turning
 * the image on when no image is saved opens an image picker instead. onActivityResult saves the
 * pick through BackgroundImageSaver and sets enable_image from the outcome, and onResume brings
 * the switch back in line with the stored value.
 */
package com.calrerex.rgbllights;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.wallpaper.image.BackgroundImageSaver;

import java.io.File;
import java.io.IOException;

public class GeneralSettingsActivity extends AppCompatActivity
{
    /**
     * Set in onCreate before any control is wired, since every listener writes through it.
     */
    public SharedPreferences prefs;

    /**
     * The stored value, 0 if absent, is shown before the listener is attached, so that first
     * setProgress writes nothing. Every later change is saved at once, including ones not made by
     * the user.
     */
    public final void setupSeekBar(int id, final String key) {
        SeekBar seekBar = (SeekBar) findViewById(id);
        seekBar.setProgress(prefs.getInt(key, 0));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                prefs.edit().putInt(key, progress).apply();
            }            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_settings_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("General Setting");
        // Must resolve to the file name "com.calrerex.rgbllights" used by the wallpaper
        // service and BackgroundImageSaver.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
 
        // Border General

        setupSeekBar(R.id.seekBarSpeed, "cycle_speed");
        setupSeekBar(R.id.seekBarBorderSize, "border_size");
        setupSeekBar(R.id.seekBarBorderSizeLockscreen, "border_size_lockscreen");

        // Corner Radius

        setupSeekBar(R.id.seekBarRadiusBottom, "radius_bottom");
        setupSeekBar(R.id.seekBarRadiusTop, "radius_top");        

        // Notch (display toggle)

        Switch switchNotch = (Switch) findViewById(R.id.switchNotch);
        // Set before attaching the listener so loading the stored state does not write it back.
        switchNotch.setChecked(prefs.getBoolean("enable_notch", false));
        switchNotch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefs.edit().putBoolean("enable_notch", isChecked).apply();
            }
        });

        // Image (display toggle)

        Switch switchImage = (Switch) findViewById(R.id.switchImage);
        switchImage.setChecked(prefs.getBoolean("enable_image", false));
        switchImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // check if image is selected first
                if (isChecked) {
                    // The same file BackgroundImageSaver writes.
                    final File bgFile = new File(getFilesDir() + File.separator + "bg.png");
                    // if it doesn't exist prompt user to select an image
                    if (!bgFile.exists()) {
                        Intent i = new Intent();
                        i.setType("image/*");
                        i.setAction(Intent.ACTION_GET_CONTENT);
                        // Request code 1 is what onActivityResult checks. enable_image is not
                        // written here; the picker's outcome decides it.
                        startActivityForResult(Intent.createChooser(i, "Select image"), 1);
                        Toast.makeText(GeneralSettingsActivity.this, "Select an Image First.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                prefs.edit().putBoolean("enable_image", isChecked).apply();
            }
        });
        // open notch settings
        findViewById(R.id.showNotchSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GeneralSettingsActivity.this, NotchSettingsActivity.class));
            }
        });
        // open image settings
        findViewById(R.id.showImageSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GeneralSettingsActivity.this, ImageSettingsActivity.class));
            }
        });
    }
    
    @Override
    public boolean onNavigateUp() {
        onBackPressed();
        return super.onNavigateUp();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick that saves without error keeps the image on. A cancelled pick, a
        // missing result or a failed save falls through and turns it off.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    // get image, save it, set it
                    Uri uri = data.getData();
                    BackgroundImageSaver bgSaver = new BackgroundImageSaver();
                    // saveImage casts its context to Activity, so the activity itself is passed.
                    bgSaver.saveImage(uri, GeneralSettingsActivity.this);
                    prefs.edit().putBoolean("enable_image", true).apply();
                    return; // don't disable it
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // disable image
        prefs.edit().putBoolean("enable_image", false).apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((Switch) findViewById(R.id.switchImage)).setChecked(prefs.getBoolean("enable_image", false));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
