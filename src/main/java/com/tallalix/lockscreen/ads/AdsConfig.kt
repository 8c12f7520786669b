/*
 * Sets up the ad mediation SDK once per process. init stores the application and the test flag
 * first, then doInit builds the config and initializes the SDK only if sInit is still false.
 * buildV2Config needs both stored values: it reads the Android ID from the stored application and
 * uses the test flag for the debug and network-test switches. Calling it before init therefore
 * fails on the uninitialized application.
 */
package com.tallalix.lockscreen.ads

import android.app.Application
import android.content.Context
import android.provider.Settings
import android.util.Log

import com.bytedance.msdk.api.v2.GMAdConfig
import com.bytedance.msdk.api.v2.GMAdConstant
import com.bytedance.msdk.api.v2.GMConfigUserInfoForSegment
import com.bytedance.msdk.api.v2.GMGdtOption
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.GMPangleOption
import com.bytedance.msdk.api.v2.GMPrivacyConfig

object AdsConfig {
    private var sInit = false// 是否已经初始化了
    private lateinit var application: Application// 上下文
    private var TEST_APP = false // 是否是测试应用

    private fun doInit(context: Context) {
        // Guards against repeat initialization; a second init call still overwrites application
        // and TEST_APP but does not rebuild or reapply the config.
        if (!sInit) {
            val config: GMAdConfig = buildV2Config(context)
            GMMediationAdSdk.initialize(context, config)
            // Set only after initialize returns, so if initialize throws, the flag stays false and
            // a later init tries again.
            sInit = true
        }
    }

    /**
     * Assembles the config from fixed segment values, the app id in AdUtil and the per-network
     * option builders below; the publisher device id comes from the application stored by init.
     */
    fun buildV2Config(context: Context): GMAdConfig {
        val userInfoForSegment = GMConfigUserInfoForSegment()
        userInfoForSegment.userId = "msdk-demo"
        userInfoForSegment.gender = "male"
        userInfoForSegment.channel = "msdk-channel"
        userInfoForSegment.subChannel = "msdk-sub-channel"
        userInfoForSegment.age = 999
        userInfoForSegment.userValueGroup = "msdk-demo-user-value-group"
        // Free-form key/value pairs attached to the user segment, separate from localExtra, which
        // is handed to setLocalExtra.
        val customInfos: MutableMap<String?, String?> = HashMap()
        customInfos["aaaa"] = "test111"
        customInfos["bbbb"] = "test222"
        userInfoForSegment.customInfos = customInfos
        val localExtra: MutableMap<String, Any> = HashMap()
        localExtra["1111"] = "22222"
        localExtra["22222"] = "33333"
        localExtra["44444"] = "5555"
        Log.d("AdsConfig", "TEST_APP:$TEST_APP");
        // TEST_APP drives both setDebug and setOpenAdnTest, so the one flag passed to init
        // switches both.
        return GMAdConfig.Builder()
            .setAppId(AdUtil.APP_ID)
            .setAppName("杂志锁屏") // 代码位测试开关
            .setDebug(TEST_APP)
            .setPublisherDid(getAndroidId(application))
            .setOpenAdnTest(TEST_APP)
            .setConfigUserInfoForSegment(userInfoForSegment)
            .setPangleOption(
                GMPangleOption.Builder()
                    .setIsPaid(false) // true为此app是用作于商用app，false为此app不是用作于商用app 穿山甲自定义的新广告方式
                    .setTitleBarTheme(0) // 设置应用标题栏的主题样式，明暗样式可选，默认跟随系统主题样式 int值：0，明亮样式（默认）；1，黑暗样式
                    .setAllowShowNotify(true) // 设置此app是否可以显示通知打开
                    .setAllowShowPageWhenScreenLock(true) // 设置此app是否可以在锁屏界面显示广告
                    .setDirectDownloadNetworkType(
                        4,
                        5
                    ) // 设置应用在这些网络条件下可以直接下载，不需要询问用户，不设置则默认全部网络都询问
                    .setIsUseTextureView(false) // 使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                    .setNeedClearTaskReset() // 设置点击下载后应用收到唤醒的行为，不设置默认收到唤醒时杀死应用。setNeedClearTaskReset内部参数不指定，默认为杀死整个应用进程，若指定参数用于杀死指定的Activity
                    .setKeywords("") // 为应用自定义开发者关键词配置接口，可以为开发者指定响应的关键词，然后返回指定关键词的广告
                    .build()
            )
            .setGdtOption( // 优量汇配置接口
                GMGdtOption.Builder()
                    .setWxInstalled(false) // true：微信已安装 false: 微信未安装
                    .setOpensdkVer(null) // 设置当前设备微信版本号
                    .setSupportH265(false) // 设置是否支持媒体内容为h265视频编码，true为是,false为否
                    .setSupportSplashZoomout(false) // 设置开屏是否自动跳转下载页，true为是,false为否
                    .build()
            )
            .setPrivacyConfig(object : GMPrivacyConfig() {
                // Returning true tells the SDK it may read phone state; the age group below
                // reports an adult user.
                override fun isCanUsePhoneState(): Boolean {
                    return true
                }

                override fun getMacAddress(): String {
                    return ""
                }

                override fun getAgeGroup(): GMAdConstant.ADULT_STATE {
                    return GMAdConstant.ADULT_STATE.AGE_ADULT
                }
            })
            .setLocalExtra(localExtra)
            .setCustomLocalConfig(null)
            .build()
    }

    /**
     * Returns the device's ANDROID_ID setting; if the lookup throws, the stack trace is printed
     * and the initial empty value is returned.
     */
    fun getAndroidId(context: Context): String {
        var androidId = ""
        try {
            androidId =
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return androidId
    }


    fun init(application: Application, testApp: Boolean) {
        // Both fields are assigned before doInit because buildV2Config reads them.
        this.application = application
        TEST_APP = testApp
        doInit(application)
    }
}
