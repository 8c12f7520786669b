/*
 * Decides whether a saved self-update download can be kept and installs the APK it points to.
 * deleteUnusedFiles compares the DownloadInfo from DownloadInfoManager with fresh UpdateInfo.
 * installApkFile streams the APK into a PackageInstaller session, and the result reaches
 * InstallResultReceiver as a broadcast. Both install paths take the APK location from the saved
 * DownloadInfo, so it must be saved before either runs.
 */
package app.update;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.tallalix.updateself.InstallResultReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.update.http.DownloadInfo;
import app.update.http.HttpManager;
import app.util.CoroutineUtils;

/** Puts the downloaded APK through PackageInstaller; a failed session falls back to the install activity. */
public final class ApkInstaller {
    private ApkInstaller() {
    }

    /**
     * Compares the saved download with the new update info. 1: the same update is downloaded, 2: the
     * same update is partly downloaded (resume it), 0: nothing to keep (old files are deleted).
     */
    public static int deleteUnusedFiles(Context context, HttpManager.UpdateInfo updateInfo) {
        DownloadInfo saved = DownloadInfoManager.getDownloadInfo(context);
        // Both the version code and the MD5 must match; TextUtils.equals counts two null MD5s as
        // equal. Example: saved version 12 with update version 12 and the same MD5 keeps the
        // files, while update version 13 clears the directory.
        if (saved != null && updateInfo != null && saved.version == updateInfo.version
                && TextUtils.equals(saved.md5, updateInfo.md5)) {
            if (saved.getApkFile(context).exists()) {
                return 1;
            }
            if (saved.getTempFile(context).exists()) {
                return 2;
            }
            // The same update with neither file present returns 0 and deletes nothing.
            return 0;
        }
        // Reached when nothing is saved, updateInfo is null, or the version or MD5 differ.
        // listFiles gives null when the directory cannot be listed, and delete results are
        // ignored.
        File[] files = new File(DownloadInfoManager.getDownloadPath(context)).listFiles();
        if (files != null) {
            for (File f : files) {
                CoroutineUtils.logI("updateSelf", "delete unused " + f);
                f.delete();
            }
        }
        return 0;
    }

    public static void installApkFile(Context context) {
        DownloadInfo info = DownloadInfoManager.getDownloadInfo(context);
        // Without saved info or an existing APK, nothing is installed and no fallback runs.
        if (info == null || !info.getApkFile(context).exists()) {
            CoroutineUtils.logE("updateSelf", "installApkFile: no downloaded apk " + info);
            return;
        }
        File apk = info.getApkFile(context);
        try {
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            // The session names this app's own package, so it can only update this app.
            params.setAppPackageName(context.getPackageName());
            params.setSize(apk.length());
            int sessionId = installer.createSession(params);
            PackageInstaller.Session session = installer.openSession(sessionId);
            // try-with-resources closes both streams before commit, which the session requires.
            // fsync flushes the written bytes first.
            try (InputStream in = new FileInputStream(apk);
                 OutputStream out = session.openWrite("update.apk", 0, apk.length())) {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                session.fsync(out);
            }
            // The receiver gets the APK path as an extra alongside the installer's status extras.
            Intent result = new Intent(context, InstallResultReceiver.class);
            result.putExtra("apkPath", apk.getAbsolutePath());
            // the installer adds the status extras, so the intent must stay mutable
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
            // The session id is the request code, so each session gets its own PendingIntent, and
            // FLAG_UPDATE_CURRENT replaces the extras of a matching one.
            session.commit(PendingIntent.getBroadcast(context, sessionId, result, flags).getIntentSender());
            session.close();
            CoroutineUtils.logI("updateSelf", "installApkFile committed session " + sessionId);
        } catch (Exception e) {
            CoroutineUtils.logE("updateSelf", "installApkFile err: " + e);
            startInstallActivity(context, apk);
        }
    }

    public static void startInstallActivity(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".update". getUriForFile sits outside the try, so
        // failing to build the URI throws to the caller.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".update", apkFile);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the activity, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            CoroutineUtils.logE("updateSelf", "startInstallActivity err: " + e);
        }
    }
}
