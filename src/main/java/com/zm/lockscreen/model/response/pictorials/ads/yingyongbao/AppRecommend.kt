/*
 * Holds one app-recommendation ad parsed through a Moshi-generated adapter and maps it onto the
 * shared PictorialAd model.
 */
package com.zm.lockscreen.model.response.pictorials.ads.yingyongbao

import androidx.annotation.Keep
import com.zm.lockscreen.model.response.pictorials.ads.AppPermissionsInfo
import com.zm.lockscreen.model.response.pictorials.ads.PictorialAd
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter, the JSON must supply every property lacking a default, such as name,
 * apkUrl or permissions, or parsing fails. style, apkMd5, adType, appId, interfaceName, the
 * tracking fields and fileSize fall back to 0 or an empty string when absent. The `package` name
 * is backquoted because package is a Kotlin keyword.
 */
@Keep
@JsonClass(generateAdapter = true)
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
     * versionCode and style (as templateId) become strings, and templates start empty.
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
        templateId = style.toString(),
        bgImgUrls = bgImgUrls,
        adImgUrls = adImgUrls ?: emptyList(),
        permissions = permissions,
        templates = emptyList(),
        apkMd5 = apkMd5,
        adType = adType,
        appId = appId,
        interfaceName = interfaceName,
        trackId = trackId,
        trackData = trackData,
        fileSize = fileSize,
    )
}
