/*
 * Robolectric tests of the start screen, MainActivity. Each test first sets up the system state
 * the activity reads while it starts: granted permissions, the current live wallpaper and which
 * intents resolve. It then builds the activity through setup(), so create, start and resume have
 * already run. Next it drives the activity with clicks, lifecycle calls and permission callbacks.
 * Finally it reads back what the shadows recorded: started intents, the latest dialog and toast,
 * the last permission request and the package-named SharedPreferences. getNextStartedActivity
 * takes one intent off a queue, so each helper uses up exactly one start, and a later null check
 * sees only starts made after it.
 */
package com.calrerex.rgbllights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The three permissions the activity is expected to request, in this order; the test compares
     * them as lists, so the order matters.
     */
    private static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.SET_WALLPAPER"};

    /**
     * Permissions granted on this application's shadow hold for every context in it, the activity
     * included.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** What the system chooser does once the user sets the wallpaper. */
    private void setOurWallpaper() {
        // setWallpaperComponent is reserved to the system and needs this permission, so it is
        // granted before the test acts as the chooser.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, CornerEdgeWallpaperService.class));
    }

    private static void assertOpened(MainActivity activity, Class<?> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    private static void assertChooser(MainActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser is the live-wallpaper preview intent whose extra names
        // CornerEdgeWallpaperService, so the system opens straight on this app's wallpaper.
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", chooser.getAction());
        ComponentName service = chooser.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT");
        assertEquals(new ComponentName(activity, CornerEdgeWallpaperService.class), service);
    }

    private static AlertDialog clickInLatestDialog(String title, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the title first keeps the click from landing on an older dialog shown earlier
        // in the same test.
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // The platform dialog delivers button clicks through a handler message, so without idling
        // the main looper the listener would not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void startScreenShowsNextAndWritesDefaults() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gotonext).getVisibility());
        assertEquals("Border Light", activity.getTitle().toString());
        // True because the current wallpaper is not this app's; it makes a later regained focus
        // check again, as focusBackOpensSettingsOnceOurWallpaperIsSet shows.
        assertTrue(activity.pendingWallpaperCheck);
        SharedPreferences prefs = activity.getSharedPreferences("com.calrerex.rgbllights", 0);
        assertEquals(158, prefs.getInt("notch_width", 0));
        assertEquals(50, prefs.getInt("image_desaturationun_locked", 0));
        assertTrue(prefs.getBoolean("enable_notch", false));
    }

    @Test
    public void startWithOurWallpaperOpensSettingsAndKeepsPreferences() {
        setOurWallpaper();
        MainActivity activity = start();
        assertOpened(activity, GeneralSettingsActivity.class);
        assertFalse(activity.pendingWallpaperCheck);
        // With the wallpaper already set, the activity goes straight to settings, clears the flag
        // and writes no defaults, so notch_width is absent.
        assertFalse(activity.getSharedPreferences("com.calrerex.rgbllights", 0).contains("notch_width"));
    }

    @Test
    public void nextWithPermissionsOpensTheChooser() {
        // Granted before start, so the click skips the permissions dialog.
        shadowOf(app).grantPermissions(PERMISSIONS);
        MainActivity activity = start();
        activity.findViewById(R.id.gotonext).performClick();
        assertChooser(activity);
    }

    @Test
    public void nextWithoutPermissionsAsksForThem() {
        MainActivity activity = start();
        activity.findViewById(R.id.gotonext).performClick();
        clickInLatestDialog("Permissions", AlertDialog.BUTTON_POSITIVE);
        // The positive answer requests all three permissions under code 101, the code passed to
        // onRequestPermissionsResult in the next test.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(PERMISSIONS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        activity.findViewById(R.id.gotonext).performClick();
        clickInLatestDialog("Permissions", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Permission must be Require", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionAnswerOpensTheChooserOnlyWhenAllAreGranted() {
        MainActivity activity = start();
        // 0 is PERMISSION_GRANTED, given for each of the three.
        activity.onRequestPermissionsResult(101, PERMISSIONS, new int[]{0, 0, 0});
        assertChooser(activity);

        // -1 is PERMISSION_DENIED; an empty array is what the platform passes when the request is
        // cancelled. Either one must start nothing and show the long toast.
        for (int[] denied : new int[][]{{0, 0, -1}, {}}) {
            // Cleared so that the toast read below comes from this round.
            ShadowToast.reset();
            activity.onRequestPermissionsResult(101, PERMISSIONS, denied);
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals("Permission must be Required", ShadowToast.getTextOfLatestToast());
            assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        }
    }

    @Test
    public void focusBackOpensSettingsOnceOurWallpaperIsSet() {
        MainActivity activity = start();
        activity.onWindowFocusChanged(true);
        // Focus comes back while another wallpaper is set: nothing opens and the check stays
        // pending.
        assertNull(shadowOf(activity).getNextStartedActivity());

        setOurWallpaper();
        activity.onWindowFocusChanged(true);
        assertOpened(activity, GeneralSettingsActivity.class);
        // back from the settings screen the start screen stays
        activity.onWindowFocusChanged(true);
        // The first opening cleared pendingWallpaperCheck, so this third focus change starts
        // nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backAsksForARating() {
        MainActivity activity = start();
        activity.onBackPressed();
        clickInLatestDialog("Rate this app", AlertDialog.BUTTON_POSITIVE);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.calrerex.rgbllights"), rate.getData());
        assertTrue(activity.isFinishing());

        activity = start();
        activity.onBackPressed();
        clickInLatestDialog("Rate this app", AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateNowFallsBackToTheWebStoreWithoutAMarketApp() {
        Intent web = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.calrerex.rgbllights"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        MainActivity activity = start();
        activity.onBackPressed();
        clickInLatestDialog("Rate this app", AlertDialog.BUTTON_POSITIVE);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }
}
