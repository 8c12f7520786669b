/*
 * Logs the ad SDK's video playback callbacks at debug level under the GMAdFeedHelper tag.
 * GMAdFeedHelper sets a new instance on each video-style native ad. An error logs only the
 * callback name, not the AdError, and progress updates are dropped without logging.
 */
package com.tallalix.lockscreen.ads.gmnative;

import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMVideoListener;

public final class GMAdVideoEventLogger implements GMVideoListener {
  private static final String TAG = "GMAdFeedHelper";

  @Override
  public void onVideoStart() {
    Log.d(TAG, "ccc onVideoStart");
  }

  @Override
  public void onVideoPause() {
    Log.d(TAG, "ccc onVideoPause");
  }

  @Override
  public void onVideoResume() {
    Log.d(TAG, "ccc onVideoResume");
  }

  @Override
  public void onVideoCompleted() {
    Log.d(TAG, "ccc onVideoCompleted");
  }

  @Override
  public void onVideoError(AdError adError) {
    Log.d(TAG, "ccc onVideoError");
  }

  @Override
  public void onProgressUpdate(long current, long duration) {

  }
}
