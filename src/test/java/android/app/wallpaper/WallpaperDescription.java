package android.app.wallpaper;

/**
 * Host shim, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in
 * a method signature, so on SDK 35 (which lacks it) WallpaperManager can't load without it.
 */
public final class WallpaperDescription {
}
