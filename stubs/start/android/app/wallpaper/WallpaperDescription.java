// Not part of the app: Robolectric 4.18.1's WallpaperManager shadow has fields of this Android 16 type, which
// android-all 15 lacks, so WallpaperManager can't load under Robolectric without it. Empty; nothing calls it.
package android.app.wallpaper;

/**
 * Has no members, unlike Android's class of this name.
 */
public final class WallpaperDescription {
}
