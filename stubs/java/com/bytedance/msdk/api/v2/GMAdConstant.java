// Stand-in for the GroMore ad SDK (not served): answers "no ad".
package com.bytedance.msdk.api.v2;

public final class GMAdConstant {
    private GMAdConstant() {
    }

    public enum ADULT_STATE {
        AGE_ADULT
    }
}
