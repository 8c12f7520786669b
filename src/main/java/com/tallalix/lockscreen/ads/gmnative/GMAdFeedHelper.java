/*
 * Loads native feed ads through GMAdFeedManager, builds a view for the first ad returned and puts
 * it in a caller-supplied FrameLayout, passing ad clicks on to an AdCallBack. The caller
 * constructs the helper and then calls createFeedAds, whose load callback stores the ad, sets the
 * load flags and calls showFeedAd. showFeedAd uses template rendering for express ads, or an
 * inflated video layout for the two video image modes; that layout plays the video itself and
 * fills its views through bindData. Choosing a dislike reason, or calling adOnDestroy, clears the
 * manager and the ad, so showFeedAd does nothing until the next createFeedAds.
 */
package com.tallalix.lockscreen.ads.gmnative;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.UIUtils;
import com.bytedance.msdk.api.nativeAd.TTNativeAdAppInfo;
import com.bytedance.msdk.api.v2.GMAdDislike;
import com.bytedance.msdk.api.v2.GMDislikeCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeCustomVideoReporter;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMViewBinder;
import com.tallalix.lockscreen.ads.AdCallBack;
import com.tallalix.lockscreen.ads.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GMAdFeedHelper {

  private static final String TAG = "GMAdFeedHelper";
  /**
   * Receives onClick from both the shared native listener and the express listener without a null
   * check, so the constructor needs a non-null callback.
   */
  private final AdCallBack mAdCallBack;
  private final String mFrom;
  /**
   * Created anew by each playAdVideo call and read by its error listener for the playback position
   * passed to the reporter.
   */
  private VideoView mVideoView;
  private GMAdFeedHelper mAdHelper;
  /**
   * Non-null from createFeedAds until adOnDestroy; showFeedAd returns early while it is null.
   */
  private GMAdFeedManager mAdFeedManager;
  /**
   * Fetched from the ad in playAdVideo; it may be null, so every report is guarded.
   */
  private GMNativeCustomVideoReporter customVideoReporter;
  /**
   * Receives the ad view; when null, onAdLoaded never shows the ad and removeAdView does nothing.
   */
  private FrameLayout mFeedContainer;
  private Activity mContext;
  private Button mBtLoadShowFeed;
  /**
   * Passed unchanged as the style argument of loadAdWithCallback on every load.
   */
  private int mStyleType = 2;
  private String mAdUnitId;
  /**
   * First ad from the latest non-empty load; cleared by adOnDestroy.
   */
  private GMNativeAd mGMNativeAd;
  /**
   * Set together with mIsLoadedAndShow when a non-empty ad list arrives, and cleared by showFeedAd
   * once it commits to showing, so one load yields at most one display.
   */
  private boolean mLoadSuccess;
  private boolean mIsLoadedAndShow;
  private boolean mIsWifiAds;

  //穿山甲原生广告监听
  GMNativeAdListener mTTNativeAdListener = new GMNativeAdListener() {
    @Override
    public void onAdShow() {
      Log.d(TAG, "ccc onAdShow");
    }

    @Override
    public void onAdClick() {
      Log.d(TAG, "ccc onAdClick");
      mAdCallBack.onClick();
      //广告被点击
    }
  };

  /**
   * The activity is kept for the video layout, Glide, the dislike dialog and the screen width;
   * nothing loads until createFeedAds.
   */
  public GMAdFeedHelper(Activity activity, String from, AdCallBack adCallBack) {
    mContext = activity;
    mFrom = from;
    mAdCallBack = adCallBack;
  }

  /* 设置原生广告的控制信息 */
  private void bindData(View adView, FeedViewHolder viewHolder, GMNativeAd nativeAd,
      GMViewBinder gmViewBinder) {
    // Expects a holder whose view fields are all filled; the dislike button opens the SDK dialog,
    // and picking a reason removes the whole ad through removeAdView.
    if (nativeAd.hasDislike()) {
      final GMAdDislike mGMAdDislike = nativeAd.getDislikeDialog(mContext);
      viewHolder.dislikeView.setVisibility(View.VISIBLE);
      viewHolder.dislikeView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          mGMAdDislike.showDislikeDialog();
          // The callback is attached on each click, after the dialog is asked to show.
          mGMAdDislike.setDislikeCallback(new GMDislikeCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int i, String s) {
              removeAdView();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRefuse() {

            }
          });

        }
      });
    } else {
      // Without dislike support, the button is hidden if the layout has one.
      if (viewHolder.dislikeView != null) {
        viewHolder.dislikeView.setVisibility(View.GONE);
      }
    }
    setDownLoadAppInfo(nativeAd, viewHolder);//下载信息展示
    nativeAd.setNativeAdListener(mTTNativeAdListener); //广告交互类型监听
    //设置摇一摇监听
    nativeAd.setGMShakeViewListener(new GMShakeEventLogger());

    // View list for registerView in fixed order: root, source, title, description and icon, then
    // the media slots chosen below by holder type.
    ArrayList<View> viewArrayList = new ArrayList<>();
    viewArrayList.add(adView);
    viewArrayList.add(viewHolder.sourceView);
    viewArrayList.add(viewHolder.titleView);
    viewArrayList.add(viewHolder.descriptionView);
    viewArrayList.add(viewHolder.iconView);
    // Each holder subclass is final and distinct, so at most one branch matches; only the video
    // holder supplies a real media view, the image holders add null slots, and the three-image
    // holder adds three of them.
    if (viewHolder instanceof SmallImageViewHolder) {
      //可根据不同type的广告，设置不同的mediaView
      viewArrayList.add(null);
    } else if (viewHolder instanceof GroupImageViewHolder) {
      viewArrayList.add(null);
    } else if (viewHolder instanceof LargeImageViewHolder) {
      viewArrayList.add(null);
    } else if (viewHolder instanceof VideoViewHolder) {
      VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;
      viewArrayList.add(videoViewHolder.mediaContainer);
    } else if (viewHolder instanceof ThreeImageViewHolder) {
      viewArrayList.add(null);
      viewArrayList.add(null);
      viewArrayList.add(null);
    }

    // The call-to-action button is the only view registered as a creative view.
    final List<View> creativeViews = new ArrayList<>();
    creativeViews.add(viewHolder.callToActionButton);

    // Registration happens before the text and icon are filled in; the binder carries the layout's
    // view ids for the SDK.
    nativeAd.registerView(mContext, (ViewGroup) adView, viewArrayList, creativeViews,
        gmViewBinder);
    viewHolder.titleView.setText(nativeAd.getTitle());
    viewHolder.descriptionView.setText(nativeAd.getDescription());
    // A null or empty source falls back to a fixed label.
    viewHolder.sourceView.setText(TextUtils.isEmpty(nativeAd.getSource()) ? "广告来源"
        : nativeAd.getSource());

    String iconUrl = nativeAd.getIconUrl();
    // Glide is skipped only for a null URL, and the icon then keeps its layout default.
    if (iconUrl != null) {
      Glide.with(mContext).load(iconUrl).into(viewHolder.iconView);
    }

    Button btn = viewHolder.callToActionButton;

    // 按广告交互类型设置按钮文案
    switch (nativeAd.getInteractionType()) {
      case 4:
        btn.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(nativeAd.getActionText())) {
          btn.setText("立即下载");
        } else {
          btn.setText(nativeAd.getActionText());
        }
        break;
      case 3:
      case 2:
      case 5:
        btn.setVisibility(View.VISIBLE);
        if (nativeAd.getInteractionType() == 5) {
          btn.setText("立即拨打");
        } else {
          if (TextUtils.isEmpty(nativeAd.getActionText())) {
            btn.setText("查看详情");
          } else {
            btn.setText(nativeAd.getActionText());
          }
        }
        break;
      default:
        btn.setVisibility(View.GONE);
    }
  }

  /**
   * Inflates the express item layout, stores its container in an ExpressViewHolder tag, wires the
   * dislike and render callbacks and then calls render. The SDK's view is only placed when
   * onRenderSuccess fires. Any exception is logged, and whatever was inflated, possibly null, is
   * still returned.
   */
  private View getExpressAdView(ViewGroup parent, @NonNull final GMNativeAd nativeAd) {
    View convertView = null;
    // 加载模版广告
    try {
      // Inflated with the application context, while the video layout uses the activity.
      convertView = LayoutInflater.from(mContext.getApplicationContext())
          .inflate(R.layout.listitem_ad_native_express, parent, false);

      final ExpressViewHolder holder = new ExpressViewHolder();
      holder.container = (FrameLayout) convertView.findViewById(R.id.iv_listitem_express);
      convertView.setTag(holder);

      if (nativeAd.hasDislike()) {
        // Set only when the ad offers dislike; a chosen reason removes the ad through
        // removeAdView.
        nativeAd.setDislikeCallback(mContext, new GMDislikeCallback() {
          @Override
          public void onSelected(int i, String s) {
            Log.d(TAG, "ccc onSelected");
            removeAdView();
          }

          @Override
          public void onCancel() {
            Log.d(TAG, "ccc onCancel");
          }

          @Override
          public void onRefuse() {
            Log.d(TAG, "ccc onRefuse");
          }

          @Override
          public void onShow() {
            Log.d(TAG, "ccc onShow");
          }
        });
      }

      nativeAd.setNativeAdListener(new GMNativeExpressAdListener() {
        @Override
        public void onAdShow() {
          Log.d(TAG, "ccc onAdShow");
        }

        @Override
        public void onAdClick() {
          Log.d(TAG, "ccc onAdClick");
          mAdCallBack.onClick();
        }

        @Override
        public void onRenderSuccess(float width, float height) {
          if (holder.container == null) {
            return;
          }

          View expressView = nativeAd.getExpressView();

          int w;
          int h;
          // -1 / -2：全屏宽、自适应高
          if (width == -1.0F && height == -2.0F) {
            w = -1;
            h = -2;
          } else {
            // Otherwise the view spans the screen width and keeps the reported aspect ratio: width
            // 600 and height 300 on a 1080-pixel screen give 1080 * 300 / 600 = 540.
            w = UIUtils.getScreenWidth(mContext);
            h = (int) (w * height / width);
          }

          // The express view is detached from any former parent, and the container is emptied
          // first, so repeated render successes leave a single child.
          if (expressView != null) {
            UIUtils.removeFromParent(expressView);
            FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(w, h);
            holder.container.removeAllViews();
            holder.container.addView(expressView, layoutParams);
          }
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
          Log.d(TAG, "ccc onRenderFail");
        }
      });
      // The express view is placed only by onRenderSuccess, so the view returned below may still
      // hold an empty container.
      nativeAd.render();
    } catch (Exception e) {
      Log.e(TAG, "ccc error:" + e.getMessage());
      e.printStackTrace();
    }

    return convertView;
  }

  /**
   * Builds the large-video layout: it fills a VideoViewHolder from the layout's ids, plays the
   * ad's video URL in the media container when there is one, attaches the logging listeners and
   * then binds everything through bindData. Exceptions are logged, and the view, possibly null or
   * only partly bound, is returned.
   */
  private View getVideoView(ViewGroup parent, @NonNull GMNativeAd nativeAd) {
    View adView = null;

    try {
      LayoutInflater inflater = LayoutInflater.from(mContext);
      adView = inflater.inflate(R.layout.listitem_ad_large_video, parent, false);
      final VideoViewHolder mInflatedView = new VideoViewHolder();
      mInflatedView.titleView = (TextView) adView.findViewById(R.id.tv_listitem_ad_title);
      mInflatedView.descriptionView = (TextView) adView.findViewById(R.id.tv_listitem_ad_desc);

      mInflatedView.sourceView = (TextView) adView.findViewById(R.id.tv_listitem_ad_source);
      mInflatedView.mediaContainer =
          (FrameLayout) adView.findViewById(R.id.iv_listitem_video);
      mInflatedView.iconView = (ImageView) adView.findViewById(R.id.iv_listitem_icon);
      mInflatedView.dislikeView = (ImageView) adView.findViewById(R.id.iv_listitem_dislike);
      mInflatedView.callToActionButton =
          (Button) adView.findViewById(R.id.btn_listitem_creative);
      RelativeLayout logoLayout = (RelativeLayout) adView.findViewById(R.id.tt_ad_logo);

      mInflatedView.appInfoLayout = (LinearLayout) adView.findViewById(R.id.app_info);
      mInflatedView.appNameView = (TextView) adView.findViewById(R.id.app_name);
      mInflatedView.authorNameView = (TextView) adView.findViewById(R.id.author_name);
      mInflatedView.packageSizeView = (TextView) adView.findViewById(R.id.package_size);
      mInflatedView.permissionsUrlView = (TextView) adView.findViewById(R.id.permissions_url);
      mInflatedView.permissionsContentView = (TextView) adView.findViewById(R.id.permissions_content);
      mInflatedView.privacyAgreementView = (TextView) adView.findViewById(R.id.privacy_agreement);
      mInflatedView.versionNameView = (TextView) adView.findViewById(R.id.version_name);


      // The binder ids must match the ids looked up above in the same layout, since the SDK gets
      // them through the binder while bindData works on the holder.
      GMViewBinder binder =
          new GMViewBinder.Builder(R.layout.listitem_ad_large_video).titleId(R.id.tv_listitem_ad_title)
              .sourceId(R.id.tv_listitem_ad_source).descriptionTextId(R.id.tv_listitem_ad_desc)
              .mediaViewIdId(R.id.iv_listitem_video).callToActionId(R.id.btn_listitem_creative)
              .logoLayoutId(R.id.tt_ad_logo).iconImageId(R.id.iv_listitem_icon).build();
      // Custom video is requested before the URL is read; a null or empty URL skips playback, but
      // the ad is still bound.
      nativeAd.setUseCustomVideo(true);
      String videoUrl = nativeAd.getVideoUrl();
      if (!TextUtils.isEmpty(videoUrl)) {
        playAdVideo(nativeAd, mInflatedView.mediaContainer, videoUrl);
      }
      nativeAd.setVideoListener(new GMAdVideoEventLogger());
      nativeAd.setAppDownloadListener(new GMAdDownloadEventLogger());
      bindData(adView, mInflatedView, nativeAd, binder);
    } catch (Exception e) {
      Log.e(TAG, "ccc error2:" + e.getMessage());
      e.printStackTrace();
    }
    return adView;
  }

  /**
   * Adds a new VideoView to the media container and starts it at once, reporting start, finish and
   * errors to the ad's custom video reporter when one is supplied.
   */
  private void playAdVideo(GMNativeAd ttFeedAd, ViewGroup viewGroup, String videoUrl) {
    mVideoView = new VideoView(mContext.getApplicationContext());
    viewGroup.addView(mVideoView);
    customVideoReporter = ttFeedAd.getGMNativeCustomVideoReporter();
    mVideoView.setVideoURI(Uri.parse(videoUrl));
    mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        if (customVideoReporter != null) {
          customVideoReporter.reportVideoError(mVideoView.getCurrentPosition(), what, extra);
        }
        // Returning true keeps VideoView from showing its error dialog, which the application
        // context it was made with cannot show.
        return true;
      }
    });
    mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        if (customVideoReporter != null) {
          customVideoReporter.reportVideoFinish();
        }
      }
    });
    mVideoView.start();
    if (customVideoReporter != null) {
      customVideoReporter.reportVideoStart();
    }
  }

  /**
   * Turns the permission map into one line per entry as "key : value \n", in the map's iteration
   * order; a null or empty map gives an empty string. For example, one entry CAMERA -> take photos
   * gives "CAMERA : take photos \n".
   */
  private String getPermissionsContent(Map<String, String> permissionsMap) {
    if (permissionsMap == null) {
      return "";
    }
    StringBuffer permissionsContent = new StringBuffer();
    for (String key : permissionsMap.keySet()) {
      permissionsContent.append(key + " : ")
          .append(permissionsMap.get(key))
          .append(" \n");
    }
    return permissionsContent.toString();
  }

  //移除广告
  private void removeAdView() {
    // Empties and hides the container before destroying the manager and the ad; without a
    // container nothing is torn down.
    if (mFeedContainer != null) {
      mFeedContainer.removeAllViews();
      mFeedContainer.setVisibility(View.GONE);
      adOnDestroy();
    }
  }

  /**
   * 设置下载信息
   */
  private void setDownLoadAppInfo(GMNativeAd nativeAd, FeedViewHolder viewHolder) {
    // A null holder is ignored; otherwise the app-info block is shown only when the ad carries app
    // info, with each field after its label and the permissions built by getPermissionsContent.
    if (viewHolder == null) {
      return;
    }
    if (nativeAd == null || nativeAd.getNativeAdAppInfo() == null) {
      viewHolder.appInfoLayout.setVisibility(View.GONE);
    } else {
      viewHolder.appInfoLayout.setVisibility(View.VISIBLE);
      TTNativeAdAppInfo nativeAdAppInfo = nativeAd.getNativeAdAppInfo();
      viewHolder.appNameView.setText("应用名称：" + nativeAdAppInfo.getAppName());
      viewHolder.authorNameView.setText("开发者：" + nativeAdAppInfo.getAuthorName());
      // The package size is shown as the raw byte count.
      viewHolder.packageSizeView.setText("包大小：" + nativeAdAppInfo.getPackageSizeBytes());
      viewHolder.permissionsUrlView.setText("权限url:" + nativeAdAppInfo.getPermissionsUrl());
      viewHolder.privacyAgreementView.setText("隐私url：" + nativeAdAppInfo.getPrivacyAgreement());
      viewHolder.versionNameView.setText("版本号：" + nativeAdAppInfo.getVersionName());
      viewHolder.permissionsContentView.setText("权限内容:" + getPermissionsContent(nativeAdAppInfo.getPermissionsMap()));

    }
  }

  /**
   * Runs once per successful load: it needs the load flag, a live manager and a ready ad, and
   * clears both flags before building the view.
   */
  private void showFeedAd() {
    View expressAdView = null;
    if (!mLoadSuccess || mAdFeedManager == null) {
      return;
    }

    if (mGMNativeAd == null || !mGMNativeAd.isReady()) {
      return;
    }
    mLoadSuccess = false; // 重置状态
    mIsLoadedAndShow = false;
    // Any image mode other than the two video modes leaves expressAdView null, so the container is
    // made visible with its children unchanged.
    if (mGMNativeAd.isExpressAd()) {
      Log.d(TAG, "ccc isExpressAd");
      expressAdView = getExpressAdView(mFeedContainer, mGMNativeAd);
    } else if (mGMNativeAd.getAdImageMode() == 5
        || mGMNativeAd.getAdImageMode() == 15) {
      // 5 / 15：视频广告（横版 / 竖版）
      Log.d(TAG, "ccc IMAGE_MODE_VIDEO");
      expressAdView = getVideoView(mFeedContainer, mGMNativeAd);
    }
    mFeedContainer.setVisibility(View.VISIBLE);
    if (expressAdView != null) {
      // Fills the container, replacing whatever an earlier show left in it.
      expressAdView.setLayoutParams(new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      mFeedContainer.removeAllViews();
      mFeedContainer.addView(expressAdView);
    }
  }

  /**
   * 销毁广告
   */
  public void adOnDestroy() {
    // Can be called more than once. Afterwards showFeedAd returns early until createFeedAds runs
    // again.
    if (mAdFeedManager != null) {
      mAdFeedManager.destroy();
      mAdFeedManager = null;
    }
    mGMNativeAd = null;
  }

  /**
   * 创建信息流广告
   */
  public GMAdFeedHelper createFeedAds(String adUnitId, int adCount,
      @Nullable FrameLayout feedContainer, boolean isOnlyWifi) {
    // The container may be null; ads are then loaded and stored but never shown.
    this.mFeedContainer = feedContainer;
    //创建管理类
    mAdFeedManager = new GMAdFeedManager(mContext, new GMNativeAdLoadCallback() {
      @Override
      public void onAdLoaded(List<GMNativeAd> ads) {
        // Load and failure info are printed before the empty check, so they appear even for an
        // empty result.
        mAdFeedManager.printLoadAdInfo();
        mAdFeedManager.printLoadFailAdnInfo();
        // A null or empty list changes no state, so an ad stored earlier stays in place.
        if (ads == null || ads.isEmpty()) {
          return;
        }
        mLoadSuccess = true;
        mIsLoadedAndShow = true;
        // Only the first ad is displayed; the others are only printed.
        mGMNativeAd = ads.get(0);
        for (GMNativeAd ad : ads) {
          mAdFeedManager.printShowAdInfo(ad);
          ad.getMediaExtraInfo();
        }
        // showFeedAd returns early unless the ad reports ready, so a loaded but unready ad leaves
        // the container visible with its previous contents.
        if (mIsLoadedAndShow && mFeedContainer != null) {
          mFeedContainer.setVisibility(View.VISIBLE);
          showFeedAd();
        }
      }

      @Override
      public void onAdLoadedFail(AdError adError) {
        mAdFeedManager.printLoadFailAdnInfo();
      }
    });

    //设置请求广告参数，调用加载广告逻辑
    mAdFeedManager.loadAdWithCallback(adUnitId, adCount, mStyleType, isOnlyWifi);

    return this;
  }

  /**
   * ViewHolder类用于缓存findViewById的结果
   */
  public class FeedViewHolder {
    /**
     * Filled by getVideoView from the layout's ids; bindData and setDownLoadAppInfo read these
     * fields directly.
     */
    public Button callToActionButton;
    public ImageView iconView;
    public TextView titleView;
    public TextView descriptionView;
    public TextView sourceView;
    public ImageView dislikeView;

    /**
     * App download block, shown or hidden as a whole by setDownLoadAppInfo.
     */
    public LinearLayout appInfoLayout;
    public TextView appNameView;
    public TextView authorNameView;
    public TextView packageSizeView;
    public TextView permissionsUrlView;
    public TextView privacyAgreementView;
    public TextView versionNameView;
    public TextView permissionsContentView;

  }

  /**
   * Empty marker subclasses: bindData checks only their type to decide how many null media slots
   * to register.
   */
  public final class SmallImageViewHolder extends FeedViewHolder {

  }

  public final class GroupImageViewHolder extends FeedViewHolder {

  }

  public final class LargeImageViewHolder extends FeedViewHolder {

  }

  public final class ThreeImageViewHolder extends FeedViewHolder {

  }

  public final class VideoViewHolder extends FeedViewHolder {

    /**
     * Frame that both receives the played VideoView and fills the media slot in registerView.
     */
    public FrameLayout mediaContainer;
  }

  /**
   * Stored as the express item's tag; onRenderSuccess puts the rendered SDK view into its
   * container.
   */
  public static final class ExpressViewHolder {

    public FrameLayout container;
  }


}
