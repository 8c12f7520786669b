/*
 * Drives the update service and relays download progress to in-app listeners. The static helpers
 * start UpdateService with an explicit intent whose startFlag extra is 1001, 2001 or 2004; the
 * query helper skips the start while the saved download is in state 2. An instance owns an
 * HttpManager that reports through a Binder stub. The stub posts each report to a main-looper
 * handler, which passes it to every registered listener. queryUpdate runs one update request
 * synchronously on the caller's thread and maps the outcome to a code.
 */
package app.update2;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.channel.ChannelUtil;
import app.service.ServiceHelper;
import app.update.DownloadInfoManager;
import app.update.http.HttpManager;
import app.util.CoroutineUtils;
import service.UpdateService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class UpdateManager {
  public final Context context;
  public final Handler handler;
  /**
   * Read by the handler on the main thread for each relayed message, and written under its own
   * lock in registerObserver.
   */
  public final HashMap<String, ProgressListener> observers;
  public final HttpManager httpManager;

  /**
   * The download and install helpers differ only in the startFlag extra: 2001 here and 2004 below.
   */
  public static void startDownloadService(Context context) {
    Intent selfIntent = new Intent(context, UpdateService.class);
    selfIntent.putExtra("startFlag", 2001);
    ServiceHelper.startService(context, selfIntent);
  }

  public static void startInstallService(Context context) {
    Intent installIntent = new Intent(context, UpdateService.class);
    installIntent.putExtra("startFlag", 2004);
    ServiceHelper.startService(context, installIntent);
  }

  public static void queryUpdateIfNeeded(Context context) {
    // State 2 is the value UpdateMonitor logs as downloading. While it holds, the service is not
    // started and only a log line is written.
    if (DownloadInfoManager.getDownloadInfo(context) != null
      && DownloadInfoManager.getDownloadInfo(context).state == 2) {
      Log.i("DownManager", "Util.getDownloadInfo(context).state="
        + DownloadInfoManager.getDownloadInfo(context).state);
    } else {
      Intent selfIntent = new Intent(context, UpdateService.class);
      selfIntent.putExtra("startFlag", 1001);
      ServiceHelper.startService(context, selfIntent);
      CoroutineUtils.info("DownManager", "updateServiceQueryNew MSG_QUERY_UPDATE");
    }
  }

  public interface ProgressListener {
    void onProgress(int progress, int total);
    void onStateChanged(int state);
  }

  public UpdateManager(Context context) {
    // Callbacks may arrive on any thread, so both only post a message. Code 101 carries progress
    // and total in arg1 and arg2, and code 102 carries the state in arg1. The handler field is
    // read when a callback fires, and it is set only at the end of this constructor.
    IProgressObserver.Stub progressCallback = new IProgressObserver.Stub() {
      @Override
      public void update(int progress, int total) {
        handler.obtainMessage(101, progress, total).sendToTarget();
      }

      @Override
      public void onStatusChanged(int state) {
        handler.obtainMessage(102, state, 0).sendToTarget();
      }
    };
    this.observers = new HashMap();
    this.context = context;
    // The stub is passed in so the HttpManager can report progress and status through it; those
    // reports end up in the handler below.
    this.httpManager = new HttpManager(context, progressCallback);
    WifiManager wm = (WifiManager) UpdateMonitor.getInstance(context).context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    wm.createWifiLock("com.tallalix.updateself.wifi_lock").setReferenceCounted(false);

    // Bound to the main looper, so every listener runs on the main thread whichever thread
    // reported. Codes other than 101 and 102 are dropped.
    this.handler = new Handler(context.getApplicationContext().getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        Iterator it2;
        switch (msg.what) {
          case 101:
            it2 = observers.values().iterator();
            while (it2.hasNext()) {
              ProgressListener listener = (ProgressListener) it2.next();
              int progress = msg.arg1;
              int total = msg.arg2;
              listener.onProgress(progress, total);
            }
            return;
          case 102:
            it2 = observers.values().iterator();
            while (it2.hasNext()) {
              ProgressListener listener = (ProgressListener) it2.next();
              int arg1 = msg.arg1;
              listener.onStateChanged(arg1);
            }
            return;
        }
        return;
      }
    };
  }

  // 0: update info received, 1: no update info in the response, 2: request failed
  public final int queryUpdate() {
    HttpManager manager = httpManager;
    // Locking on the HttpManager lets only one query build and send its request at a time; a
    // second caller blocks until the first returns.
    synchronized (manager) {
      CoroutineUtils.debug("HttpManager", "queryUpdate synchronized");
      String content = manager.buildUpdateRequest();
      CoroutineUtils.debug("HttpManager", "content=" + content);
      ArrayList urls = ChannelUtil.getUpdateUrls(manager.context);
      try {
        CoroutineUtils.debug("HttpManager",
          "queryUpdate request url=" + urls + ", content=" + content);
        // The request body goes to the list of URLs for the channel. Any exception from posting or
        // parsing is printed and becomes code 2.
        String response = HttpManager.postToUrls(content, urls);
        CoroutineUtils.debug("HttpManager", "queryUpdate responce=" + response);
        HttpManager.UpdateInfo info = manager.parseUpdateResponse(response);
        return info == null ? 1 : 0;

      } catch (Exception e) {
        e.printStackTrace();
        return 2;
      }
    }
  }

  /**
   * Putting an existing key replaces its listener, so each key keeps one listener, which then gets
   * every later relayed message.
   */
  public final void registerObserver(String key, ProgressListener listener) {
    synchronized (this.observers) {
      CoroutineUtils.debug("DownManager", "registerObserver".concat(key));
      this.observers.put(key, listener);
    }
  }
}
