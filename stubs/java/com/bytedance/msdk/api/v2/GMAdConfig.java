// Stand-in for the GroMore ad SDK (not served): answers "no ad".
package com.bytedance.msdk.api.v2;

import java.util.Map;
import org.json.JSONObject;

/**
 * build() only wraps the builder, and its private fields are never read, so none of these settings
 * takes effect in this stub, unlike the SDK, which applies them when it starts with this config.
 */
public class GMAdConfig {
    private final Builder b;

    private GMAdConfig(Builder b) {
        this.b = b;
    }

    public static class Builder {
        private String appId;
        private String appName;
        private boolean debug;
        private String publisherDid;
        private boolean openAdnTest;
        private GMConfigUserInfoForSegment userInfoForSegment;
        private GMPangleOption pangleOption;
        private GMGdtOption gdtOption;
        private GMPrivacyConfig privacyConfig;
        private Map<String, Object> localExtra;
        private JSONObject customLocalConfig;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setPublisherDid(String publisherDid) {
            this.publisherDid = publisherDid;
            return this;
        }

        public Builder setOpenAdnTest(boolean openAdnTest) {
            this.openAdnTest = openAdnTest;
            return this;
        }

        public Builder setConfigUserInfoForSegment(GMConfigUserInfoForSegment info) {
            this.userInfoForSegment = info;
            return this;
        }

        public Builder setPangleOption(GMPangleOption option) {
            this.pangleOption = option;
            return this;
        }

        public Builder setGdtOption(GMGdtOption option) {
            this.gdtOption = option;
            return this;
        }

        public Builder setPrivacyConfig(GMPrivacyConfig privacyConfig) {
            this.privacyConfig = privacyConfig;
            return this;
        }

        public Builder setLocalExtra(Map<String, Object> localExtra) {
            this.localExtra = localExtra;
            return this;
        }

        public Builder setCustomLocalConfig(JSONObject customLocalConfig) {
            this.customLocalConfig = customLocalConfig;
            return this;
        }

        public GMAdConfig build() {
            return new GMAdConfig(this);
        }
    }
}
