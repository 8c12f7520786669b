/*
 * Keeps the self-update's state in two SharedPreferences files. "updateself" holds the encoded
 * DownloadInfo, the download_size progress and the first_enter flag. "newInfoSp" holds the fields
 * of the last UpdateInfo. saveUpdateInfo and getUpdateInfo use the same keys, and
 * getUpdateConfigSp reads update_frequency from the same file. Package lookups, file MD5 and the
 * download directory serve ApkInstaller and FileInstallTask. The public static fields are
 * process-wide settings with no logic here.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import app.update.http.DownloadInfo;
import app.update.http.HttpManager;

/** The self-update's settings and saved state: one prefs file, plus the update info in newInfoSp. */
public final class DownloadInfoManager {
    public static boolean dialogVisible;
    public static boolean isAppServices;
    public static boolean isLauncherType;
    public static boolean isUse3rdChannel;
    public static String spChannel;
    public static String spCustomer;
    /**
     * Icon and notification defaults are stock platform drawables until something assigns others.
     */
    public static int appIconRes = android.R.drawable.sym_def_app_icon;
    public static boolean enableHttps;
    public static int notificationIcon = android.R.drawable.stat_sys_download;
    public static boolean showRemaining;
    public static boolean showFailNotify = true;
    public static String channel;
    public static String host;
    public static SharedPreferences newInfoSp;

    private DownloadInfoManager() {
    }

    public static final class UpdateConfig {
        public int timerInterval;
    }

    public static SharedPreferences getPreferences(Context context) {
        // Going through the application context means every caller gets the same prefs file,
        // whatever context it passes.
        return context.getApplicationContext().getSharedPreferences("updateself", Context.MODE_PRIVATE);
    }

    /**
     * getPrefs and getSp return exactly what getPreferences returns.
     */
    public static SharedPreferences getPrefs(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getSp(Context context) {
        return getPreferences(context);
    }

    private static SharedPreferences infoSp(Context context) {
        // Opened lazily and cached in the public field. A SharedPreferences assigned there from
        // outside is used as-is.
        if (newInfoSp == null) {
            newInfoSp = context.getApplicationContext().getSharedPreferences("newInfoSp", Context.MODE_PRIVATE);
        }
        return newInfoSp;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static PackageInfo getCurrentAppInfo(Context context, String packageName) {
        return getPackageInfo(context, packageName);
    }

    /** A silent install needs the system's install permission. */
    public static boolean canSilentUpdate(Context context) {
        // Checks both the calling process and this app, and reads as false when the permission is
        // not granted.
        return context.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES") == PackageManager.PERMISSION_GRANTED;
    }

    public static void saveUpdateInfo(Context context, HttpManager.UpdateInfo info) {
        // apply writes asynchronously, so a read right after sees the new values through the same
        // SharedPreferences object.
        infoSp(context).edit()
                .putString("title", info.title)
                .putString("content", info.content)
                .putInt("versionCode", info.version)
                .putInt("policy", info.policy)
                .putString("url", info.fileUrl)
                .putString("md5", info.md5)
                .putLong("totlesize", info.totalSize)
                .putInt("update_frequency", info.timeInterval)
                .apply();
    }

    /** null when no update info is saved. */
    public static HttpManager.UpdateInfo getUpdateInfo(Context context) {
        SharedPreferences sp = infoSp(context);
        // The versionCode key alone decides whether saved info exists; the other keys fall back to
        // the defaults below.
        if (!sp.contains("versionCode")) {
            return null;
        }
        HttpManager.UpdateInfo info = new HttpManager.UpdateInfo();
        info.title = sp.getString("title", "");
        info.content = sp.getString("content", "");
        info.version = sp.getInt("versionCode", 0);
        info.policy = sp.getInt("policy", 0);
        info.fileUrl = sp.getString("url", "");
        info.md5 = sp.getString("md5", "");
        info.totalSize = sp.getLong("totlesize", 0);
        // With no saved interval, the default is 24, the same value getUpdateConfigSp uses.
        info.timeInterval = sp.getInt("update_frequency", 24);
        return info;
    }

    public static int getNewVersionCode(Context context) {
        return infoSp(context).getInt("versionCode", 0);
    }

    public static UpdateConfig getUpdateConfigSp(Context context) {
        UpdateConfig config = new UpdateConfig();
        config.timerInterval = infoSp(context).getInt("update_frequency", 24);
        return config;
    }

    public static String getDownloadPath(Context context) {
        // The directory sits under the app's internal files dir and is created on every call. The
        // mkdirs result is not checked.
        File dir = new File(context.getFilesDir(), "update");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void saveDownloadInfo(Context context, DownloadInfo info) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Passing null removes the saved entry, so later reads see nothing saved.
        if (info == null) {
            editor.remove("downInfoStr");
        } else {
            editor.putString("downInfoStr", info.encode());
        }
        editor.apply();
    }

    public static DownloadInfo getDownloadInfo(Context context) {
        return DownloadInfo.decode(getPreferences(context).getString("downInfoStr", null));
    }

    public static void saveProgress(int progress, Context context) {
        // Progress is stored as an int under download_size, so it cannot go above 2,147,483,647.
        getPreferences(context).edit().putInt("download_size", progress).apply();
    }

    public static int getSavedProgress(Context context) {
        return getPreferences(context).getInt("download_size", 0);
    }

    /** The bytes saved at the end of the last download, -1 when none. */
    public static long getTotalSize(Context context) {
        // Reads the same download_size key as getSavedProgress and widens it to long. The only
        // difference is the default: -1 here, 0 there.
        return getPreferences(context).getInt("download_size", -1);
    }

    public static boolean hasEnteredBefore(Context context) {
        return getPreferences(context).getBoolean("first_enter", false);
    }

    public static boolean isFirstEnter(Context context) {
        // Returns the first_enter flag unchanged, false when it was never stored.
        return hasEnteredBefore(context);
    }

    /** The installed version code of this app. */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        // An unresolved package reads as version 0.
        return info == null ? 0 : info.versionCode;
    }

    public static boolean isDebug(Context context) {
        // True only when the app's debuggable flag is set.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Lower-case hex MD5 of the file, "" when it cannot be read. */
    public static String getFileMd5(String path) {
        // A missing or unreadable file lands in the catch and yields "".
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Masking with 0xff prints each byte unsigned. Example: byte -1 becomes "ff", so
                // every digest is 32 hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
