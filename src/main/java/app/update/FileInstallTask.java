/*
 * Runnable that checks the self-update APK named by the saved DownloadInfo, then starts
 * InstallService to install it. The APK is accepted when it exists and, if an MD5 is saved, its
 * computed MD5 matches ignoring case. On failure it deletes the file, saves state 3 into the
 * DownloadInfo and shows UpdateNotifier's error notification with code 12.
 */
package app.update;

import android.content.Context;
import android.content.Intent;

import com.tallalix.updateself.app.InstallService;

import java.io.File;

import app.service.ServiceHelper;
import app.update.http.DownloadInfo;
import app.util.CoroutineUtils;

/** Checks the downloaded APK's MD5 and hands it to InstallService; a mismatch deletes it. */
public final class FileInstallTask implements Runnable {
    private final Context context;

    public FileInstallTask(Context context) {
        // Keeps only the application context, so a queued task holds no activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        DownloadInfo info = DownloadInfoManager.getDownloadInfo(context);
        if (info == null) {
            CoroutineUtils.logE("updateSelf", "FileInstallTask: no download info");
            return;
        }
        File apk = info.getApkFile(context);
        // The hash is computed before the existence check. A missing file hashes to "".
        String md5 = DownloadInfoManager.getFileMd5(apk.getAbsolutePath());
        // When CoroutineUtils.isEmpty reports the saved MD5 empty, only existence is checked. Case
        // is ignored, so a saved upper-case hash still matches the lower-case result.
        if (!apk.exists() || (!CoroutineUtils.isEmpty(info.md5) && !info.md5.equalsIgnoreCase(md5))) {
            CoroutineUtils.logE("updateSelf", "FileInstallTask: md5 " + md5 + " != " + info.md5);
            apk.delete();
            // The changed state is written back, so later reads of the DownloadInfo see the
            // failure.
            info.state = 3;
            DownloadInfoManager.saveDownloadInfo(context, info);
            new UpdateNotifier(context).showErrorNotification(12);
            return;
        }
        Intent intent = new Intent(context, InstallService.class);
        // InstallService receives startFlag 4001 and no path; it reads the APK location itself.
        intent.putExtra("startFlag", 4001);
        ServiceHelper.startService(context, intent);
    }
}
