// Stand-in for the GroMore ad SDK (not served): answers "no ad".
package com.bytedance.msdk.api.nativeAd;

import java.util.Map;

/**
 * Every getter here answers null or 0; the SDK fills these from the ad's app details.
 */
public class TTNativeAdAppInfo {
    public String getAppName() {
        return null;
    }

    public String getAuthorName() {
        return null;
    }

    public long getPackageSizeBytes() {
        return 0;
    }

    public String getPermissionsUrl() {
        return null;
    }

    public String getPrivacyAgreement() {
        return null;
    }

    public String getVersionName() {
        return null;
    }

    public Map<String, String> getPermissionsMap() {
        return null;
    }
}
