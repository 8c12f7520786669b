// Stand-in for the GroMore ad SDK (not served): answers "no ad".
package com.bytedance.msdk.api.v2.slot;

/**
 * Size, timeout and button settings are kept in private fields nothing reads, so in this stub they
 * affect no load, unlike the SDK, which requests the splash with them.
 */
public class GMAdSlotSplash {
    private final Builder b;

    private GMAdSlotSplash(Builder b) {
        this.b = b;
    }

    public static class Builder {
        private int width;
        private int height;
        private int timeOut;
        private int splashButtonType;
        private int downloadType;
        private boolean forceLoadBottom;
        private boolean bidNotify;
        private boolean splashShakeButton;

        public Builder setImageAdSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public Builder setSplashButtonType(int type) {
            this.splashButtonType = type;
            return this;
        }

        public Builder setDownloadType(int type) {
            this.downloadType = type;
            return this;
        }

        public Builder setForceLoadBottom(boolean force) {
            this.forceLoadBottom = force;
            return this;
        }

        public Builder setBidNotify(boolean bidNotify) {
            this.bidNotify = bidNotify;
            return this;
        }

        public Builder setSplashShakeButton(boolean shake) {
            this.splashShakeButton = shake;
            return this;
        }

        public GMAdSlotSplash build() {
            return new GMAdSlotSplash(this);
        }
    }
}
