// Stand-in for the keyguard host's plug-in API (not served): the state the host hands the plug-in on each change.
package com.tallalix.lockscreen;

/**
 * Host state passed to {@link TallalixLockscreen#onConfigurationChanged}. The host should pass a new object each
 * time: the plug-in keeps the previous one to {@link #diff} against (and may change its {@code stageType}).
 */
public class TallalixLockscreenConfiguration {
    /** 1 = lock screen, 2 = magazine. */
    public int stageType;

    public boolean flashlightOn;

    /**
     * Bit mask of what differs between this and {@code other}: bit 1 = {@code stageType}, bit 2 = {@code flashlightOn}.
     */
    public int diff(TallalixLockscreenConfiguration other) {
        int mask = 0;
        if (other == null || other.stageType != stageType) {
            mask |= 1;
        }
        if (other == null || other.flashlightOn != flashlightOn) {
            mask |= 2;
        }
        return mask;
    }
}
