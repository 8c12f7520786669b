// Stand-in for the GroMore ad SDK (not served): answers "no ad".
package com.bytedance.msdk.api.v2.ad;

/**
 * The only listener setter shown, GMNativeAd.setAppDownloadListener, ignores its argument, so
 * these methods are never called.
 */
public interface GMAdAppDownloadListener {
    void onIdle();

    void onDownloadStarted();

    void onDownloadProgress(long totalBytes, long currBytes, int progress, int status);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
