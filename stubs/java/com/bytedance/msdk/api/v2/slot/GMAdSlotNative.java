// Stand-in for the GroMore ad SDK (not served): answers "no ad".
package com.bytedance.msdk.api.v2.slot;

/**
 * Style, size and count are stored but never read; GMUnifiedNativeAd.loadAd fails whatever slot it
 * gets.
 */
public class GMAdSlotNative {
    private final Builder b;

    private GMAdSlotNative(Builder b) {
        this.b = b;
    }

    public static class Builder {
        private GMAdSlotGDTOption gdtOption;
        private int adStyleType;
        private int width;
        private int height;
        private int adCount;

        public Builder setGMAdSlotGDTOption(GMAdSlotGDTOption option) {
            this.gdtOption = option;
            return this;
        }

        public Builder setAdStyleType(int adStyleType) {
            this.adStyleType = adStyleType;
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public GMAdSlotNative build() {
            return new GMAdSlotNative(this);
        }
    }
}
