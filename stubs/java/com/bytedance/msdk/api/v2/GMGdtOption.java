// Stand-in for the GroMore ad SDK (not served): answers "no ad".
package com.bytedance.msdk.api.v2;

/**
 * The builder's values are stored but never read, so they change nothing in this stub, unlike the
 * SDK, where they set up that network's ads.
 */
public class GMGdtOption {
    private final Builder b;

    private GMGdtOption(Builder b) {
        this.b = b;
    }

    public static class Builder {
        private boolean wxInstalled;
        private String opensdkVer;
        private boolean supportH265;
        private boolean supportSplashZoomout;

        public Builder setWxInstalled(boolean wxInstalled) {
            this.wxInstalled = wxInstalled;
            return this;
        }

        public Builder setOpensdkVer(String opensdkVer) {
            this.opensdkVer = opensdkVer;
            return this;
        }

        public Builder setSupportH265(boolean supportH265) {
            this.supportH265 = supportH265;
            return this;
        }

        public Builder setSupportSplashZoomout(boolean supportSplashZoomout) {
            this.supportSplashZoomout = supportSplashZoomout;
            return this;
        }

        public GMGdtOption build() {
            return new GMGdtOption(this);
        }
    }
}
