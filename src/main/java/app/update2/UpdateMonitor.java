/*
 * Coordinates the self-update flow as one instance per process, usable only from the main process.
 * getInstance builds it from the application context on the first call. The constructor registers
 * a receiver for connectivity, install, screen-on and timer actions, and a network callback.
 * Static entry points decide when to query or download by checking network availability, time
 * since boot, hours since the last query against the saved interval, network type, battery and the
 * saved download state, then start UpdateService through UpdateManager. Preferences hold the last
 * query time, the pid that owns progress and the launcher activity name.
 */
package app.update2;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.tallalix.lockscreen.levect.R;
import com.tallalix.updateself.app.UpdateSelfReceiver;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.channel.ChannelUtil;
import app.ui.Flows;
import app.update.DownloadInfoManager;
import app.update.NetworkTypeChecker;
import app.update.UpdateNotifier;
import app.update.http.DownloadInfo;
import app.update.http.HttpManager;
import app.util.CoroutineUtils;

/*
 * 查询下载主类
 *
 * 功能逻辑：
 * 1. 提供更新查询和下载需要的外部接口
 * 2. 提供定时自动查询和下载功能
 */

@SuppressLint("StaticFieldLeak")
public final class UpdateMonitor {
  public static final ExecutorService executor = Executors.newSingleThreadExecutor();
  public final Context context;
  /**
   * Created lazily by getInstance from the application context and kept for the life of the
   * process.
   */
  public static UpdateMonitor instance;
  public final AlarmManager alarmManager;
  public static boolean initialized = false;
  /**
   * Filled by getProcessName on its first match; while it is null or empty, each call repeats the
   * lookup.
   */
  public static String processName = null;
  /**
   * Built once from the prefix and this class's full name, so the receiver filter and the alarm
   * intent use the identical action.
   */
  public static final String timerAction =
    "droi.updateself.timer".concat(UpdateMonitor.class.getName());
  public UpdateManager updateManager;
  public UpdateNotifier notifier;
  public NetworkTypeChecker networkState;
  public int lastShownDialog = 0;

  public UpdateMonitor(Context context) {
    UpdateSelfReceiver mUpdateSelfReceiver = new UpdateSelfReceiver();
    // Only the application context is stored, so the static singleton does not hold on to an
    // activity.
    this.context = context.getApplicationContext();
    alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
    CoroutineUtils.info("UpdateMonitor", "UpdataSelf version is 30.9.5-SNAPSHOT");

    // The runtime receiver is registered only above API 23. From API 33 the call must declare
    // whether the receiver is exported, and not exported keeps other apps from sending these
    // actions.
    // Below API 33 the app's signature permission does the same.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
      try {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mIntentFilter.addAction("com.tallalix.updateself.action.INSTALL_RIGHTNOW");
        mIntentFilter.addAction("com.tallalix.updateself.action.CONNECTIVITY_CHANGE");
        mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mIntentFilter.addAction(timerAction);
        mIntentFilter.setPriority(Integer.MAX_VALUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          this.context.registerReceiver(mUpdateSelfReceiver, mIntentFilter,
            Context.RECEIVER_NOT_EXPORTED);
        } else {
          this.context.registerReceiver(mUpdateSelfReceiver, mIntentFilter,
            this.context.getPackageName() + ".permission.UPDATESELF", null);
        }
        CoroutineUtils.info("register mUpdateSelfReceiver... ok:");
      } catch (Exception e) {
        CoroutineUtils.error("register mUpdateSelfReceiver... err:".concat(e.toString()));
      }
    }

