/*
 * Shows an update prompt built from the stored update info and, when confirmed, asks the system to
 * install the APK that was already downloaded. The static show method starts the activity through
 * an implicit action limited to this app, and passes the current version name as an extra.
 * onCreate makes the system bars transparent, fills the icon, title, version and message views,
 * and wires two buttons: update calls startInstall and then finishes, while exit only finishes.
 * Any exception during setup is logged and closes the activity. startInstall looks up the saved
 * download record, checks that the file exists and builds a VIEW intent whose data URI depends on
 * the platform level.
 */
package com.tallalix.updateself.activity;

import app.util.CoroutineUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.tallalix.lockscreen.levect.R;

import java.io.File;

import app.update.http.DownloadInfo;
import app.update.http.HttpManager;
import app.update.DownloadInfoManager;
import app.update.TextFormatter;

public class UpdateCheckDialogActivity extends Activity{

    /**
     * Application context set in onCreate; the update button passes it to startInstall.
     */
    public Context appContext;

    public static void show(Context context, String version) {
        CoroutineUtils.logInfo("TallalixLiteOdm", ">>>>>>>>intall UpdateCheckDialogActivity show= ");
        // setPackage limits the implicit action to components in this app that declare it.
        Intent intent = new Intent("com.tallalix.updateself.activity.CheckDialogActivity");
        intent.setPackage(context.getApplicationContext().getPackageName());
        // NEW_TASK is required because the caller may pass a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  );
        intent.putExtra("versionname",version);
        context.startActivity(intent);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Window window = this.getWindow();
            //清除半透明状态栏和导航栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //布局延伸到状态栏和导航栏下方
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(flag);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  //添加FLAG，允许我们的应用可以对状态和导航栏着色
            //设置状态和导航栏背景色为透明色
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            appContext = getApplicationContext();
            View contentLayout = View.inflate(this, R.layout.update_self_check_dialog_content, null);
            setContentView(contentLayout);

            // Supplies the remote version and the release notes; if it returns null, the field
            // reads below throw and the catch finishes the activity.
            HttpManager.UpdateInfo updateInfo = DownloadInfoManager.getUpdateInfo(appContext);
            Intent intent = getIntent();
            // With no launch intent, the version name is empty.
            String versionname = intent == null?"":intent.getStringExtra("versionname");

            ImageView appIV = (ImageView)contentLayout.findViewById(R.id.app_icon);
            appIV.setImageResource(DownloadInfoManager.appIconRes);

            TextView appNameTV = contentLayout.findViewById(R.id.appname);
            appNameTV.setText(appContext.getString(R.string.updateself_verison_update_title));

            TextView titleTV = contentLayout.findViewById(R.id.title);
            titleTV.setText(appContext.getString(R.string.updateself_find_verison_update));

            TextView appVerTV = contentLayout.findViewById(R.id.appversion);
            // The label is V, the passed current version, an underscore, then the new version; for
            // example, "1.2" and "1.3" give "V1.2_1.3".
            appVerTV.setText("V"  + versionname +"_" +  updateInfo.version);


            TextView messageText = contentLayout.findViewById(R.id.message);
            messageText.setText(TextFormatter.trimText(updateInfo.content));
            // Posted so that MessageAligner runs after the text is laid out, when the line count
            // is known.
            messageText.post(new MessageAligner(messageText));


            String updateBtnTxt = appContext.getString(R.string.updateself_update_now);
            TextView updateBtn = (TextView) contentLayout.findViewById(R.id.update);

            // Each button is null-checked, so a layout without one still shows, just without that
            // action.
            if (updateBtn != null) {
                updateBtn.setText(updateBtnTxt);
                updateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Installs through the application context, then closes the prompt whether
                        // or not the installer could be started.
                        startInstall(appContext);
                        finish();
                    }
                });
            }

            String exitBtnTxt = appContext.getString(R.string.updateself_exit);
            TextView exitBtn = (TextView) contentLayout.findViewById(R.id.exit);

            if (exitBtn != null) {
                exitBtn.setText(exitBtnTxt);
                exitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }catch (Exception err){
            // A setup failure, such as a missing view or missing update info, is logged and the
            // prompt closes instead of showing half filled.
            CoroutineUtils.logWarning("TallalixLiteOdm", "UpdateCheckDialogActivity err:" + err);
            finish();
        }
        // This also runs after the catch; taps outside the window never close the prompt.
        setFinishOnTouchOutside(false);
    }

    /**
     * Turns the saved download record into a file path and asks the system to open that APK with
     * the package installer. If there is no record, no path or no file, nothing is installed, and
     * failures while granting or starting are only logged.
     */
    private void startInstall(Context context) {
        CoroutineUtils.logInfo("TallalixLiteOdm", ">>>>>>>startInstall =========== = ");
        DownloadInfo downloadInfo = DownloadInfoManager.getDownloadInfo(context);
        if (downloadInfo != null) {
            final String filePath = downloadInfo.getFilePath(context);
            CoroutineUtils.logInfo("TallalixLiteOdm",
                    ">>>>>>>startInstall filepath = " + filePath);
            // An empty path skips installation without logging.
            if (!TextUtils.isEmpty(filePath)) {
                File file = null;
                try {
                    file = new File(filePath);
                    // Returns silently when the APK file is gone.
                    if (!file.exists()) return;
                } catch (Exception err) {
                    err.printStackTrace();
                }
                Intent intent = new Intent();
                Uri fileUri = null;
                if (Build.VERSION.SDK_INT >= 24){
                    String apkPackage = context.getPackageName();
                    // The authority is the package name plus ".update"; FileProvider resolves the
                    // URI only if a provider with this authority is declared.
                    String authority = (apkPackage +".update");
                    fileUri = FileProvider.getUriForFile(context, authority, file);
                    try {
                        // Grants read and write on the URI to one fixed external package; if this
                        // fails, it is logged and installation goes on.
                        context.grantUriPermission("com.zhuoyi.security.service", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } catch (Exception err) {
                        CoroutineUtils.logWarning("TallalixLiteOdm", ">>>>>>>appInstall err:" + err);
                    }
                    // Lets the activity that handles the VIEW intent read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }else{
                    // Below API 24, a plain file URI is passed directly.
                    fileUri = Uri.fromFile(file);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // Started from the application context, so the installer needs a task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.intent.action.VIEW");
                intent.putExtra("installType", "visible");
                // The APK MIME type routes the VIEW intent to an installer.
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                try {
                    // Throws if no activity handles the intent; the exception is logged, and the
                    // caller still finishes the prompt.
                    context.startActivity(intent);
                } catch (Exception err) {
                    CoroutineUtils.logWarning("TallalixLiteOdm", ">>>>>>>>>>>>>>>>>>>>>>appInstall error:" + err);
                }
            }
        } else {
            CoroutineUtils.logWarning("FileManager", "deleteUnuselessFile no history download info exist, do nothing");
        }
    }

}
