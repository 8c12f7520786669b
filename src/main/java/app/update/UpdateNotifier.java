package app.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tallalix.lockscreen.levect.R;
import com.tallalix.updateself.app.UpdateSelfReceiver;

import app.update.http.HttpManager;

/** The self-update's notifications, all under one id on the channel "updateself". */
public final class UpdateNotifier {
    public static final int NOTIFICATION_ID = 0x5e1f;
    private static final String CHANNEL = "updateself";
    private final Context context;
    private final NotificationManager manager;
    public boolean dialogShowing;

    public UpdateNotifier(Context context) {
        this.context = context.getApplicationContext();
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    this.context.getString(R.string.updateself_verison_update), NotificationManager.IMPORTANCE_LOW));
        }
    }

    private Notification.Builder builder(CharSequence text) {
        Notification.Builder b = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        return b.setSmallIcon(DownloadInfoManager.notificationIcon)
                .setContentTitle(context.getString(R.string.updateself_verison_update))
                .setContentText(text);
    }

    /** Tapping opens the update dialog (variant 5). */
    private PendingIntent dialogIntent() {
        Intent intent = new Intent("com.tallalix.updateself.action.AlertActivity");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("alert.extra.dialog", 5);
        return PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Tapping resumes the download, on mobile data too. */
    private PendingIntent resumeIntent() {
        Intent intent = new Intent(context, UpdateSelfReceiver.class);
        intent.setAction("com.tallalix.updateself.action.INSTALL_RIGHTNOW");
        intent.putExtra("ignore_mobile", true);
        return PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void showProgressNotification(int current, int total) {
        String text = context.getString(R.string.updateself_downloaded,
                TextFormatter.percentFormat.format(total <= 0 ? 0f : (float) current / total));
        manager.notify(NOTIFICATION_ID, builder(text).setOngoing(true).setOnlyAlertOnce(true)
                .setProgress(Math.max(total, 0), current, total <= 0).build());
    }

    public void showNewVersionNotification() {
        HttpManager.UpdateInfo info = DownloadInfoManager.getUpdateInfo(context);
        String text = context.getString(R.string.updateself_find_verison_update)
                + (info == null ? "" : " " + context.getString(R.string.updateself_verison_name, info.title));
        manager.notify(NOTIFICATION_ID, builder(text).setContentIntent(dialogIntent()).setAutoCancel(true).build());
    }

    public void showDownloadSuccessNotification() {
        manager.notify(NOTIFICATION_ID, builder(context.getString(R.string.updateself_installing)).setAutoCancel(true).build());
    }

    /** 11: no space or storage lost, 12: the download failed; both say the download failed. */
    public void showErrorNotification(int code) {
        if (!DownloadInfoManager.showFailNotify) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        String text = context.getString(R.string.updateself_download_connect_error);
        manager.notify(NOTIFICATION_ID, builder(text).setContentIntent(resumeIntent()).setAutoCancel(true).build());
    }

    public void showPausedNotification(boolean notWifi) {
        String text = context.getString(notWifi ? R.string.updateself_download_is_not_wifi : R.string.updateself_network_error);
        manager.notify(NOTIFICATION_ID, builder(text).setContentIntent(resumeIntent()).setAutoCancel(true).build());
    }

    public void notifyInstalled() {
        manager.cancel(NOTIFICATION_ID);
    }
}