    CoroutineUtils.info("UpdateMonitor",
      "Use ConnectivityManager registerNetworkCallback start.");
    // Errors from this registration, like those from the receiver above, are only logged, so the
    // monitor is still constructed.
    try {
      final ConnectivityManager cm = (ConnectivityManager)
        UpdateMonitor.this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
      final NetworkRequest request = new NetworkRequest.Builder().build();
      final NetworkAvailabilityCallback callback = new NetworkAvailabilityCallback(this);
      cm.registerNetworkCallback(request, callback);
    } catch (Exception e) {
      CoroutineUtils.error("registerNetworkCallback lisenerNetWorkForApi21Plus... err:"
        .concat(e.toString()));
    }
  }

  /**
   * Finds this process's name by matching its pid among the running app processes. It returns null
   * when the list is null or nothing matches, and a miss is not cached.
   */
  @Nullable
  public static String getProcessName(Context context) {
    if (!TextUtils.isEmpty(processName)) {
      return processName;
    }

    int myPid = android.os.Process.myPid();
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List activities = manager.getRunningAppProcesses();
    if (activities == null) {
      return null;
    }

    Iterator it = activities.iterator();
    while (it.hasNext()) {
      ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) it.next();
      if (info.pid == myPid) {
        return processName = info.processName;
      }
    }

    return null;
  }

  /**
   * The main process is the one whose name equals the package name. A failed lookup counts as not
   * main, and the exception message appends a second lookup, which may print null.
   */
  public static void ensureMainProcess(Context context) {
    String message = "禁止子进程中操作，请务必使用主进程！！当前进程：";
    boolean isMainProcess;
    try {
      String processName = UpdateMonitor.getProcessName(context.getApplicationContext());
      isMainProcess = TextUtils.equals(context.getPackageName(), processName);
    } catch (Exception e) {
      e.printStackTrace();
      isMainProcess = false;
    }
    if (!isMainProcess) {
      String msg = message + UpdateMonitor.getProcessName(context);
      throw new IllegalStateException(msg);
    }
  }

  /**
   * Returns false only for saved info in state 2. No saved info, or any other state, allows the
   * download.
   */
  public static boolean isDownloadAllowed(DownloadInfo info) {
    if (info == null) {
      CoroutineUtils.info("UpdateMonitor", "Auto(Download), Not allowed by download info is null.....");
      return true;
    }
    return info.state != 2;
  }

  /**
   * Tries the query branch first and returns as soon as a query starts. A query refused by the
   * time plan, boot time or download state falls through to the download branch when
   * allowedDownload is set. Without a network, neither branch runs.
   */
  public static void dealQueryAndAutoDownload(Context context,
                                              boolean allowedQuery,
                                              boolean allowedDownload) {
    int networkType;
    long t;

    UpdateMonitor monitor = UpdateMonitor.getInstance(context);
    boolean b = monitor.getNetworkState().isNetworkAvailable();
    if (!b) {
      String message = "network error, Audo download disabled.";
      CoroutineUtils.info("UpdateMonitor", message);
      return;
    }
    String message = "dealQueryAndAutoDownload allowedQuery : " + allowedQuery;
    CoroutineUtils.info("UpdateMonitor", message);

    if (allowedQuery) {
      b = isQueryTimeAllowed(context);
      if (!b) {
        CoroutineUtils.info("UpdateMonitor", "Auto(Query), Not allowed by time plan.");
      } else {
        t = SystemClock.elapsedRealtime();
        // 300000 ms is five minutes, so no automatic query runs in the first five minutes after
        // boot; at four minutes the query branch is skipped.
        b = t > 300000L;

        if (!b) {
          CoroutineUtils.info("UpdateMonitor", "Auto(Query), Not allowed by Boot time.");
        } else {
          DownloadInfo info = DownloadInfoManager.getDownloadInfo(context);
          b = isDownloadAllowed(info);
          if (b) {
            String msg = "Auto(Query), Start Querying !!! Do querying...";
            CoroutineUtils.debug("UpdateMonitor", msg);
            UpdateManager.queryUpdateIfNeeded(context);
            return;
          }

          CoroutineUtils.info("UpdateMonitor", "Auto(Query), Not allowed by downloading.....");
        }
      }
    }
    if(allowedDownload){
      b = UpdateMonitor.isQueryTimeAllowed(context);
      if(!b){
        CoroutineUtils.info("UpdateMonitor", "Auto(Download), Not allowed by time plan.");
        return;
      }
      monitor = UpdateMonitor.getInstance(context);
      networkType = monitor.getNetworkState().getNetworkType();
      // Only network type 1 from NetworkTypeChecker passes; any other type stops the automatic
      // download here.
      b = networkType == 1;
      if (!b) {
        CoroutineUtils.info("UpdateMonitor", "Auto(Download), Not allowed by mobile-network condition.");
        return;
      }

      // Battery is checked after the time and network gates, and a failing check ends the call
      // without starting the service.
      b = CoroutineUtils.isBatteryOk(context);
      if (!b) {
        CoroutineUtils.info("UpdateMonitor", "Auto(Download), Not allowed by battery condition.");
        return;
      }

      DownloadInfo info = DownloadInfoManager.getDownloadInfo(context);
      b = UpdateMonitor.isDownloadAllowed(info);
      if (b) {
        UpdateManager.startDownloadService(context);
        return;
      }

      CoroutineUtils.info("UpdateMonitor", "Auto(Download), Not allowed by downloading.....");
    }
  }

  /**
   * Manual trigger. With no network it shows the network-error toast. Otherwise, unless the saved
   * download is in state 2, it broadcasts a cancel-dialog action to this package and starts the
   * service: with flag 2004 when ignoreMobile is true, or 2001 when it is false.
   */
  public static void startDownloadNow(Context context, boolean ignoreMobile) {
    boolean allowed;
    final String msg;

    UpdateMonitor monitor = UpdateMonitor.getInstance(context);
    allowed = monitor.getNetworkState().isNetworkAvailable();

    if (!allowed) {
      msg = "network error, Audo download disabled.";
      CoroutineUtils.info("UpdateMonitor", msg);

      // One Toast is shared through the weak reference in Flows, so repeated calls reuse it and
      // only change its text; a new one is made when none exists or the old one was collected.
      boolean showText = Flows.toastRef == null;
      Toast toast = showText ? null : (Toast) Flows.toastRef.get();
      if (toast == null) {
        Context appCx = context.getApplicationContext();
        toast = Toast.makeText(appCx, "", Toast.LENGTH_SHORT);
        Flows.toastRef
          = new WeakReference<>(toast);
      }

      toast.setText(R.string.updateself_network_error);
      toast.show();
    } else {
      DownloadInfo info = DownloadInfoManager.getDownloadInfo(context);
      allowed = UpdateMonitor.isDownloadAllowed(info);
      if (!allowed) {
        msg = "Auto(Download), Not allowed by downloading.....";
        CoroutineUtils.info("UpdateMonitor", msg);
      } else {
        final Intent intent = new Intent("com.tallalix.updateself.action.CANCEL_DIALOG");
        intent.setPackage(context.getPackageName());
        context.getApplicationContext().sendBroadcast(intent);

        msg = "startDownloadRightnow is ignore mobile".concat(String.valueOf(ignoreMobile));
        CoroutineUtils.info("UpdateMonitor", msg);

        if (ignoreMobile)
          UpdateManager.startInstallService(context);
        else
          UpdateManager.startDownloadService(context);
      }
    }
  }

  /**
   * Creates the checker on first use and returns the same object afterwards.
   */
  public final NetworkTypeChecker getNetworkState() {
    NetworkTypeChecker checker
      = this.networkState == null
      ? new NetworkTypeChecker(this.context)
      : this.networkState;
    return this.networkState = checker;
  }

  /**
   * Same lazy caching as getNetworkState, for the notifier.
   */
  public final UpdateNotifier getNotifier() {
    UpdateNotifier notifier
      = this.notifier == null
      ? new UpdateNotifier(this.context)
      : this.notifier;
    return this.notifier = notifier;
  }

  public static boolean queryIfDue(Context context) {
    /*
     * 入口函数：检测是否要检测新版本
     */
    long elapsedTime = SystemClock.elapsedRealtime();
    // The same five-minute boot guard as in dealQueryAndAutoDownload; inside it, a missing network
    // also makes the result false.
    boolean doQuery = elapsedTime > 300000L;
    if (doQuery &&
      UpdateMonitor.getInstance(context).getNetworkState().isNetworkAvailable()) {
      String state = "is FirstEnter ? ";
      boolean first = DownloadInfoManager.hasEnteredBefore(context);
      CoroutineUtils.debug("UpdateMonitor", state + !first);

      // On first entry it queries at once, ignoring the time plan; later it queries only when the
      // interval has passed. True means a query path was taken, though the called methods may
      // still skip it because of the download state or their own checks.
      if (!DownloadInfoManager.hasEnteredBefore(context)) {
        UpdateManager.queryUpdateIfNeeded(context);
        return true;
      } else {
        boolean allowed = UpdateMonitor.isQueryTimeAllowed(context);
        if (allowed) {
          UpdateMonitor.dealQueryAndAutoDownload(context, true, false);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * The query is due when the whole hours since the last query reach timeInterval. An interval of
   * 0 is always due. Without saved update info the interval is 24.
   */
  public static boolean isQueryTimeAllowed(Context context) {
    HttpManager.UpdateInfo updateInfo = DownloadInfoManager.getUpdateInfo(context);
    long timeGap = UpdateMonitor.getHoursSinceLastQuery(context);
    String tag = "UpdateMonitor";
    String msg = "should do Query ? timeGap = " + timeGap +
      ", updateFrequency = " + (updateInfo == null ? 24 : updateInfo.timeInterval);
    CoroutineUtils.error(tag, msg);
    // Hours are whole numbers, so 23 h 59 m against 24 is not due. With no saved info, 30 hours
    // gives 30 >= 24 and true; a saved interval of 48 makes the same gap false.
    return timeGap >= (updateInfo == null ? 24 : updateInfo.timeInterval);
  }

  /**
   * Compares the saved key_query_last_time, read as epoch milliseconds, with now and returns whole
   * hours. Without a saved time the default is also now, so the result is 0. Any exception returns
   * 0.
   */
  public static long getHoursSinceLastQuery(Context context) {
    long time = 0;
    try {
      long lastTime;
      @SuppressLint("SimpleDateFormat")
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      // Formatting and parsing back drops the milliseconds, so current time is counted to the
      // second.
      String currentDate = dateFormat.format(new Date());

      dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      Date date = dateFormat.parse(currentDate);
      long currentTime = date.getTime();

      try {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        currentDate = dateFormat.format(new Date());
        date = dateFormat.parse(currentDate);
        lastTime = date.getTime();
      } catch (Exception e) {
        e.printStackTrace();
        lastTime = 0;
      }

      SharedPreferences prefs = DownloadInfoManager.getPreferences(context);
      long ms = prefs.getLong("key_query_last_time", lastTime);
      // The absolute value means a saved time in the future also counts as elapsed hours.
      long delta = Math.abs(currentTime - ms);

      if (delta > 0) {
        long ms2hr = 1000 * 60 * 60;
        // Integer division truncates: 5 h 59 m gives 5.
        time = delta / ms2hr;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return time;
  }

  /**
   * Records the current pid when it differs from the saved one. A different pid means progress was
   * last owned by another process, so a download saved in state 2 is moved to state 1, which lets
   * isDownloadAllowed pass it again.
   */
  public static void updateProgressPid(Context context) {
    final String tag = "UpdateMonitor";

    SharedPreferences prefs = DownloadInfoManager.getPreferences(context);
    int saved = prefs.getInt("progress_pid", -1);

    if (saved < 0 || saved != android.os.Process.myPid()) {
      int pid = android.os.Process.myPid();
      SharedPreferences.Editor editor
        = DownloadInfoManager.getPreferences(context).edit();
      editor.putInt("progress_pid", pid);
      editor.apply();

      // Runs only when the pid changed; with the same pid a state 2 download is left untouched.
      DownloadInfo info = DownloadInfoManager.getDownloadInfo(context);
      boolean isDownloading = info != null && info.state == 2;
      if (isDownloading) {
        CoroutineUtils.debug(tag, "getProgressPid is changed, reset!!");
        info.state = 1;
        DownloadInfoManager.saveDownloadInfo(context, info);
      }
    }
  }

  /**
   * Every call rereads the manifest meta-data into CoroutineUtils.apkName and checks the main
   * process, throwing IllegalStateException anywhere else, before it returns the shared instance.
   */
  public static UpdateMonitor getInstance(Context context) {
    Context appCx = context.getApplicationContext();
    final String apkNameKey = "UPDATESELF_APKNAME";
    CoroutineUtils.apkName = ChannelUtil.readManifestMeta(appCx, apkNameKey);
    UpdateMonitor.ensureMainProcess(context);

    // Only the first call constructs the monitor, so the receiver and the network callback are
    // registered once per process.
    if (UpdateMonitor.instance == null) {
      String msg = "sInstance = null , new it!!";
      CoroutineUtils.info("UpdateMonitor", msg);
      UpdateMonitor.instance = new UpdateMonitor(appCx);
    }

    return UpdateMonitor.instance;
  }

  /**
   * Makes sure the singleton exists, refreshes the progress pid, then saves the launcher activity
   * name under the key as spelled.
   */
  public static void update(Context context, String launcherActivity) {
    getInstance(context);
    UpdateMonitor monitor = UpdateMonitor.instance;
    if (monitor != null) {
      updateProgressPid(context);
      SharedPreferences.Editor editor
        = DownloadInfoManager.getPreferences(context).edit();
      editor.putString("launcher_acitivty", launcherActivity);
      editor.apply();
    }
  }

  /**
   * Same as the two-argument overload but without saving a launcher activity.
   */
  public static void update(Context context) {
    UpdateMonitor.getInstance(context);
    UpdateMonitor monitor = UpdateMonitor.instance;
    if (monitor != null) {
      UpdateMonitor.updateProgressPid(context);
    }
  }

  /**
   * Replaces any pending timer alarm, because the same request code and intent give the same
   * PendingIntent for cancel to remove. For example, interval 24 with 5 hours elapsed first fires
   * in 19 hours and then repeats every 24 hours; an overdue check fires at once. Interval 0 first
   * fires after the elapsed hours and then repeats daily.
   */
  public final synchronized void setTimerInterval(int interval) {
    String logTag = "UpdateMonitor";
    String timerMsg = "set Timer interval = " + interval;
    CoroutineUtils.debug(logTag, timerMsg);

    Intent intent = new Intent(this.context, UpdateSelfReceiver.class);
    intent.setAction(UpdateMonitor.timerAction);
    // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this intent before making the new
    // one.
    PendingIntent pending = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    long hoursInterval = interval;
    long hoursLimit = UpdateMonitor.getHoursSinceLastQuery(this.context);
    // get remaining hours before next check
    long remainTime = Math.abs(hoursInterval - hoursLimit);
    long bootTime = SystemClock.elapsedRealtime();
    final long hoursToMS = 60 * 60 * 1000;
    // Cancelling before scheduling leaves at most one timer alarm for this intent.
    this.alarmManager.cancel(pending);

    // Read again only for the log line; the schedule below uses the value read before the cancel.
    hoursLimit = UpdateMonitor.getHoursSinceLastQuery(this.context);
    timerMsg = "timer interval = " + interval +
      ",remainTime = " + remainTime + ", " + hoursLimit;
    CoroutineUtils.debug(logTag, timerMsg);

    // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device, which matches bootTime taken
    // from elapsedRealtime.
    if (hoursInterval == 0) {
      final long dayMS = 60 * 60 * 1000 * 24;
      this.alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, bootTime + remainTime * hoursToMS,
        dayMS, pending);
    } else {
      // With interval 6 and 9 hours elapsed, max(6 - 9, 0) is 0, so it fires now and then every 6
      // hours.
      this.alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, bootTime + hoursToMS * Math.max(hoursInterval - hoursLimit, 0),
        hoursToMS * hoursInterval, pending);
    }
  }
}
