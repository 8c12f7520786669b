// Stand-in for the GroMore ad SDK (not served): answers "no ad".
package com.bytedance.msdk.api.v2.ad.nativeAd;

public interface GMNativeCustomVideoReporter {
    void reportVideoStart();

    void reportVideoFinish();

    void reportVideoError(long position, int what, int extra);
}
