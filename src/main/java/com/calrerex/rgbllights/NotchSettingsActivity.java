/*
 * Notch settings screen in which each of five seek bars is tied to one integer key in the
 * package-named shared preferences. Every change is written straight back to that key.
 */
package com.calrerex.rgbllights;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

public class NotchSettingsActivity extends AppCompatActivity {

    public SharedPreferences preferences;

    // Shows the stored value on the seek bar and saves every change under the given key
    public final void bindSeekBar(int viewId, final String key) {
        SeekBar seekBar = (SeekBar) findViewById(viewId);
        // A missing key reads as 0; progress is set before the listener is attached, so this
        // initial value is not written back.
        seekBar.setProgress(this.preferences.getInt(key, 0));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writes on every progress change, not only user drags, using the asynchronous
                // apply.
                NotchSettingsActivity.this.preferences.edit().putInt(key, progress).apply();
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
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ui_setting_notch);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Notch Setting");
        // Must be assigned before the bindSeekBar calls below, which read it.
        this.preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        bindSeekBar(R.id.seekBarNotchWidth, "notch_width");
        bindSeekBar(R.id.seekBarNotchHeight, "notch_height");
        bindSeekBar(R.id.seekBarNotchRadiusTop, "notch_radius_top");
        bindSeekBar(R.id.seekBarNotchRadiusBottom, "notch_radius_bottom");
        bindSeekBar(R.id.seekBarNotchFullness, "notch_fullness_bottom");
    }

    @Override
    public boolean onNavigateUp() {
        // The up arrow goes through onBackPressed, which finishes this activity.
        onBackPressed();
        return super.onNavigateUp();
    }
}
