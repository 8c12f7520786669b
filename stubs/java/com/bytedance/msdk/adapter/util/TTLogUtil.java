// Stand-in for the GroMore ad SDK (not served): answers "no ad".
package com.bytedance.msdk.adapter.util;

public final class TTLogUtil {
    private TTLogUtil() {
    }

    public static String getTagSecondLevel(String tag) {
        return tag;
    }
}
