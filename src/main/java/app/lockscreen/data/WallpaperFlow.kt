/*
 * Produces a cold Flow that emits one Drawable for the system wallpaper on each collection and
 * then completes. On API 24 and later, it first tries to decode the wallpaper file into a Bitmap.
 * If that yields nothing, it emits the wallpaper manager's drawable instead.
 */
package app.lockscreen.data

import android.annotation.SuppressLint
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import com.bytedance.msdk.base.a_2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Emits the current system wallpaper, preferring the decoded wallpaper file where the app may read it,
 * and falling back to the wallpaper manager's drawable.
 */
@SuppressLint("MissingPermission")
fun getWallpaperFlow(context: Context): Flow<Drawable?> = flow {
    val wallpaperManager = WallpaperManager.getInstance(context);
    var wallpaperFileBitmap: Bitmap? = null

    // A SecurityException or a null descriptor skips decoding, and an OutOfMemoryError while
    // decoding leaves the bitmap null; both cases fall through to the drawable path below.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        (try { wallpaperManager.getWallpaperFile(WallpaperManager.FLAG_SYSTEM) } catch (e: SecurityException) { null })?.let { pfd ->
            try {
                wallpaperFileBitmap =
                    BitmapFactory.decodeFileDescriptor(pfd.fileDescriptor, null, BitmapFactory.Options());
            } catch (outOfMemoryError: OutOfMemoryError) {
                a_2.E("showRebootView:${outOfMemoryError}");
            } finally {
                try {
                    // The descriptor is closed in finally whether decoding succeeded or not, and a
                    // failure to close is only logged.
                    pfd.close();
                } catch (e: Exception) {
                    a_2.E("showRebootView close:${e}");
                }
            }
        }
    }
    if (wallpaperFileBitmap != null) {
        emit(BitmapDrawable(context.resources, wallpaperFileBitmap))
    } else {
        emit(
            wallpaperManager.drawable.also {
                // Runs after the drawable has been obtained, dropping the manager's cached
                // wallpaper so that a later call loads it afresh.
                wallpaperManager.forgetLoadedWallpaper();
            }
        );
    }
}
