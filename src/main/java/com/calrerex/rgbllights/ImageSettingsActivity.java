/*
 * Settings screen for the background image. A button opens a system image picker, and four seek
 * bars store the desaturation and visibility percentages for locked and unlocked states, which the
 * wallpaper reads every frame. A picked image is saved through BackgroundImageSaver and
 * enable_image is turned on. A failed or cancelled pick here leaves enable_image as it was.
 */
package com.calrerex.rgbllights;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import app.wallpaper.image.BackgroundImageSaver;

import java.io.IOException;

public class ImageSettingsActivity extends AppCompatActivity
{
    public SharedPreferences prefs;

    /**
     * Shows the stored value, 0 if absent, before attaching the listener so that first setProgress
     * writes nothing. After that each progress change is saved immediately.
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
        setContentView(R.layout.ui_settings_image);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
        setTitle("Image Setting");
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // Image

        findViewById(R.id.setBgImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 is the one onActivityResult handles.
                startActivityForResult(Intent.createChooser(i, "Select image"), 1);
            }
        });

        // These keys must match the ones drawFrame reads, which divides each value by 100.
        setupSeekBar(R.id.seekBarDesaturationLocked, "image_desaturation_on_locked");
        setupSeekBar(R.id.seekBarDesaturationUnlocked, "image_desaturationun_locked");
        setupSeekBar(R.id.seekBarVisibilityLocked, "image_visibility_locked");
        setupSeekBar(R.id.seekBarVisibilityUnlocked, "image_visibility_unlocked");

    }
    
    @Override
    public boolean onNavigateUp() {
        onBackPressed();
        return super.onNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    // get image, save it, set it
                    Uri uri = data.getData();
                    BackgroundImageSaver bgSaver = new BackgroundImageSaver();
                    // saveImage raises the flag that makes the running wallpaper reload the file.
                    bgSaver.saveImage(uri, ImageSettingsActivity.this);
                    prefs.edit().putBoolean("enable_image", true).apply();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
