/*
 * Routes update broadcasts in the main process to UpdateMonitor: a timer broadcast starts a query,
 * the install-now action starts a download, and connectivity or screen-on events run
 * autoCheckUpdate. autoCheckUpdate passes a chain of early exits before it chooses one of three
 * steps: resume via dealQueryAndAutoDownload, download at once on network type 1, or start
 * UpdateService to prompt. onReceive sets networkChecker before autoCheckUpdate reads it.
 */
package com.tallalix.updateself.app;

import app.util.CoroutineUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import app.update.NetworkTypeChecker;
import app.update.DownloadInfoManager;

import app.update2.UpdateMonitor;

import app.service.ServiceHelper;
import service.UpdateService;

public class UpdateSelfReceiver extends BroadcastReceiver {
    /**
     * Public and reassigned on each broadcast, so it holds the checker from the latest onReceive.
     */
    public NetworkTypeChecker networkChecker;

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final Context appContext = context.getApplicationContext();
        UpdateMonitor main = UpdateMonitor.getInstance(appContext);
        // A null instance is taken to mean this is not the main process, so the broadcast is
        // ignored.
        if (null == main) {
            CoroutineUtils.log("UpdateReceiver", "onReceive action, but is not main progress " + action);
            return;
        }
        networkChecker = UpdateMonitor.getInstance(appContext).getNetworkState();

        CoroutineUtils.log("UpdateReceiver", "onReceive action " + action);
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {//收到网络连接的广播
            int status;
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo nw = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                boolean eventConnected = nw.getState() == NetworkInfo.State.CONNECTED;
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                boolean activeConnected = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
                // All three must hold: the broadcast's network is CONNECTED, an active network is
                // connected, and both have the same type. For example, if the event reports mobile
                // connected while Wi-Fi is active, the types differ and status becomes -1.
                boolean connected = eventConnected && activeConnected && (nw.getType() == networkInfo.getType());

                status = connected ? networkInfo.getType() : -1;
            } catch (Exception e) {
                e.printStackTrace();
                status = -1;
            }
            if (status <= -1) {
                return;
            }
        } else if (action.equals(UpdateMonitor.timerAction)) {
            UpdateMonitor.dealQueryAndAutoDownload(appContext, true, false);
            return;
        } else if ("com.tallalix.updateself.action.INSTALL_RIGHTNOW".equals(action)) {
            boolean ignoreMobile = intent.getBooleanExtra("ignore_mobile", false);
            UpdateMonitor.startDownloadNow(appContext, ignoreMobile);
            return;
        } else if (!"com.tallalix.updateself.action.CONNECTIVITY_CHANGE".equals(action) && !"android.intent.action.SCREEN_ON".equals(action)) {
            return;
        }
        autoCheckUpdate(appContext);

    }

    public final void autoCheckUpdate(Context appContext) {
        if (!UpdateMonitor.initialized) {
            CoroutineUtils.logWarning("UpdateReceiver", "sdk not init yet.");
            return;
        }
        if (!networkChecker.isNetworkAvailable()) {
            CoroutineUtils.logWarning("UpdateReceiver", "network error, Auto download disabled.");
            return;
        }
        // When queryIfDue returns true this pass stops; as its log says, that call made the first
        // check, so nothing is re-checked here.
        if (UpdateMonitor.queryIfDue(appContext)) {
            CoroutineUtils.logWarning("UpdateReceiver", "do first check, not to re-check.");
            return;
        }
        // The setting defaults to 1 when absent, so only an explicit 0 blocks the check.
        int userSetupComplete = Settings.Secure.getInt(appContext.getContentResolver(), "user_setup_complete", 1);
        if (userSetupComplete == 0) {
            CoroutineUtils.logWarning("UpdateReceiver", "User setup not complete.");
            return;
        }
        if (DownloadInfoManager.getUpdateInfo(appContext) != null && DownloadInfoManager.getDownloadInfo(appContext) != null) {
            CoroutineUtils.logWarning("UpdateReceiver", "getDownloadInfo state." + DownloadInfoManager.getDownloadInfo(appContext).state + "," + DownloadInfoManager.getNewVersionCode(appContext) + "," + UpdateMonitor.getInstance(appContext).lastShownDialog);

            // Download states 2 and 4 go to dealQueryAndAutoDownload with the second flag set,
            // instead of starting a fresh download.
            if ((DownloadInfoManager.getDownloadInfo(appContext).state == 2 || DownloadInfoManager.getDownloadInfo(appContext).state == 4)) {
                UpdateMonitor.dealQueryAndAutoDownload(appContext, false, true);
            } else if (DownloadInfoManager.getNewVersionCode(appContext) > 0) {//有新版本的下载信息

                // Only type 1 downloads at once; startDownloadNow gets false, so mobile is not
                // ignored.
                boolean wifi = networkChecker.getNetworkType() == 1;

                if (wifi) {
                    UpdateMonitor.startDownloadNow(appContext, false);
                } else {
                    CoroutineUtils.logWarning("UpdateReceiver", "mobile - network error,Auto download disabled.");
                    // The prompt is not started when lastShownDialog is 2 or a dialog is already
                    // showing, so no second dialog is stacked.
                    if (UpdateMonitor.getInstance(appContext).lastShownDialog != 2
                            && !UpdateMonitor.getInstance(appContext).getNotifier().dialogShowing) {
                        Intent start = new Intent(appContext, UpdateService.class);
                        start.putExtra("startFlag", 3003);
                        ServiceHelper.startService(appContext, start);
                    } else {
                        CoroutineUtils.logWarning("UpdateReceiver", "mobile - mobile-network is showing." + UpdateMonitor.getInstance(appContext).getNotifier().dialogShowing);
                    }
                }
            }
        } else {
            // When update or download info is missing, this falls back to the same query call the
            // timer broadcast uses.
            UpdateMonitor.dealQueryAndAutoDownload(appContext, true, false);
        }
    }

}
