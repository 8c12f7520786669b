/*
 * Logs under the GMAdFeedHelper tag when the shake view of a bound native ad is dismissed.
 */
package com.tallalix.lockscreen.ads.gmnative;

import android.util.Log;

import com.bytedance.msdk.api.v2.ad.GMShakeViewListener;

public final class GMShakeEventLogger implements GMShakeViewListener {
  private static final String TAG = "GMAdFeedHelper";

  @Override
  public void onDismissed() {
    Log.d(TAG, "shake view dismissed");
  }
}
