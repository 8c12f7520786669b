// Stand-in for the GroMore ad SDK (not served): answers "no ad".
package com.bytedance.msdk.api.v2;

public final class GMAdConstant {
    private GMAdConstant() {
    }

    public static final class GDTAutoPlayPolicy {
        public static final int WIFI = 0;
        public static final int ALWAYS = 1;
    }

    public enum ADULT_STATE {
        AGE_ADULT
    }
}
