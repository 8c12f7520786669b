/*
 * Handles the broadcast that carries a PackageInstaller session result for the app's own update. A
 * success is only logged. Any other status logs the message and, if the intent names an APK file
 * that still exists, starts the install again through ApkInstaller.startInstallActivity.
 */
package com.tallalix.updateself;

import app.util.CoroutineUtils;
import app.update.ApkInstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.text.TextUtils;

import java.io.File;

public class InstallResultReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        CoroutineUtils.info("updateSelf", ">>>>>>>>>>>onReceive!");
        if (intent != null) {
            // If the status extra is missing, it counts as STATUS_FAILURE, so such an intent goes
            // down the retry path.
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
            if (status == PackageInstaller.STATUS_SUCCESS) {
                CoroutineUtils.info("updateSelf", "APP Install Success!");
            } else {
                String statusMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                try {
                    // The path comes from a custom apkPath extra. If it is missing or empty,
                    // nothing happens after the log line.
                    String path = intent.getStringExtra("apkPath");
                    CoroutineUtils.error("updateSelf", "Install FAILURE status_massage" + statusMessage + ",apkPath:" + path);
                    if (!TextUtils.isEmpty(path)) {
                        File apkFile = new File(path);
                        // The install activity is not started when the file has been removed.
                        if (!apkFile.exists()) {
                            CoroutineUtils.error("updateSelf", "apkPath not exist will return:" + path);
                            return;
                        }
                        ApkInstaller.startInstallActivity(context, apkFile);
                    }
                } catch (Exception ex) {
                    // Any exception is caught and logged here, so a failure while retrying never
                    // leaves onReceive.
                    CoroutineUtils.error("updateSelf", "installApkFile apk file Exception: " + ex.toString());
                }
            }
        }
    }
}
