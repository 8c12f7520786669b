/*
 * Runs the self-update dialogs as one activity, where the dialogId in the launch intent picks one
 * of six variants (1 to 6). Each variant fills the same views with different strings and buttons.
 * Clicks go through onClick, which, depending on the variant and the update policy, starts the
 * install, download or update service, then finishes. Variant 4 registers with the shared
 * UpdateManager as a progress listener, copies downloaded bytes into the progress bar and saves
 * the progress when destroyed. A receiver on the application context closes the dialog on a cancel
 * broadcast or, for variant 3, when connectivity returns. The static lastDialogId and
 * DownloadInfoManager.dialogVisible record whether a dialog is showing across instances.
 */
package com.tallalix.updateself.activity;

import app.util.CoroutineUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tallalix.lockscreen.levect.R;

import app.ui.Flows;

import java.lang.ref.WeakReference;

import app.update2.UpdateManager;
import app.update2.UpdateMonitor;
import app.update.http.HttpManager;
import service.UpdateService;
import app.splash.SplashUtils;
import app.update.DownloadInfoManager;
import app.update.NetworkTypeChecker;
import app.update.TextFormatter;
import app.service.ServiceHelper;
import util.SizeFormatter;

public class UpdateDialogActivity extends Activity
        implements View.OnClickListener, UpdateManager.ProgressListener {
    /**
     * Also used as the observer key in the downloader's observers: registered in onCreate and
     * removed in onDestroy.
     */
    private final static String TAG = "InstallAlertActivity";
    /**
     * Id of the most recently resumed dialog; it is shared across instances so that onStop can
     * tell whether a newer dialog has replaced this one.
     */
    public static int lastDialogId;
    public Context context;
    public UpdateManager downloader;
    public DialogActionReceiver receiver;
    public NetworkTypeChecker networkMonitor;
    public TextView titleText = null;
    public TextView cancelButton = null;
    public TextView okButton = null;
    public TextView messageText = null;
    public TextView statusText = null;
    public TextView sizeText = null;
    public TextView downloadText = null;
    public LinearLayout buttonLayout = null;
    public ProgressBar progressBar;
    /**
     * Taken from the launch extra, defaulting to 1; values outside 1 to 6 throw in onCreate.
     */
    public int dialogId;
    /**
     * Bytes downloaded so far; restored from saved progress at creation and, for variant 4, saved
     * back on destroy.
     */
    public int progressValue = 0;
    /**
     * Stays true only until the variant switch in onCreate; read by onBackPressed.
     */
    public boolean dismissible = true;

    /**
     * Besides starting the dialog, this stores the dialog id in the monitor's lastShownDialog.
     */
    public static void showAlert(Context context, int dialog) {
        // The int extra picks the variant in onCreate.
        Intent intent = new Intent("com.tallalix.updateself.action.AlertActivity");
        intent.setPackage(context.getApplicationContext().getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("alert.extra.dialog", dialog);
        context.startActivity(intent);
        // Recorded right after the start request, before the activity has been created.
        UpdateMonitor.getInstance(context).lastShownDialog = dialog;
    }

    /**
     * Reuses one Toast held through a weak reference in Flows, creating a new one only after the
     * old one has been collected, so each call updates and reshows the same toast.
     */
    private static void showToast(Context context, String text) {
        Toast toast = null;
        if (Flows.toastRef == null || Flows.toastRef.get() == null) {
            toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
            Flows.toastRef = new WeakReference<>(toast);
        }
        Flows.toastRef.get().setText(text);
        Flows.toastRef.get().show();
    }

    @Override
    public final void onProgress(int download, int totalSize) {
        // Only the progress variant shows a bar and a download label.
        if (4 == dialogId) {
            progressValue = download;
            progressBar.setMax(totalSize);
            progressBar.setProgress(download);
            String downloaded = context.getString(R.string.updateself_downloaded,
                    TextFormatter.percentFormat.format((float)download / totalSize));
            downloadText.setText(downloaded);
        }
    }

    @Override
    public final void onStateChanged(int state) {
        CoroutineUtils.logInfo(TAG, SplashUtils.concatInt("", state));
        // States 0 to 3 and 6 close the dialog; state 4 only records an HTTP timeout; other states
        // are ignored.
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
                finish();
                break;
            case 4:
                // The flag is saved in preferences, and while it is set, DialogActionReceiver no
                // longer closes variant 3 on connectivity changes.
                SharedPreferences.Editor editor = DownloadInfoManager.getPreferences(context).edit();
                editor.putBoolean("http_timeout", true);
                editor.apply();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Without stored update info, the click is ignored and the dialog stays open.
        HttpManager.UpdateInfo updateInfo = DownloadInfoManager.getUpdateInfo(context);
        if (null == updateInfo) {
            CoroutineUtils.logInfo(TAG, "save info is not");
            return;
        }
        // Variants 1 and 4 only close; unknown ids throw before finishing.
        switch (dialogId) {
            case 1:
                break;
            case 2:
                if (view == okButton) {
                    // Acts only under policy 1; under any other policy the dialog just closes.
                    if (updateInfo.policy == 1) {
                        UpdateManager.startInstallService(context);
                    }
                }
                break;
            case 3:
            case 6:
                if (view == okButton) {
                    if (updateInfo.policy == 1) {
                        Intent intent = new Intent(context, UpdateService.class);
                        // Passes start flag 2003 to UpdateService for this retry.
                        intent.putExtra("startFlag", 2003);
                        ServiceHelper.startService(context, intent);
                    }
                }
                break;
            case 4:
                break;
            case 5:
                if (view == okButton) {
                    // Policy 2 on network type 2 starts the install service and shows the
                    // mobile-data toast; any other combination starts the download service.
                    boolean downloadUseMobile = updateInfo.policy == 2
                            && networkMonitor.getNetworkType() == 2;
                    if (downloadUseMobile) {
                        UpdateManager.startInstallService(context);
                        showToast(context, context.getString(R.string.updateself_download_use_mobile));
                    } else {
                        UpdateManager.startDownloadService(context);
                    }
                } else if (view == cancelButton) {
                    // Under policy 1, cancel finishes, sends start flag 5001 to UpdateService,
                    // then kills this process, so the finish after the switch is never reached.
                    if (updateInfo.policy == 1) {
                        finish();
                        Intent intent = new Intent(context, UpdateService.class);
                        intent.putExtra("startFlag", 5001);
                        ServiceHelper.startService(context, intent);
                        UpdateMonitor.getInstance(context);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Non-support dialog.");
        }
        // Every handled variant closes after its action, unless the process was killed above.
        finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        CoroutineUtils.logInfo(TAG);
        context = getApplicationContext();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A missing extra gives variant 1.
        dialogId = getIntent().getIntExtra("alert.extra.dialog", 1);
        // Variants 2 to 6 read fields of this info, so they need it to be stored.
        HttpManager.UpdateInfo updateInfo = DownloadInfoManager.getUpdateInfo(context);
        progressValue = DownloadInfoManager.getSavedProgress(context);
        setContentView(R.layout.updateself_dialog_custom_content);
        titleText = (TextView) findViewById(R.id.dialog_title);
        cancelButton = (TextView) findViewById(R.id.dialog_cancel);
        okButton = (TextView) findViewById(R.id.dialog_ok);
        // Message, status, size and progress views use platform ids inside the custom layout.
        messageText = (TextView) findViewById(android.R.id.message);
        statusText = (TextView) findViewById(android.R.id.text1);
        sizeText = (TextView) findViewById(android.R.id.text2);
        downloadText = (TextView) findViewById(R.id.download);
        progressBar = (ProgressBar) findViewById(android.R.id.progress);
        buttonLayout = (LinearLayout) findViewById(R.id.dialog_button_lay);
        switch (dialogId) {
            case 1:
                dismissible = false;
                titleText.setText(R.string.updateself_verison_update);
                okButton.setText(R.string.updateself_update);
                break;
            case 2:
                dismissible = false;
                String wifiName = context.getString(R.string.updateself_verison_name, updateInfo.title);
                String wifiStatus = context.getString(R.string.updateself_download_is_not_wifi);
                String wifiSize = context.getString(R.string.updateself_version_size,
                        SizeFormatter.formatSize(updateInfo.totalSize));
                messageText.setText(wifiName);
                statusText.setText(wifiStatus);
                sizeText.setText(wifiSize);
                progressBar.setVisibility(View.GONE);
                titleText.setText(R.string.updateself_verison_update);
                okButton.setText(R.string.updateself_download_continue);
                cancelButton.setVisibility(View.GONE);
                break;
            case 3:
                dismissible = false;
                String udName = context.getString(R.string.updateself_verison_name, updateInfo.title);
                String udError = context.getString(R.string.updateself_network_error);
                String udSize = context.getString(R.string.updateself_version_size,
                        SizeFormatter.formatSize(updateInfo.totalSize));
                messageText.setText(udName);
                statusText.setText(udError);
                sizeText.setText(udSize);
                progressBar.setVisibility(View.GONE);
                titleText.setText(R.string.updateself_verison_update);
                okButton.setText(R.string.updateself_try_again);
                cancelButton.setVisibility(View.GONE);
                break;
            case 4:
                dismissible = false;
                String downVerName = context.getString(R.string.updateself_verison_name,
                        updateInfo.title);
                String downStatus = context.getString(R.string.updateself_downloading);
                String downSize = context.getString(R.string.updateself_version_size,
                        SizeFormatter.formatSize(updateInfo.totalSize));
                messageText.setText(downVerName);
                statusText.setText(downStatus);
                sizeText.setText(downSize);
                progressBar.setVisibility(View.VISIBLE);
                // The maximum is the total size cast to int; the progress comes from saved bytes,
                // so a reopened dialog continues from where it stopped.
                progressBar.setMax((int) updateInfo.totalSize);
                progressBar.setProgress(progressValue);
                downloadText.setVisibility(View.VISIBLE);
                downloadText.setText("");
                titleText.setText(R.string.updateself_verison_update);
                buttonLayout.setVisibility(View.GONE);
                break;
            case 5:
                dismissible = false;
                String verName = context.getString(R.string.updateself_verison_name, updateInfo.title);
                // The trimmed release notes start on their own line inside the content string.
                String verContent = context.getString(R.string.updateself_verison_content,
                        "\n" + TextFormatter.trimText(updateInfo.content));
                String verSize = context.getString(R.string.updateself_version_size,
                        SizeFormatter.formatSize(updateInfo.totalSize));
                messageText.setText(verName);
                statusText.setText(verContent);
                sizeText.setText(verSize);
                progressBar.setVisibility(View.GONE);
                titleText.setText(R.string.updateself_verison_update);
                okButton.setText(R.string.updateself_update);
                okButton.setOnClickListener(this);
                // Under policy 1 the cancel button reads as exit, matching onClick, where cancel
                // under that policy kills the process; other policies show the platform "No" text.
                if (updateInfo.policy == 1) {
                    cancelButton.setText(context.getString(R.string.updateself_exit));
                } else {
                    cancelButton.setText(context.getText(android.R.string.no));
                }
                cancelButton.setOnClickListener(this);
                break;
            case 6:
                dismissible = false;
                String errName = context.getString(R.string.updateself_verison_name, updateInfo.title);
                String errStatus = context.getString(R.string.updateself_download_connect_error);
                String errSize = context.getString(R.string.updateself_version_size,
                        SizeFormatter.formatSize(updateInfo.totalSize));
                messageText.setText(errName);
                statusText.setText(errStatus);
                sizeText.setText(errSize);
                progressBar.setVisibility(View.GONE);
                titleText.setText(R.string.updateself_verison_update);
                okButton.setText(R.string.updateself_try_again);
                cancelButton.setVisibility(View.GONE);
                break;
            default:
                throw new IllegalArgumentException("Non-support dialog " + dialogId);
        }

        // Variants 1, 2, 3 and 6 get the OK listener here and lose the cancel button; variant 5
        // wired both buttons itself, and variant 4 hides the whole button row.
        if (dialogId != 5 && dialogId != 4) {
            okButton.setOnClickListener(this);
            cancelButton.setVisibility(View.GONE);
        }

        // Network checker shared through UpdateMonitor; onClick and the receiver both read it.
        networkMonitor = UpdateMonitor.getInstance(context).getNetworkState();

        // Registered on the application context rather than the activity, so onDestroy must
        // unregister it from that same context.
        receiver = new DialogActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.tallalix.updateself.action.CANCEL_DIALOG");
        // From Android 13, a receiver registered at run time must state whether it is exported;
        // this one is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }

        if (dialogId == 4){
            UpdateMonitor monitor = UpdateMonitor.getInstance(context);
            // Creates the shared UpdateManager on the monitor if it is missing, so the download
            // and this dialog use one instance.
            if (monitor.updateManager == null) {
                monitor.updateManager = new UpdateManager(monitor.context);
            }
            downloader = monitor.updateManager;
            // Registered under TAG; onDestroy removes the same key.
            downloader.registerObserver(TAG, this);
        }
        setFinishOnTouchOutside(false);
    }

    @Override
    public final void onDestroy() {
        CoroutineUtils.logInfo(TAG);
        if (dialogId == 4) {
            // Synchronized on the observer collection itself, so code that locks it the same way
            // never sees a half-done removal.
            synchronized (downloader.observers) {
                CoroutineUtils.logInfo("DownManager", "registerObserverInstallAlertActivity");
                downloader.observers.remove(TAG);
            }
            // Saves the bytes reached so that the next progress dialog starts from them.
            DownloadInfoManager.saveProgress(progressValue, context);
        }
        super.onDestroy();
        // Unregisters the receiver that onCreate registered on the same application context.
        context.unregisterReceiver(receiver);
    }

    @Override
    public final void onResume() {
        CoroutineUtils.logInfo(TAG, "mDialogId = " + dialogId);
        super.onResume();
        // Marks an update dialog as on screen for other code.
        DownloadInfoManager.dialogVisible = true;
        // Becomes the newest resumed dialog, which onStop checks.
        lastDialogId = dialogId;
    }

    @Override
    public final void onStop() {
        CoroutineUtils.logInfo(TAG, "mDialogId = " + dialogId + lastDialogId);
        super.onStop();
        // Only clear the flag if no other dialog has resumed since this one
        if (lastDialogId == dialogId)
            DownloadInfoManager.dialogVisible = false;
    }

    @Override
    public final void onBackPressed() {
        // Because onCreate clears dismissible for every variant, back never closes these dialogs.
        if (dismissible)
            super.onBackPressed();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * Inner class so that it can read dialogId and networkMonitor and call finish on the enclosing
     * activity.
     */
    public final class DialogActionReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            CoroutineUtils.logInfo(TAG, "mDialogId = " + action + dialogId + lastDialogId);
            // A connectivity change closes only variant 3, and only when a network is available
            // and no HTTP timeout has been recorded.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (networkMonitor.isNetworkAvailable()
                        && !DownloadInfoManager.getPreferences(UpdateDialogActivity.this.context).getBoolean("http_timeout", false)) {
                    if (dialogId == 3) {
                        finish();
                    }
                } else {
                    CoroutineUtils.logError(TAG, "network error, Auto download disabled.");
                }
            } else if (action.equals("com.tallalix.updateself.action.CANCEL_DIALOG")) {
                // The cancel broadcast closes any variant, but only while a network is available;
                // offline, it just logs.
                if (networkMonitor.isNetworkAvailable()) {
                    finish();
                } else {
                    CoroutineUtils.logError(TAG, "network error, Auto download disabled.");
                }
            }
        }
    }
}
