// Stand-in for the GroMore ad SDK (not served): answers "no ad".
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import com.bytedance.msdk.api.nativeAd.TTNativeAdAppInfo;
import com.bytedance.msdk.api.v2.GMAdDislike;
import com.bytedance.msdk.api.v2.GMDislikeCallback;
import com.bytedance.msdk.api.v2.ad.GMAdAppDownloadListener;
import com.bytedance.msdk.api.v2.ad.GMShakeViewListener;
import java.util.List;
import java.util.Map;

/** Never produced by this stand-in; every getter answers null/false/0 and setters do nothing. */
public class GMNativeAd {
    public boolean hasDislike() {
        return false;
    }

    public GMAdDislike getDislikeDialog(Activity activity) {
        return null;
    }

    public void setDislikeCallback(Activity activity, GMDislikeCallback callback) {
    }

    public void setNativeAdListener(GMNativeAdListener listener) {
    }

    public void setGMShakeViewListener(GMShakeViewListener listener) {
    }

    /**
     * Binds nothing, so no click or show is ever reported to a listener given to
     * setNativeAdListener, unlike the SDK, which tracks the views passed here.
     */
    public void registerView(Activity activity, ViewGroup container, List<View> clickViews,
            List<View> creativeViews, GMViewBinder viewBinder) {
    }

    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getSource() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public int getInteractionType() {
        return 0;
    }

    public String getActionText() {
        return null;
    }

    public View getExpressView() {
        return null;
    }

    /**
     * Does nothing, so a GMNativeExpressAdListener never gets onRenderSuccess or onRenderFail,
     * unlike the SDK, where rendering ends in one of them.
     */
    public void render() {
    }

    public void setUseCustomVideo(boolean useCustomVideo) {
    }

    public String getVideoUrl() {
        return null;
    }

    public void setVideoListener(GMVideoListener listener) {
    }

    public void setAppDownloadListener(GMAdAppDownloadListener listener) {
    }

    public GMNativeCustomVideoReporter getGMNativeCustomVideoReporter() {
        return null;
    }

    public TTNativeAdAppInfo getNativeAdAppInfo() {
        return null;
    }

    public boolean isReady() {
        return false;
    }

    public boolean isExpressAd() {
        return false;
    }

    public int getAdImageMode() {
        return 0;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return null;
    }
}
