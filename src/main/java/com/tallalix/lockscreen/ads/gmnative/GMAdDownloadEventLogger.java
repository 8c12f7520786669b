/*
 * Logs each app-download lifecycle callback from the ad SDK at debug level under the shared
 * GMAdFeedHelper tag, and does nothing else. GMAdFeedHelper attaches a new instance to each
 * video-style native ad it builds. The byte counts and file and app names passed in are ignored,
 * and the progress callback logs the text onDownloadActive.
 */
package com.tallalix.lockscreen.ads.gmnative;

import android.util.Log;

import com.bytedance.msdk.api.v2.ad.GMAdAppDownloadListener;

public final class GMAdDownloadEventLogger implements GMAdAppDownloadListener {
  private static final String TAG = "GMAdFeedHelper";

  @Override
  public void onIdle() {
    Log.d(TAG, "ccc onIdle");
  }

  @Override
  public void onDownloadStarted() {
    Log.d(TAG, "ccc onDownloadStarted");
  }

  @Override
  public void onDownloadProgress(long percent, long totalBytes, int currBytes, int status) {
    Log.d(TAG, "ccc onDownloadActive");
  }

  @Override
  public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
    Log.d(TAG, "ccc  onDownloadPaused");
  }

  @Override
  public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
    Log.d(TAG, "ccc onDownloadFailed");
  }

  @Override
  public void onDownloadFinished(long totalBytes, String fileName, String appName) {
    Log.d(TAG, "ccc onDownloadFinished");
  }

  @Override
  public void onInstalled(String fileName, String appName) {
    Log.d(TAG, "ccc onInstalled");
  }
}
