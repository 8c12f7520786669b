/*
 * Callbacks for splash ad events. Only onAdShow and onClick must be implemented, while
 * show-failure and close do nothing by default and the load-success hook returns false.
 */
package com.tallalix.lockscreen.ads.splash;

public interface SplashCallBack {

    /**
     * 开屏广告显示失败
     */
    default void onAdShowFail() {
    }

    /**
     * 开屏广告显示成功
     */
    void onAdShow();

    /**
     * 开屏广告点击
     */
    void onClick();

    default void onCloseAd() {
    }

    default boolean handedWhenOnSplashAdLoadSuccess() {
        return false;
    }

    /**
     * These static helpers match the default methods: the void ones do nothing, and the boolean
     * one returns false whatever instance is passed.
     */
    final class DefaultImpls {
        public static void onCloseAd(SplashCallBack $this) {
        }

        public DefaultImpls() {
        }

        public static void onAdShowFail(SplashCallBack $this) {
        }

        public static boolean handedWhenOnSplashAdLoadSuccess(SplashCallBack $this) {
            return false;
        }
    }
}
