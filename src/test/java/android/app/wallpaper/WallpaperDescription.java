package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, which android-all 15
 * lacks, so anything that touches WallpaperManager (the attach of a wallpaper engine included)
 * fails with NoClassDefFoundError. This empty class cures that; it is not the app's.
 */
public class WallpaperDescription {
}
