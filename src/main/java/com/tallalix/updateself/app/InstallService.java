/*
 * Runs an APK install as a started service. A start intent with startFlag 4001 puts the service in
 * the foreground behind a silent, minimum-importance notification on API 26 and later. It then
 * hands ApkInstaller.installApkFile to the shared UpdateMonitor executor and stops itself once
 * that call returns. Any other flag, or a null intent, stops the service at once.
 */
package com.tallalix.updateself.app;

import app.util.CoroutineUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.tallalix.lockscreen.levect.R;

import app.update.ApkInstaller;

import app.update2.UpdateMonitor;

public class InstallService extends Service {

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int flag = intent.getIntExtra("startFlag", -1);
            if (flag == 4001) {
                // The channel and foreground notification are created only on API 26+, and only
                // when a NotificationManager is returned. Otherwise the install still goes ahead
                // without a foreground notification.
                if (Build.VERSION.SDK_INT >= 26) {
                    NotificationChannel notificationChannel = new NotificationChannel("自更新", "自更新", NotificationManager.IMPORTANCE_MIN);
                    notificationChannel.enableLights(false);
                    //如果使用中的设备支持通知灯，则说明此通知通道是否应显示灯
                    notificationChannel.setShowBadge(false);
                    //是否显示角标
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager != null) {
                        manager.createNotificationChannel(notificationChannel);
                        Notification.Builder builder = new Notification.Builder(this, "自更新");
                        builder.setChannelId("自更新");
                        builder.setContentTitle(getString(R.string.updateself_installing));
                        builder.setSmallIcon(getApplicationInfo().icon);

                        Notification notification = builder.build();
                        // Id 1 identifies this foreground notification, which goes away when
                        // stopSelf ends the service.
                        startForeground(1, notification);
                    }
                }
                UpdateMonitor.executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        CoroutineUtils.log("InstallService", "installApkFile Thread:" + Thread.currentThread().getName());
                        ApkInstaller.installApkFile(getApplicationContext());
                        // stopSelf runs on the executor thread after installApkFile returns, so
                        // the service stays alive for the whole install.
                        stopSelf();
                    }
                });
            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }


    @Nullable
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
