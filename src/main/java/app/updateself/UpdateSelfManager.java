/*
 * Runs the app's self-update cycle around one Handler that turns integer message codes into update
 * queries, downloads, dialogs, notifications and installs. Codes arrive from start intents, from
 * QueryTask, which runs on UpdateMonitor.executor and posts its outcome back, and from
 * UpdateManager download callbacks delivered to onStateChanged under the observer key
 * "updateSelf". The download record and update info live in shared preferences through
 * DownloadInfoManager, and queryFinished and isManual hold query state across messages.
 * getInstance creates the single instance on first use, and its Handler is bound to the Looper of
 * that calling thread.
 */
package app.updateself;

import app.util.CoroutineUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.channel.ChannelUtil;
import app.lifecycle.ActivityLifecycleTracker;
import app.update.ApkInstaller;
import app.update.DownloadInfoManager;
import app.update.FileInstallTask;
import app.update.NetworkTypeChecker;
import app.update.UpdateNotifier;
import app.update.http.DownloadInfo;
import app.update.http.HttpManager;
import app.update.http.HttpManager.UpdateInfo;
import app.update2.UpdateManager;
import app.update2.UpdateMonitor;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.StatusUtil;

import com.tallalix.lockscreen.levect.R;
import com.tallalix.updateself.activity.UpdateDialogActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class UpdateSelfManager implements UpdateManager.ProgressListener {
    // Handler message codes
    private static final int MSG_AUTO_CHECK_UPDATE = 1001;
    private static final int MSG_RETRY_NETWORK = 1002;
    private static final int MSG_QUERY_FINISHED = 1004;
    private static final int MSG_MANUAL_CHECK_UPDATE = 1005;
    private static final int MSG_START_DOWN_NEWUPDATE = 2001;
    private static final int MSG_RESUME_DOWN_NEWUPDATE = 2002;
    private static final int MSG_START_DOWNLOAD_MANUAL = 2003;
    private static final int MSG_START_DOWNLOAD_AUTO = 2004;
    private static final int MSG_SHOW_NEWUPDATE_DIALOG = 3001;
    private static final int MSG_NETWORK_ERROR_SILENTLY = 3002;
    private static final int MSG_WIFI_DISCONNECTED = 3003;
    private static final int MSG_SHOW_DOWNLOAD_DIALOG = 3004;
    private static final int MSG_PAUSE_DOWNLOAD = 3005;
    private static final int MSG_REENTER_ACTIVITY = 3006;
    private static final int MSG_INSTALL_DIRECTLY = 4001;
    private static final int MSG_STOP_SELF = 5001;
    private static final int MSG_LATEST_VERSION = 6001;
    private static final int MSG_NETWORK_ERROR = 6002;

    /**
     * Always the application context, so the long-lived singleton keeps no Activity alive.
     */
    public final Context context;
    public final UpdateMonitor monitor;
    public UpdateManager downloader;
    public NetworkTypeChecker networkInfo;
    public UpdateNotifier notifier;
    /**
     * Cleared by queryOnce before a query starts and set again by MSG_QUERY_FINISHED, so a second
     * query is not started while this is false.
     */
    public boolean queryFinished = true;
    /**
     * Set by MSG_MANUAL_CHECK_UPDATE. While true, QueryTask runs even with the "auto_update"
     * preference off, and results are shown as toasts.
     */
    public boolean isManual = false;
    /**
     * Created once by getInstance and returned unchanged afterwards.
     */
    public static UpdateSelfManager instance;

    /**
     * When UpdateMonitor.getInstance returns null, notifier, downloader and networkInfo stay null,
     * and queryOnce does nothing.
     */
    public UpdateSelfManager(Context context) {
        CoroutineUtils.logDebug("updateSelf","init from UpdateSelfService pid = " + android.os.Process.myPid());
        this.context = context.getApplicationContext();
        monitor = UpdateMonitor.getInstance(this.context);
        if (monitor != null) {
            notifier = monitor.getNotifier();
            // The UpdateManager is created lazily on the monitor, so every user of that monitor
            // shares the same downloader and its observer map.
            if (monitor.updateManager == null) {
                monitor.updateManager = new UpdateManager(monitor.context);
            }
            downloader = monitor.updateManager;
            // The key "updateSelf" is the one MSG_REENTER_ACTIVITY later looks up to see whether
            // this observer is still registered.
            downloader.registerObserver("updateSelf", this);
            networkInfo = monitor.getNetworkState();
        }
    }

    public static UpdateSelfManager getInstance(Context context) {
        // The manifest meta value is read again on every call, even when the instance already
        // exists.
        CoroutineUtils.apkName = ChannelUtil.readManifestMeta(context, "UPDATESELF_APKNAME");
        UpdateMonitor.ensureMainProcess(context);
        if (instance == null) {
            CoroutineUtils.logInfo("updateSelf","sInstance = null , new it!!");
            instance = new UpdateSelfManager(context);
        }
        CoroutineUtils.logInfo("updateSelf","sInstance:" + instance);
        return instance;
    }

    public static void queryOnce(UpdateSelfManager myManager) {
        // Locking on the manager makes the check of queryFinished and its clearing one step, so
        // two callers cannot both start a query.
        synchronized (myManager) {
            if (myManager.monitor != null) {
                CoroutineUtils.logDebug("updateSelf","mQueryFinished = " + myManager.queryFinished);
                if (myManager.queryFinished) {
                    myManager.queryFinished = false;
                    // Each new query starts at retry count 0.
                    myManager.startQueryTask(0);
                }
            }

        }
    }

    public final class QueryTask extends AsyncTask {
        /**
         * Retry attempt number. A network failure retries while count is below 5, so at most six
         * attempts run (counts 0 to 5).
         */
        public final int count;

        public QueryTask(int count) {
            this.count = count;
        }

        @Override
        public final void onCancelled() {
            super.onCancelled();
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            CoroutineUtils.logDebug("updateSelf","doInBackground count = " + count);
            int result = -1;
            Context context = UpdateSelfManager.this.context;
            boolean auto_update = DownloadInfoManager.getPrefs(context).getBoolean("auto_update", true);
            // With auto updates turned off in preferences, only a manual check gets past this
            // point.
            if (auto_update || isManual) {
                if (!networkInfo.isNetworkAvailable()) {
                    return 2;
                }
                try {
                    long uptimeMillis = System.currentTimeMillis();
                    // Throttle: the absolute gap also catches a clock set backwards. Example: last
                    // query at 10000 ms and now 13000 ms gives 3000, which is at most 5000, so -1
                    // is returned.
                    if (Math.abs(uptimeMillis - DownloadInfoManager.getPrefs(context).getLong("last_query_time", 0)) <= 5000) {
                        CoroutineUtils.logInfo("updateSelf","***queryUpdate time too short " + (uptimeMillis - DownloadInfoManager.getPrefs(context).getLong("last_query_time", 0)));
                        return result;
                    }
                    // The timestamp is written before the query runs, so a query that throws still
                    // blocks another attempt for 5 seconds.
                    DownloadInfoManager.getPrefs(context).edit().putLong(
                            "last_query_time", uptimeMillis).apply();
                    result = UpdateSelfManager.this.downloader.queryUpdate();
                    CoroutineUtils.logInfo("updateSelf","queryUpdate result:" + result);
                    if (result == 0) {
                        HttpManager.UpdateInfo updateInfo = DownloadInfoManager.getUpdateInfo(context);
                        // A positive result keeps the stored download record as it is. A result of
                        // 2 also resumes the download, and neither case writes a new record or
                        // notification.
                        int res = ApkInstaller.deleteUnusedFiles(context, updateInfo);
                        CoroutineUtils.logInfo("updateSelf","queryUpdate resultInt:" + res);
                        if (res > 0) {
                            if (res == 2) {
                                UpdateSelfManager.resumeDownNewUpdate(UpdateSelfManager.this);
                            }
                            return result;
                        }
                        CoroutineUtils.logInfo("updateSelf","queryUpdate clearDownloadInfo.");
                        // Otherwise the old record is removed before a new one is built from the
                        // update info.
                        DownloadInfoManager.getPrefs(context).edit().remove("downInfoStr").apply();
                        if (updateInfo != null) {
                            // Policies 1 and 2 ask for the new-version dialog. Policies 4 and 5
                            // start a background download when the battery allows. Any other
                            // policy does neither, but the record below is still written.
                            int i = updateInfo.policy;
                            if (i == 1 || i == 2) {
                                UpdateSelfManager.this.handler.removeMessages(MSG_SHOW_NEWUPDATE_DIALOG);
                                UpdateSelfManager.this.handler.obtainMessage(MSG_SHOW_NEWUPDATE_DIALOG).sendToTarget();
                            } else if (i == 4 || i == 5) {
                                if (CoroutineUtils.isBatteryOk(context)) {
                                    UpdateSelfManager.startDownNewUpdate(UpdateSelfManager.this, updateInfo, true);
                                } else {
                                    CoroutineUtils.logInfo("updateSelf","Auto(Bg Download), not allowed by battery condition.");
                                }
                            }
                            // The record is comma-joined as 1,md5,url,mode,version,totalSize. Mode
                            // is 2 for policies 4 and 5, matching the mode-2 background check in
                            // onStateChanged, and 1 otherwise.
                            DownloadInfoManager.getPrefs(context).edit()
                                    .putString("downInfoStr", "1"
                                            + "," + updateInfo.md5
                                            + "," + updateInfo.fileUrl
                                            + "," + ((i != 4 && i != 5) ? 1 : 2)
                                            + "," + updateInfo.version
                                            + "," + updateInfo.totalSize).apply();
                            // The new-version notification is only for policies that are not
                            // background ones.
                            if (updateInfo.policy != 4 && updateInfo.policy != 5)
                                UpdateSelfManager.this.notifier.showNewVersionNotification();
                        }
                    }
                } catch (Exception e) {
                    // The exception is only logged, and the task returns whatever result held when
                    // it was thrown.
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute((Integer) result);
            CoroutineUtils.logInfo("updateSelf","onPostExecute result = " + result + "，is Manaul ? "
                    + isManual);
            final Context context = UpdateSelfManager.this.context;
            // Result 0 records first entry and the installed versionCode. Result 2 retries or
            // gives up. Result 1 toasts "no new version" for a manual check. Every other result
            // adds no branch-specific message.
            switch ((int) result) {
                case 0:
                    handler.sendEmptyMessage(MSG_QUERY_FINISHED);
                    // Sets "first_enter" only when it is not already set, so repeated queries
                    // write it once.
                    if (!DownloadInfoManager.isFirstEnter(context)) {
                        DownloadInfoManager.getPrefs(context)
                                .edit().putBoolean("first_enter", true).apply();
                    }
                    PackageInfo info = DownloadInfoManager.getPackageInfo(context, context.getPackageName());
                    if (info != null) {
                        // Stores the currently installed versionCode as "save_version".
                        DownloadInfoManager.getPrefs(context)
                                .edit().putInt("save_version", info.versionCode).apply();
                    }
                    break;
                case 2:
                    // Example: a failure at count 4 posts MSG_RETRY_NETWORK with arg1 4, which
                    // starts a query at count 5. A failure at count 5 ends retries.
                    if (count < 5) {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_RETRY_NETWORK;
                        msg.arg1 = count;
                        handler.sendMessage(msg);
                    } else {
                        // A manual check that runs out of retries gets the network-error toast.
                        // Removing any pending copy first keeps a single toast.
                        if (isManual) {
                            handler.removeMessages(MSG_NETWORK_ERROR);
                            handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                        }
                        handler.sendEmptyMessage(MSG_QUERY_FINISHED);
                    }
                    break;
                case 1:
                    if (isManual) {
                        handler.removeMessages(MSG_LATEST_VERSION);
                        handler.sendEmptyMessage(MSG_LATEST_VERSION);
                    }

                    if (!DownloadInfoManager.isFirstEnter(context)) {
                        DownloadInfoManager.getPrefs(context)
                                .edit().putBoolean("first_enter", true).apply();
                    }
                    handler.sendEmptyMessage(MSG_QUERY_FINISHED);
                    break;
                default:
            }
            // Sent for every result, in addition to the messages above
            handler.sendEmptyMessage(MSG_QUERY_FINISHED);
        }
    }

    /**
     * Progress is ignored here. Only state changes drive the update flow.
     */
    @Override
    public final void onProgress(int progress, int total) {
    }

    @Override
    public final void onStateChanged(int result) {
        CoroutineUtils.logDebug("updateSelf","result code " + result);
        Context context = UpdateSelfManager.this.context;
        DownloadInfo downInfo = DownloadInfoManager.getDownloadInfo(context);
        // Message sent at the end; stops the service unless a new download is started
        int finalMsg = MSG_STOP_SELF;
        // With no saved record there is no state to update. The record is saved as is, and the
        // stop message below is still posted.
        if (downInfo == null) {
            DownloadInfoManager.saveDownloadInfo(context, downInfo);
        } else {
            // Mode 2 marks a background download. For these, every branch below skips
            // notifications and dialogs.
            boolean isBg = downInfo.mode == 2;
            switch (result) {
                case 1:
                    // A finished download is marked ready and handed to MSG_INSTALL_DIRECTLY,
                    // which submits the install task.
                    downInfo.markReady(context);
                    if (!isBg) {
                        notifier.showDownloadSuccessNotification();
                    }
                    handler.removeMessages(MSG_INSTALL_DIRECTLY);
                    handler.obtainMessage(MSG_INSTALL_DIRECTLY).sendToTarget();
                    DownloadInfoManager.saveDownloadInfo(context, downInfo);
                    break;
                case 2:
                case 3:
                    CoroutineUtils.logDebug("updateSelf","no enough space or sdcard lost" + result);
                    // Every failure or pause branch sets state 3. startDownload sets 2 when it
                    // begins, and MSG_REENTER_ACTIVITY only acts on state 2.
                    downInfo.state = 3;
                    if (!isBg) {
                        notifier.showErrorNotification(11);
                    }
                    DownloadInfoManager.saveDownloadInfo(context, downInfo);
                    break;
                case 5:
                    CoroutineUtils.logDebug("updateSelf","download failed code " + result);
                    downInfo.state = 3;
                    if (!isBg) {
                        notifier.showErrorNotification(12);
                    }
                    DownloadInfoManager.saveDownloadInfo(context, downInfo);
                    break;
                case 0:
                case 4:
                    downInfo.state = 3;
                    if (!isBg) {
                        // A foreground download that stops on mobile data waits for wifi, one that
                        // stops with no network reports silently, and one that stops on wifi is
                        // restarted.
                        if (networkInfo.isNetworkAvailable()) {
                            int netType = networkInfo.getNetworkType();
                            // Network type 1 is treated as wifi, the same test startDownload uses.
                            boolean isWifi = (netType == 1);
                            if (!isWifi) {
                                CoroutineUtils.logDebug("updateSelf","saveDownInfo.state code " + downInfo.state);
                                notifier.showPausedNotification(false);
                                handler.removeMessages(MSG_WIFI_DISCONNECTED);
                                handler.obtainMessage(MSG_WIFI_DISCONNECTED).sendToTarget();
                                DownloadInfoManager.saveDownloadInfo(context, downInfo);
                            } else {
                                // Example: result 4 on wifi posts MSG_START_DOWN_NEWUPDATE in
                                // place of the stop message. That rebuilds the record from the
                                // stored update info, so the state 3 set above is not saved on
                                // this path.
                                finalMsg = MSG_START_DOWN_NEWUPDATE;
                            }
                        } else {
                            CoroutineUtils.logDebug("updateSelf","saveDownInfo.state code " + downInfo.state);
                            notifier.showPausedNotification(false);
                            handler.removeMessages(MSG_NETWORK_ERROR_SILENTLY);
                            handler.obtainMessage(MSG_NETWORK_ERROR_SILENTLY).sendToTarget();
                            DownloadInfoManager.saveDownloadInfo(context, downInfo);
                        }
                    } else {
                        DownloadInfoManager.saveDownloadInfo(context, downInfo);
                    }
                    break;
                case 6:
                    downInfo.state = 3;
                    if (!isBg) {
                        notifier.showPausedNotification(false);
                        handler.removeMessages(MSG_PAUSE_DOWNLOAD);
                        handler.obtainMessage(MSG_PAUSE_DOWNLOAD).sendToTarget();
                    }
                    DownloadInfoManager.saveDownloadInfo(context, downInfo);
                    break;
                default:
                    DownloadInfoManager.saveDownloadInfo(context, downInfo);
                    break;
            }
        }
        // Removing pending copies first leaves at most one of this message queued.
        handler.removeMessages(finalMsg);
        handler.obtainMessage(finalMsg).sendToTarget();
    }

    /**
     * The Handler(Callback) constructor binds to the Looper of the thread that creates the
     * instance. The callback always returns false, so Handler.handleMessage also runs after it.
     */
    public final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message mes) {
            CoroutineUtils.logDebug("updateSelf","handleMessage msg what is:" + mes.what);
            switch (mes.what) {
                case MSG_RETRY_NETWORK:
                    // arg1 carries the count of the attempt that failed, so the next query runs
                    // with one more.
                    int retryCount = mes.arg1 + 1;
                    startQueryTask(retryCount);
                    break;
                case MSG_MANUAL_CHECK_UPDATE:
                    isManual = true;
                // Fall-through is intended: a manual check sets isManual and then takes the same
                // single-query path. An automatic check clears it unless a query is in flight.
                case MSG_AUTO_CHECK_UPDATE:
                    // An automatic check clears the manual flag only when no query is running.
                    // Otherwise a running manual query keeps its toasts.
                    if (mes.what == MSG_AUTO_CHECK_UPDATE && queryFinished) isManual = false;
                    queryOnce(UpdateSelfManager.this);
                    break;
                case MSG_QUERY_FINISHED: {
                    UpdateInfo info = DownloadInfoManager.getUpdateInfo(context);
                    // Used when no update info is stored. Otherwise the server's timeInterval is
                    // passed to the monitor timer.
                    int interval = 24;
                    if (info != null) {
                        interval = info.timeInterval;
                    }
                    if (monitor != null) {
                        monitor.setTimerInterval(interval);
                        queryFinished = true;
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        long time;
                        try {
                            // Formatting and parsing back drops the milliseconds. Example:
                            // 12:00:00.750 is stored as the time of 12:00:00.000. A parse failure
                            // stores 0.
                            time = format.parse(format.format(new Date())).getTime();
                        } catch (Exception e) {
                            e.printStackTrace();
                            time = 0L;
                        }
                        DownloadInfoManager.getPrefs(context).edit().putLong("key_query_last_time", time).apply();
                    }
                    break;
                }
                case MSG_LATEST_VERSION:
                case MSG_NETWORK_ERROR:
                    int stringResId;
                    // Both codes only toast. MSG_LATEST_VERSION shows "no new version", and
                    // MSG_NETWORK_ERROR shows the network error text.
                    if (MSG_LATEST_VERSION == mes.what)
                        stringResId = R.string.updateself_no_new;
                    else
                        stringResId = R.string.updateself_network_error;
                    Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SHOW_NEWUPDATE_DIALOG:
                    // Dialogs are only shown while the app is active by isAppInactive's test.
                    // Otherwise the message is dropped.
                    if (isAppInactive(UpdateSelfManager.this)) {
                        return false;
                    }
                    UpdateDialogActivity.showAlert(context, 5);
                    break;
                case MSG_SHOW_DOWNLOAD_DIALOG:
                    if (isAppInactive(UpdateSelfManager.this)) {
                        return false;
                    }
                    UpdateDialogActivity.showAlert(context, 4);
                    break;
                case MSG_NETWORK_ERROR_SILENTLY:
                case MSG_PAUSE_DOWNLOAD: {
                    // The dialog type is 6 for a pause and 3 for a silent network error.
                    int dialogType = MSG_PAUSE_DOWNLOAD == mes.what ? 6 : 3;
                    UpdateInfo updateInfo = DownloadInfoManager.getUpdateInfo(context);
                    if (updateInfo == null) {
                        return false;
                    }
                    // No update info or background policies 4 and 5 produce nothing. Policy 2 gets
                    // only the paused notification. Any other policy needs an active app to get
                    // the notification and the dialog.
                    if (updateInfo.policy == 4 ||
                            updateInfo.policy == 5) {
                        return false;
                    } else if (updateInfo.policy == 2) {
                        notifier.showPausedNotification(false);
                        return false;
                    } else {
                        if (isAppInactive(UpdateSelfManager.this)) {
                            return false;
                        }
                    }
                    notifier.showPausedNotification(false);
                    UpdateDialogActivity.showAlert(context, dialogType);
                    break;
                }
                case MSG_WIFI_DISCONNECTED: {
                    UpdateInfo updateInfo = DownloadInfoManager.getUpdateInfo(context);
                    if (updateInfo == null) {
                        return false;
                    }
                    // When the app is inactive, every policy except 2, 4 and 5 gets just the
                    // notification. When it is active, only policy 1 gets the notification plus
                    // dialog type 2, and the rest get nothing.
                    if (updateInfo.policy == 4 ||
                            updateInfo.policy == 5) {
                        return false;
                    } else if (updateInfo.policy == 2) {
                        notifier.showPausedNotification(true);
                        return false;
                    } else {
                        if (isAppInactive(UpdateSelfManager.this)) {
                            notifier.showPausedNotification(true);
                            return false;
                        }
                        if (updateInfo.policy == 1) {
                            notifier.showPausedNotification(true);
                        } else {
                            return false;
                        }
                    }
                    UpdateDialogActivity.showAlert(context, 2);
                    break;
                }
                case MSG_REENTER_ACTIVITY: {
                    // Skipped while an update dialog is already visible, so the download dialog is
                    // not stacked on top of it.
                    if (DownloadInfoManager.dialogVisible) {
                        return false;
                    }
                    if (!networkInfo.isNetworkAvailable()) {
                        CoroutineUtils.logInfo("updateSelf","DownloadInfo is network is error");
                        return false;
                    }
                    DownloadInfo downloadInfo = DownloadInfoManager.getDownloadInfo(context);
                    UpdateInfo updateInfo = DownloadInfoManager.getUpdateInfo(context);
                    if (downloadInfo != null && updateInfo != null) {
                        CoroutineUtils.logDebug("updateSelf","UpdateService from  re-enter activity!! +" + downloadInfo.state);
                        // Only a download still in progress (state 2) under policy 1 reopens the
                        // download dialog.
                        if (downloadInfo.state == 2 && updateInfo.policy == 1) {
                            UpdateManager manager = downloader;
                            boolean registered;
                            // Reading the observer map under its own lock matches the registration
                            // side. A missing observer is only logged, and the dialog is still
                            // posted.
                            synchronized (manager.observers) {
                                CoroutineUtils.logDebug("DownManager","get registedObserverupdateSelf");
                                registered = manager.observers.get("updateSelf") != null;
                            }
                            if (!registered) {
                                CoroutineUtils.logInfo("updateSelf","UpdateService download server is dead" + downloadInfo.state);
                            }
                            handler.removeMessages(MSG_SHOW_DOWNLOAD_DIALOG);
                            handler.obtainMessage(MSG_SHOW_DOWNLOAD_DIALOG).sendToTarget();
                        }
                    }
                    break;
                }
                case MSG_STOP_SELF:
                    // Stopping is only logged here. The code has no other effect.
                    CoroutineUtils.logError("updateSelf","Who call MSG_STOP_SELF,5001");
                    break;
                case MSG_INSTALL_DIRECTLY:
                    // The install runs on the shared executor, and the stop message follows right
                    // after submission, not after the install.
                    UpdateMonitor.executor.submit(new FileInstallTask(context));
                    handler.removeMessages(MSG_STOP_SELF);
                    handler.obtainMessage(MSG_STOP_SELF).sendToTarget();
                    break;
                case MSG_START_DOWNLOAD_AUTO:
                case MSG_START_DOWNLOAD_MANUAL:
                    // The automatic variant downloads in the background, which startDownload
                    // allows on any network. The manual one needs wifi.
                    final boolean bgDownload = MSG_START_DOWNLOAD_AUTO == mes.what;
                    startDownload(bgDownload);
                    break;
                case MSG_START_DOWN_NEWUPDATE: {
                    UpdateInfo info = DownloadInfoManager.getUpdateInfo(context);
                    if (info == null) {
                        return false;
                    }
                    int policy = info.policy;
                    // Policies 4 and 5 get a background-mode record.
                    startDownNewUpdate(UpdateSelfManager.this, info, ((policy == 4 ||
                            policy == 5)));
                    break;
                }
                case MSG_RESUME_DOWN_NEWUPDATE:
                    resumeDownNewUpdate(UpdateSelfManager.this);
                    break;
            }
            return false;
        }
    });

    public static void resumeDownNewUpdate(UpdateSelfManager updateSelfManager) {
        // Either installs an already complete, md5-matching APK or starts the download again.
        Context context = updateSelfManager.context;
        DownloadInfo downloadInfo = DownloadInfoManager.getDownloadInfo(context);
        if (downloadInfo == null) {
            CoroutineUtils.logInfo("updateSelf","resumeDownNewUpdate downInfo = null");
            return;
        }
        File apkFile = downloadInfo.getApkFile(context);
        if (apkFile.exists() && DownloadInfoManager.getFileMd5(apkFile.getAbsolutePath()).equals(downloadInfo.md5)) {
            downloadInfo.markReady(context);
            Handler handler = updateSelfManager.handler;
            handler.removeMessages(MSG_INSTALL_DIRECTLY);
            handler.obtainMessage(MSG_INSTALL_DIRECTLY).sendToTarget();
        } else {
            UpdateInfo updateInfo = DownloadInfoManager.getUpdateInfo(updateSelfManager.context);
            // Only policy 5 counts as background here, so a policy 4 resume needs wifi.
            boolean isBg = updateInfo != null && 5 == updateInfo.policy;
            updateSelfManager.startDownload(isBg);
        }
    }

    /**
     * Replaces the saved record with one built from updateInfo before checking the file, so any
     * earlier record is overwritten. isBg only sets the record mode.
     */
    public static void startDownNewUpdate(UpdateSelfManager updateSelfManager, UpdateInfo updateInfo, boolean isBg) {
        CoroutineUtils.logDebug("updateSelf","startDownNewUpdate isBg = " + isBg);
        int mode = isBg ? 2 : 1;
        DownloadInfo info = new DownloadInfo(updateInfo.md5, updateInfo.fileUrl, mode,
                updateInfo.version, updateInfo.totalSize);
        Context context = updateSelfManager.context;
        DownloadInfoManager.saveDownloadInfo(context, info);

        File apkFile = info.getApkFile(context);
        if (apkFile.exists()) {
            CoroutineUtils.logDebug("updateSelf","startDownNewUpdate  apkFile exists");
            // An APK already on disk with the expected md5 is installed without downloading.
            if (DownloadInfoManager.getFileMd5(apkFile.getAbsolutePath()).equals(updateInfo.md5)) {
                info.markReady(context);
                Handler handler = updateSelfManager.handler;
                handler.removeMessages(MSG_INSTALL_DIRECTLY);
                handler.obtainMessage(MSG_INSTALL_DIRECTLY).sendToTarget();
                return;
            }
        }
        UpdateInfo updateInfo1 = DownloadInfoManager.getUpdateInfo(context);
        // The download's network rule follows the stored policy, not isBg. Example: policy 4 gives
        // a mode 2 record but startDownload(false), which needs wifi.
        boolean isBg1 = updateInfo1 != null && 5 == updateInfo1.policy;
        updateSelfManager.startDownload(isBg1);
    }

    // True when the app is neither a service, in the foreground nor showing the dialog
    public static boolean isAppInactive(UpdateSelfManager updateSelfManager) {
        // isLauncherType appears only in this log line. It is not part of the returned result.
        CoroutineUtils.logInfo("updateSelf","Util.isAppIsServices(mContext):" + DownloadInfoManager.isAppServices
                + "\nUtil.getDialogVisible(mContext):"
                + DownloadInfoManager.dialogVisible + "\n (Util.isLauncerType(mContext):"
                + DownloadInfoManager.isLauncherType
                + "\nMyActivityLifecycleCallbacks.isForeground():"
                + (ActivityLifecycleTracker.activityCount > 0)
        );
        return !DownloadInfoManager.isAppServices && !(ActivityLifecycleTracker.activityCount > 0)
                && !DownloadInfoManager.dialogVisible;
    }

    /**
     * Starts, resumes or skips the download for the stored update info. It reports no network,
     * non-wifi foreground downloads and already finished downloads through messages.
     */
    public final void startDownload(boolean background) {
        Context context = UpdateSelfManager.this.context;
        UpdateInfo updateInfo = DownloadInfoManager.getUpdateInfo(context);
        if (updateInfo == null) {
            return;
        }
        boolean netAvailable = networkInfo.isNetworkAvailable();
        // With no network, MSG_NETWORK_ERROR_SILENTLY applies the same policy gates used after a
        // failed download.
        if (!netAvailable) {
            CoroutineUtils.logInfo("updateSelf","DownloadInfo is network is error");
            handler.removeMessages(MSG_NETWORK_ERROR_SILENTLY);
            handler.obtainMessage(MSG_NETWORK_ERROR_SILENTLY).sendToTarget();
            return;
        }

        int networkType = networkInfo.getNetworkType();
        boolean isWifi = (networkType == 1);
        // Background downloads may also run without wifi
        boolean isWifiOnly = !background;
        // Wifi always proceeds, and background downloads proceed on any network.
        if (isWifi || !isWifiOnly) {
            DownloadInfo di = DownloadInfoManager.getDownloadInfo(context);
            // Downloads when there is no record, or when the APK is missing and either the
            // installed versionCode differs from the record's version or no temp file exists. In
            // every other case the install message at the end of this branch is posted.
            if (di == null || (!DownloadInfoManager.getDownloadInfo(context)
                    .getApkFile(context).exists()
                    && (DownloadInfoManager.getVersionCode(context) != DownloadInfoManager.getDownloadInfo(context).version
                    || !DownloadInfoManager.getDownloadInfo(context).getTempFile(context).exists()))) {
                CoroutineUtils.logDebug("updateSelf","Start Download !!!");
                UpdateManager manager = downloader;
                Context managerContext = manager.context;
                DownloadInfo downloadInfo = DownloadInfoManager.getDownloadInfo(managerContext);
                // With no saved record this whole block is skipped, and only the policy 1 dialog
                // below can follow.
                if (downloadInfo != null) {
                    // State 2 marks the download as running. MSG_REENTER_ACTIVITY uses it to
                    // reopen the download dialog.
                    downloadInfo.state = 2;
                    DownloadInfoManager.saveDownloadInfo(managerContext, downloadInfo);
                    DownloadInfoManager.getPrefs(managerContext).edit().remove("http_timeout").apply();
                    HttpManager httpManager = manager.httpManager;
                    // Resetting these fields starts progress reporting for this download from
                    // zero.
                    httpManager.lastProgress = 0;
                    httpManager.lastNotifyTime = 0;
                    // autoDownload is set only for records whose mode is not 2.
                    if (downloadInfo.mode != 2) {
                        httpManager.autoDownload = true;
                    }
                    Context httpContext = httpManager.context;
                    // By Java precedence this reads (versionCode matches and temp file exists) or
                    // APK exists. Either way the state is set to 1 and no task is started.
                    if (DownloadInfoManager.getVersionCode(httpContext) == downloadInfo.version
                            && downloadInfo.getTempFile(httpContext).exists()
                            || downloadInfo.getApkFile(httpContext).exists()) {
                        httpManager.downloadState = 1;
                    } else {
                        try {
                            DownloadTask task = httpManager.downloadTask;
                            if (task != null) {
                                // A running task is left alone. A pending one gets this download's
                                // listener attached again. Any other status cancels the old task
                                // and starts a new one.
                                StatusUtil.Status status = StatusUtil.getStatus(task);
                                CoroutineUtils.logDebug("HttpManager",
                                        ">>>>>>>>>>>>>>>>>>status = ".concat(status.name()));
                                if (status == StatusUtil.Status.RUNNING) {
                                    CoroutineUtils.logDebug("HttpManager", ">>>>>>>>>>>>>>>>>> Status.RUNNING");
                                } else if (status == StatusUtil.Status.PENDING) {
                                    CoroutineUtils.logDebug("HttpManager", ">>>>>>>>>>>>>>>>>> Status.PENDING");
                                    httpManager.attachListener(httpManager.downloadTask, downloadInfo);
                                } else {
                                    CoroutineUtils.logDebug("HttpManager",
                                            ">>>>>>>>>>>>>>>>>> Status.COMPLETED or Status.IDLE or Status.UNKNOWN will new task.");
                                    DownloadTask oldTask = httpManager.downloadTask;
                                    // Cancel the old task before creating a new one
                                    OkDownload.with().downloadDispatcher().cancel(oldTask);
                                    httpManager.startDownload(downloadInfo);
                                }
                            } else {
                                httpManager.startDownload(downloadInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CoroutineUtils.logError("HttpManager", ">>>>>>>>>>>>>>>>>>doGetFile downloadTask err = " + e);
                            // A failure to start is reported as state 0 through notifyState.
                            httpManager.downloadState = 0;
                            httpManager.notifyState(0);
                        }
                    }
                }
                // Policy 1 shows the download dialog as soon as the download is started.
                if (updateInfo.policy == 1) {
                    handler.removeMessages(MSG_SHOW_DOWNLOAD_DIALOG);
                    handler.obtainMessage(MSG_SHOW_DOWNLOAD_DIALOG).sendToTarget();
                }
                return;
            } else {
                handler.removeMessages(MSG_INSTALL_DIRECTLY);
                handler.obtainMessage(MSG_INSTALL_DIRECTLY).sendToTarget();
                return;
            }
        } else {
            // Reached only for a foreground download off wifi. The wifi-disconnected message then
            // decides between a notification and a dialog.
            CoroutineUtils.logInfo("updateSelf","DownloadInfo is network is not wifi ");
            handler.removeMessages(MSG_WIFI_DISCONNECTED);
            handler.obtainMessage(MSG_WIFI_DISCONNECTED).sendToTarget();
        }
    }

    /**
     * The "startFlag" extra must be one of the handler's message codes. -1 means the extra is
     * missing, and an unknown code is only logged by the handler.
     */
    public final void handleStartIntent(Intent intent) {
        CoroutineUtils.logDebug("updateSelf","intent = " + intent);
        if (intent == null)
            return;

        int startMsg = intent.getIntExtra("startFlag", -1);
        CoroutineUtils.logDebug("updateSelf","startFlag = " + startMsg);
        if (startMsg != -1) {
            // Any pending copy is dropped, so repeated intents queue one message.
            if (handler.hasMessages(startMsg)) {
                handler.removeMessages(startMsg);
            }
            handler.sendEmptyMessage(startMsg);
        }
    }

    /**
     * Runs the query on the shared UpdateMonitor.executor. If submission throws, it is logged and
     * no query result follows.
     */
    public final void startQueryTask(int count) {
        try {
            new QueryTask(count).executeOnExecutor(UpdateMonitor.executor, new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
            CoroutineUtils.logError("updateSelf","queryRetry ERROR count = " + count + ", " + e.getMessage());
        }
    }
}
