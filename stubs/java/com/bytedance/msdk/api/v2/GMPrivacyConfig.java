// Stand-in for the GroMore ad SDK (not served): answers "no ad".
package com.bytedance.msdk.api.v2;

public abstract class GMPrivacyConfig {
    public abstract boolean isCanUsePhoneState();

    public abstract String getMacAddress();

    public abstract GMAdConstant.ADULT_STATE getAgeGroup();
}
