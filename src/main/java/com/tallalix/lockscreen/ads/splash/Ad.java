/*
 * Declares two no-argument actions, markAd and removeAd, for ads to implement.
 */
package com.tallalix.lockscreen.ads.splash;

public interface Ad {

    public void markAd();

    public void removeAd();
}
