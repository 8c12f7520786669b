// Stand-in for the GroMore ad SDK (not served): answers "no ad".
package com.bytedance.msdk.api;

public class GMAdEcpmInfo {
    public String getAdnName() {
        return null;
    }
}
