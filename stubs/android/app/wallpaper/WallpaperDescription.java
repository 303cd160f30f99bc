// Stand-in for the SDK 36 class android.app.wallpaper.WallpaperDescription, missing from the
// android-all 15 jar: Robolectric 4.18.1's wallpaper shadow names it, and WallpaperManager fails
// without it.
package android.app.wallpaper;

/**
 * Has no members, unlike the platform class.
 */
public final class WallpaperDescription {
}
