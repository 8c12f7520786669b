package com.zm.lockscreen.model.response.pictorials.ads.yingyongbao

import androidx.annotation.Keep
import com.zm.lockscreen.model.response.pictorials.ads.AppPermissionsInfo
import com.zm.lockscreen.model.response.pictorials.ads.PictorialAd
import w2.u_2

/**
 * Properties without defaults must be supplied on construction; the rest fall back to 0, 0L or
 * empty strings.
 */
@Keep
@u_2(generateAdapter = true)
data class AppRecommend(
    val style: Int = 0,
    val name: String,
    val `package`: String,
    val iconUrl: String,
    val version: String,
    val versionCode: Int,
    val apkUrl: String,
    val developer: String,
    val policyUrl: String,
    val bgImgUrls: List<String>,
    val permissions: List<AppPermissionsInfo>,
    val adImgUrls: List<String>,
    val apkMd5: String = "",
    val adType: Int = 0,
    val appId: String = "",
    val interfaceName: String = "",
    val trackId: String = "",
    val trackData: String = "",
    val fileSize: Long = 0,
) {
    /**
     * versionCode and style become strings, adImgUrls becomes otherImgUrls, and the unnamed empty
     * list fills the parameter after permissions.
     */
    fun toPictorialAd() = PictorialAd(
        name = name,
        `package` = `package`,
        iconUrl = iconUrl,
        version = version,
        versionCode = versionCode.toString(),
        developer = developer,
        policyUrl = policyUrl,
        apkUrl = apkUrl,
        style = style.toString(),
        bgImgUrls = bgImgUrls,
        otherImgUrls = adImgUrls ?: emptyList(),
        permissions = permissions,
        emptyList(),
        apkMd5 = apkMd5,
        adType = adType,
        appId = appId,
        interfaceName = interfaceName,
        trackId = trackId,
        trackData = trackData,
        fileSize = fileSize,
    )
}
